/*
 * Stand-in for the Android Support Library's ContextCompat, which is not served: hands on to
 * AndroidX's ContextCompat (its static methods are inherited).
 */
package android.support.v4.content;

public class ContextCompat extends androidx.core.content.ContextCompat {
    protected ContextCompat() {
    }
}
