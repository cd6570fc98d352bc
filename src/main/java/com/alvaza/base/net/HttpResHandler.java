/*
 * A response handler that passes the main thread's Looper to its parent's constructor.
 */
package com.alvaza.base.net;

import android.os.Looper;

import com.alvaza.base.http.AsyncHttpResponseHandler;

public class HttpResHandler extends AsyncHttpResponseHandler {
	public HttpResHandler(){
		super(Looper.getMainLooper());
	}
}
