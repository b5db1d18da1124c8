// Stand-in for the analytics SDK's HTTP event filter: returns the event to keep, or null to drop it.
package com.xiaomi.c.a.a;

import com.xiaomi.c.a.b.a;

public interface a_2 {
	a onEvent(a event);
}
