/*
 * Runs GET requests off the main thread and hands the body text back on the main thread.
 * startGetRequest submits get() to a cached thread pool, then posts the result through a
 * main-looper Handler to onFinish. get() returns null for any non-200 status or any exception, so
 * every kind of failure reaches the caller as a single null. onProgressing is part of the listener
 * but is never called here.
 */
package util;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * GET请求：在后台线程发送，在主线程回调原始的返回内容，失败时回调null
 */
public class HttpRequester {
	/**
	 * With a cached pool, concurrent requests each get a thread, and idle threads are reused.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface OnRequestListener {
		void onProgressing(int byteWritten, int totalSize);

		void onFinish(String response);
	}

	public void startGetRequest(final String url, final Map<String, String> params,
			final OnRequestListener listener) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final String response = get(url, params);
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onFinish(response);
					}
				});
			}
		});
	}

	private String get(String url, Map<String, String> params) {
		try {
			StringBuilder query = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// The first pair gets "?" and later pairs get "&". Keys are appended as they are,
				// values are URL-encoded, and null values are sent as empty strings; for example,
				// {a="1 2"} becomes ?a=1+2. The pair order follows the map's iteration order.
				query.append(query.length() == 0 ? "?" : "&").append(entry.getKey()).append("=")
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url + query).openConnection();
			// The connect timeout is 10 s and the read timeout is 20 s. When either expires, the
			// exception is caught below and the result is null.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			try {
				// Any status other than 200 returns null, even another 2xx code such as 204.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
				// The whole body is buffered in memory before it is decoded as UTF-8.
				return out.toString("UTF-8");
			} finally {
				// The finally block disconnects on both the early non-200 return and the normal
				// return.
				connection.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
