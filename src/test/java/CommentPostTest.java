/*
 * Checks the signed request path end to end against the local ApiServer on port 18765. Opening
 * Setting must post exactly one accepted comment. Then a request with a wrong secret and one to a
 * closed port must each end in onException without storing anything. onPreExecute runs inside
 * execute, so both starts are recorded before either exception, which is why the exceptions sit at
 * indices 2 and 3.
 */
import static org.junit.Assert.*;

import com.dranemex.depot.Setting;
import com.dranemex.depot.SettingTest;
import com.dranemex.depot.manager.HttpTaskManager;
import com.dranemex.depot.net.Parameters;
import com.dranemex.depot.net.RequestType;
import com.dranemex.depot.net.ResponseListener;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Opening Setting posts its comment to the API stand-in (stubs/ApiServer.java), which checks method, appid and sign. */
@RunWith(RobolectricTestRunner.class)
public class CommentPostTest {

	@Test
	public void openingSettingPostsAcceptedCommentAndFailuresGoToOnException() throws Exception {
		HttpServer server = ApiServer.start(18765);
		final List<Object> calls = new ArrayList<Object>();
		ResponseListener listener = new ResponseListener() {
			public void onStart() {
				calls.add("start");
			}
			public void onException(Exception e) {
				calls.add(e);
			}
			public void onComplete(String response) {
				calls.add(response);
			}
		};
		try {
			Robolectric.buildActivity(Setting.class).setup();
			// Polls for up to ten settles, because the post runs on an AsyncTask thread.
			for (int i = 0; i < 10 && ApiServer.comments.isEmpty(); i++)
				SettingTest.settle();
			assertEquals(1, ApiServer.comments.size());
			assertTrue(ApiServer.comments.get(0).contains("\"message\":\"非常不错呀！\""));

			Parameters params = new Parameters();
			params.add("message", "x");
			HttpTaskManager.getInstance().http("http://localhost:18765/api", "POST", "addComment", "depot-test", params,
					RequestType.BOTH, "wrong-secret", listener);
			HttpTaskManager.getInstance().http("http://localhost:1/api", "POST", "addComment", "depot-test", params,
					RequestType.BOTH, "depot-test-secret", listener);
			SettingTest.settle();
		} finally {
			// Stopped in finally so the fixed port is freed even when an assertion fails.
			server.stop(0);
		}
		assertEquals(4, calls.size());
		assertEquals("start", calls.get(0));
		// The wrong secret yields HTTP 400 and port 1 refuses the connection; both surface as
		// IOException.
		assertTrue(calls.get(2) instanceof IOException && calls.get(3) instanceof IOException);
		assertEquals(1, ApiServer.comments.size());
	}
}
