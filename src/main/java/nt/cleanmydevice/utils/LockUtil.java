package nt.cleanmydevice.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.provider.Settings;
import android.view.View;

/**
 * Permission checks for the app locker and the blurred icon behind its lock screens.
 */
public class LockUtil {

    /**
     * Whether this app may read usage stats, which the lock needs to see the app in front.
     */
    public static boolean isStatAccessPermissionSet(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts as granted; MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED all
        // return false.
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Whether the device has a usage-access settings screen to send the user to.
     */
    public static boolean isNoOption(Context context) {
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        // Returns true when at least one activity handles the usage-access settings action.
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        // ARGB_8888 keeps the drawable's transparent areas.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The drawable is stretched to fill the whole bitmap, so its own aspect ratio is not kept.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Enlarges the bitmap by half, so the blur spreads over a larger picture.
     */
    public static Bitmap big(Bitmap bitmap) {
        // Integer arithmetic rounds down. For example, 100x60 becomes 150x90, and 5x5 becomes 7x7.
        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 3 / 2, bitmap.getHeight() * 3 / 2, true);
    }

    /**
     * Blurs by shrinking the bitmap to an eighth and stretching it back with filtering, then sets
     * it as the view's background. A size below 8 gives an IllegalArgumentException.
     */
    public static void blur(Context context, Bitmap bitmap, View view, int width, int height) {
        // For example, 400x240 shrinks to 50x30. Each small pixel then stands for an 8x8 block of
        // the result.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width / 8, height / 8, true);
        // Filtered stretching blends the neighbouring small pixels, which is what softens the
        // picture.
        Bitmap blurred = Bitmap.createScaledBitmap(small, width, height, true);
        view.setBackground(new BitmapDrawable(context.getResources(), blurred));
    }
}
