// Stand-in for the logging SDK's logger interface that the app hands its log sink to.
package com.xiaomi.logging;

public interface a extends Logger2 {
	void setTag(String tag);
}
