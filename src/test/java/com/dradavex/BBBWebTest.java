/*
 * Drives BBBWeb's request lifecycle (add, start, poll until finished, read status, body and
 * headers, remove) against an AdServer on loopback. Shared static state is cleared before each
 * test, and an extra /echo context reflects the method, Content-Type, X-Game and body back, so a
 * test can check what was actually sent.
 */
package com.dradavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Web requests as the game makes them, against a local server. */
@RunWith(RobolectricTestRunner.class)
public class BBBWebTest {
	private AdServer server;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		// Clears requests that an earlier test left in BBBWeb's static state.
		BBBWeb.removeAllRequests();
		server = new AdServer();
		// answers with the request's method, content type and body
		server.server.createContext("/echo", exchange -> {
			byte[] out = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " "
					+ exchange.getRequestHeaders().getFirst("X-Game") + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			// The reply header lets the test check header lookup, and 201 shows the real status is
			// passed through rather than a default 200.
			exchange.getResponseHeaders().add("X-Reply", "yes");
			exchange.sendResponseHeaders(201, out.length);
			OutputStream os = exchange.getResponseBody();
			os.write(out);
			os.close();
		});
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private boolean finish(long id) throws InterruptedException {
		// Polls through TestSupport.waitFor, which idles the main looper between checks, so
		// completion work posted there can run.
		return TestSupport.waitFor(() -> BBBWeb.isRequestFinished(id));
	}

	@Test
	public void getAndPostRequestsAnswerTheGame() throws Exception {
		server.body = "hello";
		long get = BBBWeb.addRequest("GET", server.url("/page"), null, null, null);
		// Adding a request doesn't send it; it stays unfinished until startRequest.
		assertFalse(BBBWeb.isRequestFinished(get));
		BBBWeb.startRequest(get);
		assertTrue(finish(get));
		assertEquals(200, BBBWeb.getRequestStatusCode(get));
		assertEquals("hello", BBBWeb.getRequestData(get));

		long post = BBBWeb.addRequest("POST", server.url("/echo"), "score=5".getBytes(StandardCharsets.UTF_8),
				new String[] { "Content-Type", "X-Game" }, new String[] { "application/x-www-form-urlencoded", "g1" });
		BBBWeb.startRequest(post);
		assertTrue(finish(post));
		assertEquals(201, BBBWeb.getRequestStatusCode(post));
		assertEquals("POST application/x-www-form-urlencoded g1 score=5", BBBWeb.getRequestData(post));
		// Header lookup ignores case: "x-REPLY" finds the "X-Reply" set by the echo context, and
		// an absent header gives an empty string.
		assertEquals("yes", BBBWeb.getRequestHeader(post, "x-REPLY"));
		assertEquals("", BBBWeb.getRequestHeader(post, "missing"));
	}

	@Test
	public void failedAndRemovedRequests() throws Exception {
		server.status = 404;
		long missing = BBBWeb.addRequest("GET", server.url("/missing"), null, null, null);
		BBBWeb.startRequest(missing);
		assertTrue(finish(missing));
		assertEquals(404, BBBWeb.getRequestStatusCode(missing));
		// The server still sends its "[]" body with the 404, yet the data read back is empty.
		assertEquals("", BBBWeb.getRequestData(missing));

		long waiting = BBBWeb.addRequest("GET", server.url("/later"), null, null, null);
		BBBWeb.removeAllFinishedRequests();
		// removeAllFinishedRequests drops the finished 404 request, so its status falls back to
		// -1, while the unstarted one survives.
		assertEquals(-1, BBBWeb.getRequestStatusCode(missing));
		assertFalse(BBBWeb.isRequestFinished(waiting));
		BBBWeb.removeRequest(waiting);
		// A removed request reads as finished, as does one cleared by removeAllRequests, so a poll
		// loop on it ends.
		assertTrue(BBBWeb.isRequestFinished(waiting));

		long other = BBBWeb.addRequest("GET", server.url("/other"), null, null, null);
		BBBWeb.removeAllRequests();
		assertTrue(BBBWeb.isRequestFinished(other));
		// An id never issued gives -1 and an empty string.
		assertEquals(-1, BBBWeb.getRequestStatusCode(12345));
		assertEquals("", BBBWeb.getRequestData(12345));
	}
}
