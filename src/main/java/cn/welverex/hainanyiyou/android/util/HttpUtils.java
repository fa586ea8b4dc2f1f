/*
 * Sends HTTP requests with HttpURLConnection. http runs a request on the calling thread; doGet and
 * doPost queue it on a pool of three daemon threads. Each request goes through request(), which
 * reads the whole answer into a Response with its code and UTF-8 body. Every callback for an
 * asynchronous request is posted through one main-looper handler in a fixed order, so onStart
 * comes first and onFinish comes last.
 */
package cn.welverex.hainanyiyou.android.util;

import android.os.Handler;
import android.os.Looper;

import cn.welverex.hainanyiyou.android.callback.HttpResponseCallBack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.commons.io.IOUtils;

/**
 * HTTP请求工具 (HttpURLConnection). The asynchronous calls run on a small pool and call the
 * callback on the main thread, in the form its implementers read: onStart(tag), then
 * onSuccess(body, tag) or onFailure(exception, tag), then onFinish(responseCode, tag), where the
 * code is -1 when no answer came.
 */
public class HttpUtils {

	private static final String TAG = HttpUtils.class.getSimpleName();

	private static final String GET = "GET";
	private static final String POST = "POST";

	/**
	 * A fixed pool of three threads, so at most three asynchronous requests run at once and the
	 * rest wait in the queue.
	 */
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		private int mCount = 0;

		@Override
		public synchronized Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "HttpUtils-" + (++mCount));
			// requests do not keep the process alive
			thread.setDaemon(true);
			return thread;
		}
	});
	/**
	 * Created on first use by runOnMain and shared by every callback post.
	 */
	private static Handler sMainHandler;

	/**
	 * 同步请求: GET when params is null, else POST of the params as a form. Returns the body of a
	 * 2xx answer, or null. Not to be called on the main thread.
	 */
	public static String http(String url, Map<String, String> params) {
		try {
			// An empty but non-null map still sends a POST, with an empty body.
			Response response = params == null ? request(GET, url, null) : request(POST, url,
					encodeParams(params));
			// A non-2xx answer returns null, the same as a network failure.
			if (response.isSuccessful()) {
				return response.body;
			}
			LogUtil.e(TAG, "http " + url + " answered " + response.code);
		} catch (IOException e) {
			LogUtil.e(TAG, "http " + url + " fail: " + e.getMessage());
		}
		return null;
	}

	/**
	 * 异步GET
	 */
	public static void doGet(String url, HttpResponseCallBack callBack, String tag) {
		execute(GET, url, callBack, tag);
	}

	/**
	 * 异步POST, with an empty body.
	 */
	public static void doPost(String url, HttpResponseCallBack callBack, String tag) {
		execute(POST, url, callBack, tag);
	}

	private static void execute(final String method, final String url,
			final HttpResponseCallBack callBack, final String tag) {
		// onStart is posted before the task is queued; because the handler runs posts in order, it
		// runs before onSuccess, onFailure and onFinish.
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (callBack != null) {
					callBack.onStart(tag);
				}
			}
		});
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Stays -1 when request throws before any response code is read.
				int code = -1;
				try {
					// POST sends an empty body, so it still goes out with a Content-Length of 0.
					final Response response = request(method, url, POST.equals(method) ? new byte[0] : null);
					code = response.code;
					if (response.isSuccessful()) {
						runOnMain(new Runnable() {
							@Override
							public void run() {
								if (callBack != null) {
									callBack.onSuccess(response.body, tag);
								}
							}
						});
					} else {
						postFailure(callBack, new IOException("HTTP " + response.code + " for " + url), tag);
					}
				} catch (final Exception e) {
					LogUtil.e(TAG, method + " " + url + " fail: " + e.getMessage());
					postFailure(callBack, e, tag);
				} finally {
					// Posted in finally, after the success or failure post, so onFinish always
					// comes last and carries the code or -1.
					final int respCode = code;
					runOnMain(new Runnable() {
						@Override
						public void run() {
							if (callBack != null) {
								callBack.onFinish(respCode, tag);
							}
						}
					});
				}
			}
		});
	}

	private static void postFailure(final HttpResponseCallBack callBack, final Exception e,
			final String tag) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (callBack != null) {
					callBack.onFailure(e, tag);
				}
			}
		});
	}

	/**
	 * Synchronized because pool threads call it too, so the handler is created only once.
	 */
	private static synchronized void runOnMain(Runnable runnable) {
		if (sMainHandler == null) {
			sMainHandler = new Handler(Looper.getMainLooper());
		}
		sMainHandler.post(runnable);
	}

	/**
	 * One request; body null sends none. The answer's text is read as UTF-8.
	 */
	private static Response request(String method, String url, byte[] body) throws IOException {
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(Configure.HTTP_CONNECT_TIMEOUT);
			conn.setReadTimeout(Configure.HTTP_READ_TIMEOUT);
			conn.setRequestMethod(method);
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setRequestProperty("Charset", "UTF-8");
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// Sends the exact Content-Length and streams the body instead of buffering it.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream os = conn.getOutputStream();
				os.write(body);
				os.close();
			}

			Response response = new Response();
			response.code = conn.getResponseCode();
			is = response.isSuccessful() ? conn.getInputStream() : conn.getErrorStream();
			if (is != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				while ((len = is.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				// The whole body is held in memory before it is decoded.
				response.body = new String(out.toByteArray(), "UTF-8");
			}
			return response;
		} finally {
			IOUtils.closeQuietly(is);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static byte[] encodeParams(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// Each entry becomes key=value joined with '&'; for example, {a: "x y"} gives "a=x+y",
			// and a null value gives "a=".
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
			if (entry.getValue() != null) {
				sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		}
		return sb.toString().getBytes("UTF-8");
	}

	private static class Response {
		int code;
		String body;

		boolean isSuccessful() {
			// Only codes 200 to 299 count as success, so a redirect or a 304 is treated as a
			// failure.
			return code >= 200 && code < 300;
		}
	}

}
