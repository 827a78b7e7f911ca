/*
 * Offers a static, id-based HTTP interface backed by one shared WebManager. A caller adds a
 * request to get an id, starts it, polls isRequestFinished, then reads the status, body and
 * headers before removing it. Null string results are returned as empty strings.
 */
package com.dradavex;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BBBWeb {

	private static WebManager webManager = new WebManager();

	public static long addRequest(String method, String url, byte[] postData,
			String[] headers, String[] header_values) {
		Map<String, String> headerMap = null;
		// Headers are sent only when both arrays exist and have equal length. Otherwise none are
		// sent: two names with one value give a null map. A repeated name keeps its last value.
		if (headers != null && header_values != null
				&& headers.length == header_values.length) {
			headerMap = new HashMap<String, String>();
			for (int i = 0; i < headers.length; i++) {
				headerMap.put(headers[i], header_values[i]);
			}
		}
		return webManager.addRequest(method, url, headerMap, postData);
	}

	public static String getRequestData(long id) {
		String result = webManager.getRequestData(id);
		return result != null ? result : "";
	}

	public static String getRequestHeader(long id, String header) {
		Map<String, String> headers = webManager.getRequestHeaders(id);
		if (headers != null) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				if (entry.getKey().equalsIgnoreCase(header)) {
					return entry.getValue();
				}
			}
		}
		return "";
	}

	public static long getRequestStatusCode(long id) {
		return webManager.getRequestStatusCode(id);
	}

	public static boolean isRequestFinished(long id) {
		return webManager.isRequestFinished(id);
	}

	public static void removeAllFinishedRequests() {
		webManager.removeAllFinishedRequests();
	}

	public static void removeAllRequests() {
		webManager.removeAllRequests();
	}

	public static void removeRequest(long id) {
		webManager.removeRequest(id);
	}

	public static void startRequest(long id) {
		webManager.startRequest(id);
	}
}
