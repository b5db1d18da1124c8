// Stand-in for the analytics SDK's main entry: records init, page starts and ends and events,
// readable through appId(), pages() ("start:<name>" or "end") and events() ("category,key" or
// "category,key,value").
package com.xiaomi.c.a;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class c_2 {
	private static String sAppId;
	private static final List<String> sPages = new ArrayList<String>();
	private static final List<String> sEvents = new ArrayList<String>();

	/** Init. */
	public static void a(Context context, String appId, String appKey, String channel) {
		sAppId = appId;
	}

	public static void a(int i, long l) {
	}

	/** Page start. */
	public static void a(Activity activity, String pageName) {
		sPages.add("start:" + pageName);
	}

	/** Page end. */
	public static void a() {
		sPages.add("end");
	}

	/** Numeric event. */
	public static void a(String category, String key, long value) {
		sEvents.add(category + "," + key + "," + value);
	}

	/** Count event. */
	public static void a(String category, String key) {
		sEvents.add(category + "," + key);
	}

	public static String appId() {
		return sAppId;
	}

	public static List<String> pages() {
		return sPages;
	}

	public static List<String> events() {
		return sEvents;
	}
}
