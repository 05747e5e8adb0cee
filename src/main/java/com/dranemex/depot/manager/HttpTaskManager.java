/*
 * Sends signed API requests off the main thread and reports through a ResponseListener. http calls
 * onStart on the main thread and runs request on a background thread. It then hands the body or
 * the thrown exception to onComplete or onException, back on the main thread. request puts method,
 * appid and the signature in the query and the parameters in a URL-encoded form body, and treats
 * any non-2xx status as a failure.
 */
package com.dranemex.depot.manager;

import android.os.AsyncTask;

import com.dranemex.depot.net.Parameters;
import com.dranemex.depot.net.RequestType;
import com.dranemex.depot.net.ResponseListener;
import com.dranemex.depot.utils.Md5Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * Runs each API request in an AsyncTask. sign is the MD5 of "k1=v1&k2=v2..." over the parameters,
 * method and appid sorted by key, followed by the secret key.
 */
public class HttpTaskManager {

	private static HttpTaskManager instance;

	public static synchronized HttpTaskManager getInstance() {
		if (instance == null)
			instance = new HttpTaskManager();
		return instance;
	}

	public void http(final String url, final String httpMethod, final String method, final String appid,
			final Parameters params, RequestType type, final String secretKey, final ResponseListener listener) {
		new AsyncTask<Void, Void, Object>() {

			@Override
			protected void onPreExecute() {
				listener.onStart();
			}

			@Override
			protected Object doInBackground(Void... v) {
				try {
					return request(url, httpMethod, method, appid, params, secretKey);
				} catch (Exception e) {
					// Returning the exception instead of throwing lets onPostExecute pass it on,
					// so network, HTTP and encoding errors all reach onException.
					return e;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				if (result instanceof Exception)
					listener.onException((Exception) result);
				else
					listener.onComplete((String) result);
			}
		}.execute();
	}

	private String request(String url, String httpMethod, String method, String appid, Parameters params,
			String secretKey) throws Exception {
		// The server sorts the same way. For example, message=x with method addComment and appid
		// depot-test gives appid=depot-test&message=x&method=addComment, followed by the secret.
		// Values enter the sign unencoded.
		TreeMap<String, String> signed = new TreeMap<String, String>(params);
		signed.put("method", method);
		signed.put("appid", appid);
		StringBuilder sign = new StringBuilder();
		for (Map.Entry<String, String> e : signed.entrySet())
			sign.append(sign.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
		sign.append(secretKey);
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet())
			body.append(body.length() > 0 ? "&" : "").append(encode(e.getKey())).append('=').append(encode(e.getValue()));

		HttpURLConnection conn = (HttpURLConnection) new URL(url + "?method=" + encode(method) + "&appid="
				+ encode(appid) + "&sign=" + Md5Util.getFileMd5(sign.toString().getBytes("UTF-8"))).openConnection();
		conn.setRequestMethod(httpMethod);
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		int code = conn.getResponseCode();
		// For example, the 400 a rejected sign gets becomes an IOException, and its error body is
		// never read.
		if (code / 100 != 2)
			throw new IOException("HTTP " + code + " from " + url);
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Reads in 4 KB chunks until read returns -1 at end of stream.
		for (int n; (n = in.read(buffer)) > 0;)
			bytes.write(buffer, 0, n);
		in.close();
		return bytes.toString("UTF-8");
	}

	private static String encode(String s) throws IOException {
		return URLEncoder.encode(s, "UTF-8");
	}
}
