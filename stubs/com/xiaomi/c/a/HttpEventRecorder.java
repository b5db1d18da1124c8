// Stand-in for the analytics SDK's HTTP event recorder: keeps every event that passes the filter,
// readable through events().
package com.xiaomi.c.a;

import com.xiaomi.c.a.a.a_2;
import com.xiaomi.c.a.b.a;

import java.util.ArrayList;
import java.util.List;

public class d {
	private static a_2 sFilter;
	private static final List<a> sEvents = new ArrayList<a>();

	/** Removes the filter. */
	public static void a() {
		sFilter = null;
	}

	/** Sets the filter. */
	public static void a(a_2 filter) {
		sFilter = filter;
	}

	/** Adds an HTTP event. */
	public static void a(a event) {
		if (sFilter != null) {
			event = sFilter.onEvent(event);
		}
		if (event != null) {
			sEvents.add(event);
		}
	}

	public static List<a> events() {
		return sEvents;
	}
}
