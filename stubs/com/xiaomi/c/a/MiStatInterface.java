// Stand-in for the analytics SDK's main entry: records init, page starts and ends and events,
// readable through appId(), pages() ("start:<name>" or "end") and events() ("category,key" or
// "category,key,value").
package com.xiaomi.c.a;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MiStatInterface {
	private static String sAppId;
	private static final List<String> sPages = new ArrayList<String>();
	private static final List<String> sEvents = new ArrayList<String>();

	public static void initialize(Context context, String appId, String appKey, String channel) {
		// appKey and channel are ignored and nothing recorded is ever reported, while the
		// analytics SDK uploads its records.
		sAppId = appId;
	}

	public static void a(int i, long l) {
	}

	public static void recordPageStart(Activity activity, String pageName) {
		sPages.add("start:" + pageName);
	}

	public static void recordPageEnd() {
		sPages.add("end");
	}

	public static void recordNumericEvent(String category, String key, long value) {
		sEvents.add(category + "," + key + "," + value);
	}

	public static void recordCountEvent(String category, String key) {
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
