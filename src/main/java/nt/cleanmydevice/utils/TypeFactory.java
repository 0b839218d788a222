package nt.cleanmydevice.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The device's own sans-serif (Roboto) in the styles CustomFontTextView offers.
 */
public class TypeFactory {
    public final Typeface robotoBold;
    public final Typeface robotoRegular;
    public final Typeface robotoItalic;

    public TypeFactory(Context context) {
        // No font files are loaded; every style is the system's sans-serif family.
        robotoBold = Typeface.create("sans-serif", Typeface.BOLD);
        robotoRegular = Typeface.create("sans-serif", Typeface.NORMAL);
        robotoItalic = Typeface.create("sans-serif", Typeface.ITALIC);
    }
}
