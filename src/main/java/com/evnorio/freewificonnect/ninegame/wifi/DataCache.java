/*
 * Process-wide key-value store for the wifi code. The map is static and built once at class load,
 * so every getInstance() caller shares the same entries.
 */
package com.evnorio.freewificonnect.ninegame.wifi;

import java.util.HashMap;
import java.util.Map;

public class DataCache {
	private static DataCache instance = null;
	private static Map<String, Object> store = null;

	static {
		store = new HashMap<String, Object>();
	}

	public static DataCache getInstance() {
		if (instance == null) {
			instance = new DataCache();
		}
		return instance;
	}

	private DataCache() {

	}

	public void put(String key, Object value) {
		store.put(key, value);
	}

	public Object get(String key) {
		return store.get(key);
	}
}
