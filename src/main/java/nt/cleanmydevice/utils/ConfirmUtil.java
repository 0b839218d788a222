package nt.cleanmydevice.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.Formatter;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import nt.cleanmydevice.models.JunkInfo;

/**
 * Toasts and dialogs shared by the screens.
 */
public class ConfirmUtil {

    /**
     * A short toast, for brief confirmations.
     */
    public static void toastMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Lists the paths of a junk entry under its name and size.
     */
    public static void showDetailsJunk(Activity activity, JunkInfo junkInfo, ArrayAdapter adapter) {
        // The adapter's rows are shown for reading only: with a null listener, tapping a row does
        // nothing, and only OK closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(junkInfo.getName() + " - " + Formatter.formatFileSize(activity, junkInfo.getSize()))
                .setAdapter(adapter, null)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Explains a permission the app locker needs; the positive button goes on to its settings.
     */
    public static void dialogActionPermission(Activity activity, DialogInterface.OnClickListener onAllow) {
        // Only Allow calls onAllow; Cancel just dismisses, so the caller gets no callback when the
        // user declines.
        new AlertDialog.Builder(activity)
                .setTitle("Permission required")
                .setMessage("App Locker needs this permission to lock your apps.")
                .setPositiveButton("Allow", onAllow)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * A hint shown over the settings screen that was just opened.
     */
    public static void showTooltipEnable(Activity activity, String message) {
        // A long toast, which gives the user time to read the hint over the settings screen.
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
