package com.brilania.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 异步请求的统一入口，url 为 Urls.getRequestURL 给出的完整地址，params 可为 null。
 * 请求都记在应用名下，cancelRequests 取消所有未完成的请求。
 */
public class TwitterRestClient {

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(SysApplication.getInstance(), url, params, held(responseHandler));
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(SysApplication.getInstance(), url, params, held(responseHandler));
	}

	/**
	 * loopj 1.4.4 reaches a handler only through a weak reference while its answer waits for the main
	 * thread, so a garbage collection in between loses the answer. This relay is held by the request,
	 * runs on its thread and passes each callback to the main thread.
	 */
	private static AsyncHttpResponseHandler held(final AsyncHttpResponseHandler h) {
		final Handler main = new Handler(Looper.getMainLooper());
		AsyncHttpResponseHandler relay = new AsyncHttpResponseHandler() {
			public void onStart() { main.post(() -> h.onStart()); }
			public void onSuccess(int status, Header[] headers, byte[] body) { main.post(() -> h.onSuccess(status, headers, body)); }
			public void onFailure(int status, Header[] headers, byte[] body, Throwable e) { main.post(() -> h.onFailure(status, headers, body, e)); }
			public void onProgress(int done, int total) { main.post(() -> h.onProgress(done, total)); }
			public void onRetry() { main.post(() -> h.onRetry()); }
			public void onFinish() { main.post(() -> h.onFinish()); }
		};
		relay.setUseSynchronousMode(true);
		return relay;
	}

	public static void cancelRequests(Context context) {
		client.cancelRequests(context.getApplicationContext(), true);
	}
}
