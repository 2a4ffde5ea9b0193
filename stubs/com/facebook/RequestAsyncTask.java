// Stand-in for the Facebook Android SDK 3.x: only what SHFacebook calls.
package com.facebook;

public class RequestAsyncTask {
	private final Request[] requests;

	public RequestAsyncTask(Request... requests) {
		this.requests = requests;
	}

	public void execute() {
		Request.executeBatchAsync(requests);
	}
}
