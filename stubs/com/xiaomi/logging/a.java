// Stand-in for the logging SDK's logger interface that the app hands its log sink to.
package com.xiaomi.logging;

public interface a {
	void setTag(String tag);

	void log(String message);

	void log(String message, Throwable throwable);
}
