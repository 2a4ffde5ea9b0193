// Stand-in for the Facebook Android SDK 3.x: only what SHFacebook calls.
package com.facebook.model;

import java.util.ArrayList;

public class GraphObjectList<T> extends ArrayList<T> {
	public <U extends GraphObject> GraphObjectList<U> castToListOf(Class<U> graphObjectClass) {
		GraphObjectList<U> list = new GraphObjectList<U>();
		for (T item : this) {
			list.add(graphObjectClass.cast(item));
		}
		return list;
	}
}
