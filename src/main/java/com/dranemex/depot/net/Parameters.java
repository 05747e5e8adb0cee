/*
 * A repeated key keeps its first position but takes the latest value.
 */
package com.dranemex.depot.net;

import java.util.LinkedHashMap;

/**
 * Request parameters, kept in the order added.
 */
public class Parameters extends LinkedHashMap<String, String> {

	public void add(String key, String value) {
		put(key, value);
	}
}
