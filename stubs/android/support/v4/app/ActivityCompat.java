/*
 * Stand-in for the Android Support Library's ActivityCompat, which is not served: hands on to
 * AndroidX's ActivityCompat, the same class under its new name (its static methods are inherited).
 */
package android.support.v4.app;

public class ActivityCompat extends androidx.core.app.ActivityCompat {
    protected ActivityCompat() {
    }
}
