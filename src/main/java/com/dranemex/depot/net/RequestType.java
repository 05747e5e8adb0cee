/*
 * The single value passed to HttpTaskManager.http with each request.
 */
package com.dranemex.depot.net;

/**
 * BOTH: method, appid and sign go in the URL's query, the parameters in the form body.
 */
public enum RequestType {
	BOTH
}
