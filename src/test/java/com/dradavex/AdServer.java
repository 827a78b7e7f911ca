/*
 * Runs a JDK HttpServer on a free loopback port that records every request as "path body" and
 * replies with whatever status, body and delay the test last set. The test thread writes the
 * volatile reply fields and reads requests while the server thread appends to them, which is why
 * the list is synchronized.
 */
package com.dradavex;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.ArrayList;
import java.util.List;

/** The local stand-in ad server of the tests: answers each request on 127.0.0.1 with what the test set, and keeps what was posted. */
public class AdServer {
	public final HttpServer server;
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	public volatile int status = 200;
	public volatile String body = "[]";
	public volatile long delayMs = 0;

	public AdServer() throws Exception {
		// Port 0 lets the system pick a free port, and url reads it back, so each server gets its
		// own.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** The posted bodies of the requests to one path. */
	public List<String> postedTo(String path) {
		List<String> out = new ArrayList<String>();
		// Iterating a synchronized list needs its lock held, or an add from the server thread can
		// break the loop.
		synchronized (requests) {
			for (String r : requests) {
				// Matching the path plus a space keeps "/ad" from also taking requests to "/ads".
				if (r.startsWith(path + " ")) {
					out.add(r.substring(path.length() + 1));
				}
			}
		}
		return out;
	}

	private void handle(HttpExchange exchange) throws java.io.IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream posted = new ByteArrayOutputStream();
		in.transferTo(posted);
		requests.add(exchange.getRequestURI().getPath() + " " + posted.toString(StandardCharsets.UTF_8));
		try {
			// Sleeping before the reply lets a test outlast a client's timeout, as a 2000 ms delay
			// does against a 300 ms one.
			Thread.sleep(delayMs);
		} catch (InterruptedException e) {
			// answer at once
		}
		byte[] out = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	public void stop() {
		server.stop(0);
	}
}
