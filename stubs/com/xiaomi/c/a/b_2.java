// Stand-in for the analytics SDK's b_2: takes a flag at init and does nothing with it.
package com.xiaomi.c.a;

public class b_2 {
	public static void a(boolean value) {
	}
}
