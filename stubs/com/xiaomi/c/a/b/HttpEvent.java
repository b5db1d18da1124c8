// Stand-in for the analytics SDK's HTTP event: the url of a request (and its cost, not kept).
package com.xiaomi.c.a.b;

public class a {
	private String mUrl;

	public a(String url, long costTimes) {
		mUrl = url;
	}

	public String a() {
		return mUrl;
	}

	public void a(String url) {
		mUrl = url;
	}
}
