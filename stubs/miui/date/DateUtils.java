// Stand-in for the vendor UI SDK's miui.date.DateUtils: relative time through android.text.format.DateUtils.
package miui.date;

public class DateUtils {

    /** The boolean (evidently "with time") is not used: the span is minute-grained relative text. */
    public static CharSequence formatRelativeTime(long time, boolean withTime) {
        return android.text.format.DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                android.text.format.DateUtils.MINUTE_IN_MILLIS);
    }
}
