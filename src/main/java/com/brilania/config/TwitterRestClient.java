/*
 * Wraps one shared AsyncHttpClient for GET and POST. Each request is tagged with SysApplication's
 * current activity as its context, and its handler is wrapped by held so results reach the
 * caller's handler on the main thread. cancelRequests cancels by that same context.
 */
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
 * 请求记在发出它的界面（当前界面）名下，cancelRequests(context) 取消该界面未完成的请求。
 */
public class TwitterRestClient {

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		// The tag is whichever activity was created or resumed last.
		client.get(SysApplication.getInstance().getCurrentActivity(), url, params, held(responseHandler));
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(SysApplication.getInstance().getCurrentActivity(), url, params, held(responseHandler));
	}

	/**
	 * loopj 1.4.4 在回调排队等主线程时只弱引用 handler，其间若被回收，回调就丢了。
	 * 这里由请求本身持有一个转发者，它在请求线程上把结果交给主线程上的 handler（调用方只用到成功与失败）。
	 */
	private static AsyncHttpResponseHandler held(final AsyncHttpResponseHandler h) {
		final Handler main = new Handler(Looper.getMainLooper());
		// Only success and failure are forwarded; the caller handler's start, finish and progress
		// callbacks are not called.
		AsyncHttpResponseHandler relay = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(final int status, final Header[] headers, final byte[] body) {
				main.post(new Runnable() {
					public void run() {
						h.onSuccess(status, headers, body);
					}
				});
			}

			@Override
			public void onFailure(final int status, final Header[] headers, final byte[] body, final Throwable e) {
				main.post(new Runnable() {
					public void run() {
						h.onFailure(status, headers, body, e);
					}
				});
			}
		};
		// Synchronous mode runs the relay's callbacks on the request thread, and the posts above
		// move the calls to the main thread.
		relay.setUseSynchronousMode(true);
		return relay;
	}

	public static void cancelRequests(Context context) {
		// true lets requests that are already running be interrupted.
		client.cancelRequests(context, true);
	}
}
