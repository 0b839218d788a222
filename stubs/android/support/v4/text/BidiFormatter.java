/*
 * Stand-in for the Android Support Library's BidiFormatter, which is not served: wraps AndroidX's
 * BidiFormatter (final there, so it is wrapped rather than extended).
 */
package android.support.v4.text;

public final class BidiFormatter {
    private static final BidiFormatter INSTANCE = new BidiFormatter();

    private final androidx.core.text.BidiFormatter formatter = androidx.core.text.BidiFormatter.getInstance();

    public static BidiFormatter getInstance() {
        return INSTANCE;
    }

    public String unicodeWrap(String str) {
        return formatter.unicodeWrap(str);
    }
}
