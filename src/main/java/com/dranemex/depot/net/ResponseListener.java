/*
 * onComplete gets the whole response body, decoded as UTF-8.
 */
package com.dranemex.depot.net;

/**
 * Called on the main thread: onStart before the request, then onComplete or onException.
 */
public interface ResponseListener {
	void onStart();

	void onException(Exception e);

	void onComplete(String response);
}
