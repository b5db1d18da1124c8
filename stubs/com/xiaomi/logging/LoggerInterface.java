// Stand-in for the logging SDK's logger interface that the app hands its log sink to.
package com.xiaomi.logging;

public interface LoggerInterface extends Logger {
	void setTag(String tag);
}
