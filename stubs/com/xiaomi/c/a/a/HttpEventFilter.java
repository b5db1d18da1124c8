// Stand-in for the analytics SDK's HTTP event filter: returns the event to keep, or null to drop it.
package com.xiaomi.c.a.a;

import com.xiaomi.c.a.b.HttpEvent;

public interface HttpEventFilter {
	HttpEvent onEvent(HttpEvent event);
}
