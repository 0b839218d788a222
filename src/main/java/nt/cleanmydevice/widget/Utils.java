package nt.cleanmydevice.widget;

import android.content.Context;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

    public static boolean isAppPresent(String packageName, Context context) {
        try {
            // Flag 0 asks for no extra info. A package that is not installed throws
            // NameNotFoundException, which maps to false.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getCurrentDate(String format) {
        // Uses the default locale and time zone; an invalid pattern throws
        // IllegalArgumentException.
        return new SimpleDateFormat(format).format(new Date());
    }
}
