package nt.cleanmydevice.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtils {

    /**
     * The current date and time as shown under an intruder photo.
     */
    public static String getCurrentDateFormat() {
        // Uses the device's default locale and time zone. A new formatter is made on every call,
        // so callers never share SimpleDateFormat state.
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
    }
}
