// Stand-in for the vendor SDK's miui.telephony.PhoneNumberUtils: its PhoneNumber parser, with plain rules for numbers of the +86 country.
package miui.telephony;

public class PhoneNumberUtils {

    public static class PhoneNumber {
        private final String mNumber;

        private PhoneNumber(String number) {
            mNumber = number;
        }

        /** Keeps the digits, '+', '*' and '#'; separators are dropped. */
        public static PhoneNumber parse(CharSequence number) {
            return new PhoneNumber(android.telephony.PhoneNumberUtils.stripSeparators(number.toString()));
        }

        /**
         * The number without the +86 (or 0086) country code; standardCode writes the "00"
         * international prefix of other countries as "+"; needPrefix puts "+86" back in front of a
         * number of this country.
         */
        public String getNormalizedNumber(boolean needPrefix, boolean standardCode) {
            String number = mNumber;
            if (number.startsWith("+86")) {
                number = number.substring(3);
            } else if (number.startsWith("0086")) {
                number = number.substring(4);
            } else if (standardCode && number.startsWith("00")) {
                number = "+" + number.substring(2);
            }
            return needPrefix && !number.startsWith("+") ? "+86" + number : number;
        }

        public void recycle() {
        }
    }
}
