// Stand-in for the analytics SDK's HTTP event recorder: keeps every event that passes the filter,
// readable through events().
package com.xiaomi.c.a;

import com.xiaomi.c.a.a.HttpEventFilter;
import com.xiaomi.c.a.b.HttpEvent;

import java.util.ArrayList;
import java.util.List;

public class HttpEventRecorder {
	private static HttpEventFilter sFilter;
	private static final List<HttpEvent> sEvents = new ArrayList<HttpEvent>();

	/** Removes the filter. */
	public static void a() {
		sFilter = null;
	}

	public static void setEventFilter(HttpEventFilter filter) {
		sFilter = filter;
	}

	public static void addHttpEvent(HttpEvent event) {
		if (sFilter != null) {
			event = sFilter.onEvent(event);
		}
		if (event != null) {
			sEvents.add(event);
		}
	}

	public static List<HttpEvent> events() {
		return sEvents;
	}
}
