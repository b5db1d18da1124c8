// Stand-in for the analytics SDK's b_2: records the flag it is given, readable through value().
package com.xiaomi.c.a;

public class b_2 {
	private static boolean sValue;

	public static void a(boolean value) {
		sValue = value;
	}

	public static boolean value() {
		return sValue;
	}
}
