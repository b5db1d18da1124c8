// Stand-in for the analytics SDK's HTTP event: the url of a request (and its cost, not kept).
package com.xiaomi.c.a.b;

public class HttpEvent {
	private String mUrl;

	public HttpEvent(String url, long costTimes) {
		mUrl = url;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}
}
