/*
 * Process-wide singleton holding the object that sharing code works through; GameActivity stores
 * itself here in onCreate, and until then getGameHandler gives null.
 */
package com.dralerix.diguo.template;

public class PubShareService {
	private static PubShareService INSTANCE = null;
	private Object gameHandler = null;

	private PubShareService() {
	}

	public static synchronized PubShareService getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new PubShareService();
		}
		return INSTANCE;
	}

	public Object getGameHandler() {
		return gameHandler;
	}

	public void setGameHandler(Object gameHandler) {
		this.gameHandler = gameHandler;
	}
}
