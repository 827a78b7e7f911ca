/*
 * Tracks Volley HTTP requests by sequential id, each moving from CREATED to RUNNING to FINISHED.
 * addRequest builds and records a request without sending it, and startRequest hands it to a
 * cache-less queue. Volley's callbacks then store the status, headers and body and mark the
 * request finished. The getters read those values until a remove call drops the request. Every
 * public method synchronizes on the manager, and an unknown id resolves to a finished placeholder
 * rather than null.
 */
package com.dradavex;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WebManager {

	class WebRequest extends Request<String> {
		private static final String CONTENT_TYPE = "Content-Type";
		/**
		 * It is volatile because Volley's delivery callbacks set it outside the manager's lock
		 * while synchronized getters read it.
		 */
		volatile RequestState _state;
		Map<String, String> _responseHeaders;
		long _statusCode;
		final String _contentType;
		final Long _id;
		final Map<String, String> _headers;
		final byte[] _postData;
		String _responseData;

		WebRequest(long id, int method, String url,
				Map<String, String> headers, byte[] postData) {

			super(method, url, null);

			_state = RequestState.CREATED;

			_responseHeaders = null;
			_statusCode = -1;
			_responseData = null;

			// Content-Type is taken out of the caller's map so it is sent through
			// getBodyContentType instead of as an ordinary header. The key match is exact and
			// case-sensitive, and this changes the map that was passed in.
			_contentType = headers != null ? headers.remove(CONTENT_TYPE)
					: null;
			_id = new Long(id);
			_headers = headers;
			_postData = postData;

			// The tag is this same Long object, which cancelRequest later passes to cancelAll.
			// Volley compares tags by reference, so a newly boxed equal Long would not match.
			setTag(_id);
		}

		void clear() {
			_responseData = null;
		}

		@Override
		public void deliverError(VolleyError error) {
			// The status stays -1 when the failure carried no HTTP response, for example a
			// timeout, and the body stays null.
			int status = -1;

			if (error != null && error.networkResponse != null) {
				status = error.networkResponse.statusCode;
			}

			Log.d(LOG_TAG, String.format(
					"%d WebRequest::deliverError(%d)", id(), status));

			_statusCode = status;
			_state = RequestState.FINISHED;
		}

		protected void deliverResponse(String response) {
			Log.d(LOG_TAG, String.format(
					"%d WebRequest::deliverResponse(%d)", id(), statusCode()));

			_responseData = response;
			_state = RequestState.FINISHED;
		}

		public byte[] getBody() {
			return _postData;
		}

		public String getBodyContentType() {
			return _contentType != null ? _contentType
					: super.getBodyContentType();
		}

		@Override
		public Map<String, String> getHeaders() throws AuthFailureError {
			return _headers != null ? _headers
					: Collections.<String, String> emptyMap();
		}

		long id() {
			return _id;
		}

		/**
		 * This runs on a Volley network thread before delivery. It records the headers and status,
		 * then decodes the body with the charset from the headers. If that charset is unsupported,
		 * it falls back to the platform default.
		 */
		@Override
		protected Response<String> parseNetworkResponse(
				NetworkResponse response) {

			String parsed;
			try {
				_responseHeaders = response.headers;
				_statusCode = response.statusCode;
				parsed = new String(response.data,
						HttpHeaderParser.parseCharset(response.headers));
			} catch (UnsupportedEncodingException e) {
				parsed = new String(response.data);
			}
			return Response.success(parsed,
					HttpHeaderParser.parseCacheHeaders(response));
		}

		void printHeaders(Map<String, String> headers) {
			Log.d(LOG_TAG, String.format("Headers:"));
			if (headers != null) {
				for (Map.Entry<String, String> entry : headers.entrySet()) {
					Log.d(LOG_TAG,
							String.format("\t'%s' : '%s'", entry.getKey(),
									entry.getValue()));
				}
			}
		}

		String responseData() {
			return _responseData;
		}

		Map<String, String> responseHeaders() {
			return _responseHeaders;
		}

		RequestState state() {
			return _state;
		}

		long statusCode() {
			return _statusCode;
		}
	}

	private enum RequestState {
		CREATED, RUNNING, FINISHED
	}

	public static final String LOG_TAG = "WebManager";

	/**
	 * Next id to hand out; it starts at 0 and only advances inside synchronized addRequest, so ids
	 * are unique per manager.
	 */
	private volatile long _idgen;
	private WebRequest _defaultRequest;
	private RequestQueue _networkQueue;
	private List<WebRequest> _requests;

	public WebManager() {
		Log.d(LOG_TAG, String.format("WebManager created ..."));

		_idgen = 0;
		_networkQueue = createNetworkQueue();
		_requests = new ArrayList<WebRequest>();
		// Unknown or removed ids resolve to this placeholder. Because it is FINISHED with status
		// -1 and no data or headers, polling such an id reports finished and reads as empty.
		_defaultRequest = new WebRequest(-1, -1, null, null, null);
		_defaultRequest._state = RequestState.FINISHED;
	}

	private void cancelRequest(final WebRequest aRequest) {
		// Only RUNNING requests are in the queue; CREATED ones were never added and FINISHED ones
		// have nothing left to cancel.
		if (aRequest != null && aRequest.state() == RequestState.RUNNING) {
			_networkQueue.cancelAll(aRequest._id);
		}
	}

	private RequestQueue createNetworkQueue() {

		HurlStack httpStack = new HurlStack();
		BasicNetwork network = new BasicNetwork(httpStack);
		// NoCache sends every request to the network. start launches Volley's dispatcher threads,
		// so later additions run without further setup.
		RequestQueue queue = new RequestQueue(new NoCache(), network);
		queue.start();

		return queue;
	}

	private long getNextId() {
		return _idgen++;
	}

	private WebRequest getRequest(final long aId) {
		for (WebRequest request : _requests) {
			if (request.id() == aId) {
				return request;
			}
		}
		return _defaultRequest;
	}

	/**
	 * Request.Method
	 */
	private int getRequestType(String aMethod) {
		// A null or unlisted method name leaves -1.
		int type = -1;
		if (aMethod != null) {
			if (aMethod.equalsIgnoreCase("GET")) {
				type = 0;
			} else if (aMethod.equalsIgnoreCase("POST")) {
				type = 1;
			} else if (aMethod.equalsIgnoreCase("PUT")) {
				type = 2;
			} else if (aMethod.equalsIgnoreCase("DELETE")) {
				type = 3;
			} else if (aMethod.equalsIgnoreCase("HEAD")) {
				type = 4;
			} else if (aMethod.equalsIgnoreCase("OPTIONS")) {
				type = 5;
			}
		}
		return type;
	}

	/**
	 * Returns the request id.
	 *
	 * @param aMethod
	 *            request method, can be null
	 * @param aUrl
	 *            request url
	 * @param aHeaders
	 *            headers, for example Content-Type, can be null
	 * @param aPostData
	 *            actual post data, can be null
	 */
	synchronized public long addRequest(final String aMethod,
			final String aUrl, final Map<String, String> aHeaders,
			final byte[] aPostData) {
		Log.d(LOG_TAG, String.format("WebManager::addRequest(%s)", aUrl));

		WebRequest request = new WebRequest(getNextId(),
				getRequestType(aMethod), aUrl, aHeaders, aPostData);

		request.setShouldCache(false);
		// The initial timeout is 5000 ms with one retry and backoff multiplier 2, so the retry's
		// timeout grows to 5000 + 5000 × 2 = 15000 ms.
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 2.f));
		_requests.add(request);

		return request.id();
	}

	synchronized public String getRequestData(long aId) {
		return getRequest(aId).responseData();
	}

	synchronized public Map<String, String> getRequestHeaders(long aId) {
		return getRequest(aId).responseHeaders();
	}

	synchronized public long getRequestStatusCode(long aId) {
		return getRequest(aId).statusCode();
	}

	synchronized public boolean isRequestFinished(long aId) {
		WebRequest request = getRequest(aId);
		return request.state() == RequestState.FINISHED;
	}

	synchronized public void removeAllFinishedRequests() {

		Log.d(LOG_TAG, String.format("WebManager::removeAllFinishedRequests()"));

		Iterator<WebRequest> it;

		it = _requests.iterator();
		while (it.hasNext()) {
			WebRequest request = it.next();
			if (request.state() == RequestState.FINISHED) {
				Log.d(LOG_TAG,
						String.format("\tRemoved request %d", request.id()));

				// Finished requests are no longer queued, so they are dropped without cancelling;
				// clear releases the stored body.
				request.clear();
				it.remove();
			}
		}
	}

	synchronized public void removeAllRequests() {
		Log.d(LOG_TAG, String.format("WebManager::removeAllRequests()"));

		for (WebRequest request : _requests) {
			Log.d(LOG_TAG, String.format("\tRemoved request %d", request.id()));

			cancelRequest(request);
			request.clear();
		}

		_requests.clear();
	}

	synchronized public void removeRequest(long aId) {
		Log.d(LOG_TAG, String.format("WebManager::removeRequest(%d)", aId));

		Iterator<WebRequest> it;

		it = _requests.iterator();
		while (it.hasNext()) {
			WebRequest request = it.next();
			if (request.id() != aId) {
				continue;
			}

			Log.d(LOG_TAG,
					String.format("\tRemoved request %d", request.id()));

			cancelRequest(request);
			request.clear();
			it.remove();

			// Ids are unique, so the scan stops at the first match; an unknown id changes nothing.
			break;
		}
	}

	synchronized public void startRequest(long aId) {
		Log.d(LOG_TAG, String.format("WebManager::startRequest(%d)", aId));
		WebRequest request = getRequest(aId);
		// Only CREATED requests are queued, so a second start, a finished request or an unknown id
		// (the FINISHED placeholder) does nothing.
		if (request.state() == RequestState.CREATED) {
			request._state = RequestState.RUNNING;
			_networkQueue.add(request);
		}
	}
}
