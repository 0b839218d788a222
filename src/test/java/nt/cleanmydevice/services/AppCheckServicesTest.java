package nt.cleanmydevice.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

import nt.cleanmydevice.R;
import nt.cleanmydevice.database.AppLockManager;
import nt.cleanmydevice.database.DatabaseTest;
import nt.cleanmydevice.database.IntruderImageManager;
import nt.cleanmydevice.models.AppLock;
import nt.cleanmydevice.utils.LockPatternUtils;
import nt.cleanmydevice.utils.SpUtil;
import nt.cleanmydevice.widget.LockPatternView;
import nt.cleanmydevice.widget.LockPatternViewPattern;
import nt.cleanmydevice.widget.PatternDrawer;

/**
 * A locked app coming to the front, unlocked through the overlay dialog, relocked, and
 * photographed after wrong patterns.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppCheckServicesTest.ShadowPhotoCamera.class)
public class AppCheckServicesTest {
    public static final String PACKAGE = "com.example.mail";
    /**
     * RIGHT is saved as the pattern; WRONG ends on the same cell but differs otherwise.
     */
    public static final int[] RIGHT = {0, 1, 2, 5};
    public static final int[] WRONG = {6, 7, 8, 5};
    /**
     * One shared instance, so the dialog's icon can be checked by identity.
     */
    public static final Drawable ICON = new ColorDrawable(Color.RED);

    /** The camera hands over a real JPEG, as a device's would. */
    @Implements(Camera.class)
    public static class ShadowPhotoCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            // Only the JPEG callback is called, with an 8 x 6 image and no Camera; the shutter and
            // raw callbacks are ignored.
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    /** Installs and locks PACKAGE, saves the RIGHT pattern and lets the front camera be used. */
    public static void lockedAppWithPattern() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = PACKAGE;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = PACKAGE;
        packageInfo.applicationInfo.nonLocalizedLabel = "Mail";
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        // The dialog shows this label and this very drawable.
        shadowOf(app.getPackageManager()).setApplicationIcon(PACKAGE, ICON);
        AppLock appLock = new AppLock();
        appLock.setPackageName(PACKAGE);
        appLock.setLocked(true);
        AppLockManager.getInstance().deleteOrSave(appLock);

        LockPatternView view = new LockPatternView(app);
        LockPatternViewPattern listener = new LockPatternViewPattern(view);
        // Saved through a real view and LockPatternUtils, so it is stored as a pattern drawn in
        // the app would be.
        listener.setPatternListener(pattern -> new LockPatternUtils(app).saveLockPattern(pattern));
        view.setOnPatternListener(listener);
        PatternDrawer.draw(view, RIGHT);

        // Grants the permission and registers camera 0 as front-facing, so the intruder photo can
        // be taken.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
    }

    public static void toFront(String packageName) {
        UsageStatsManager usm = (UsageStatsManager) RuntimeEnvironment.getApplication().getSystemService(Context.USAGE_STATS_SERVICE);
        // Dated 1 ms back, so it already lies in the past when usage events are queried; the 600
        // ms of looper time lets the service's posted checks see it.
        shadowOf(usm).addEvent(packageName, System.currentTimeMillis() - 1, UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    public static void drawAndWait(LockPatternView view, int... cells) {
        PatternDrawer.draw(view, cells);
        // 400 ms lets the delayed work after a pattern, such as clearing it, run before the next
        // draw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private final AppLockManager manager = AppLockManager.getInstance();

    @Before
    public void setUp() {
        lockedAppWithPattern();
        // Only created, never started; creation alone is enough for the foreground checks these
        // tests rely on.
        Robolectric.buildService(AppCheckServices.class).create();
    }

    @Test
    public void lockedAppGetsTheDialogWhichUnlocksItAndLocksInputAfterFiveMisses() throws InterruptedException {
        ShadowSettings.setCanDrawOverlays(true);
        toFront(PACKAGE);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Mail", ((TextView) dialog.findViewById(R.id.unlock_text)).getText().toString());
        assertSame(ICON, ((ImageView) dialog.findViewById(R.id.unlock_icon)).getDrawable());

        LockPatternView view = dialog.findViewById(R.id.unlock_lock_view);
        // Five misses block input and the tip shows a countdown digit; 31 s later input is back,
        // so the lockout is shorter than that.
        for (int i = 0; i < 5; i++) {
            drawAndWait(view, WRONG);
        }
        assertFalse(view.isEnableInput());
        TextView tip = dialog.findViewById(R.id.unlock_fail_tip);
        assertTrue(tip.getText().toString().matches(".*\\d.*"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(view.isEnableInput());

        // the second miss photographed the intruder
        assertEquals(1, new IntruderImageManager(dialog.getContext()).getTotalUnseen());
        assertTrue(new File(new IntruderImageManager(dialog.getContext()).getAllIntruderImages().get(0).getPathImage()).length() > 0);

        // The right pattern closes the dialog and unlocks the app only temporarily.
        drawAndWait(view, RIGHT);
        assertFalse(dialog.isShowing());
        DatabaseTest.await(() -> !manager.isLocking(PACKAGE, true));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theNextLockedAppGetsAnEmptyPad() throws InterruptedException {
        ShadowSettings.setCanDrawOverlays(true);
        AppLock chat = new AppLock();
        chat.setPackageName("com.example.chat");
        chat.setLocked(true);
        // A second locked app, so the dialog has to come back for it after the first is unlocked.
        manager.deleteOrSave(chat);
        toFront(PACKAGE);
        Dialog dialog = ShadowDialog.getLatestDialog();
        LockPatternView view = dialog.findViewById(R.id.unlock_lock_view);
        drawAndWait(view, RIGHT);
        DatabaseTest.await(() -> !manager.isLocking(PACKAGE, true));

        toFront("com.example.chat");
        assertTrue(dialog.isShowing());
        // The same dialog is reused, and the pattern drawn for the first app is gone from its pad.
        assertEquals(0, PatternDrawer.colorBetween(view, 0, 1));
    }

    @Test
    public void backThenAnUnlockedAppInFrontTakesTheDialogAwayAndTheLockoutHolds() {
        ShadowSettings.setCanDrawOverlays(true);
        toFront(PACKAGE);
        Dialog dialog = ShadowDialog.getLatestDialog();
        LockPatternView view = dialog.findViewById(R.id.unlock_lock_view);
        for (int i = 0; i < 5; i++) {
            drawAndWait(view, WRONG);
        }
        // Back needs both key down and key up; it sends the user to the home screen.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // An unlocked app in front hides the dialog; coming back brings the same dialog with input
        // still blocked.
        toFront("com.example.launcher");
        assertFalse(dialog.isShowing());
        toFront(PACKAGE);
        assertTrue(dialog.isShowing());
        assertFalse(view.isEnableInput());
    }

    @Test
    public void withoutOverlayPermissionTheLockScreenOpens() {
        // Without permission to draw over other apps, UnlockActivity is started instead, with the
        // package passed as an extra.
        ShadowSettings.setCanDrawOverlays(false);
        toFront(PACKAGE);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("nt.cleanmydevice.activities.UnlockActivity", started.getComponent().getClassName());
        assertEquals(PACKAGE, started.getStringExtra("KEY_PACKAGE_NAME_LOCK"));
    }

    @Test
    public void screenOffRelocks() throws InterruptedException {
        manager.updateUnlockTemp(PACKAGE);
        DatabaseTest.await(() -> !manager.isLocking(PACKAGE, true));
        ShadowSettings.setCanDrawOverlays(true);
        toFront(PACKAGE);
        // The screen-off broadcast ends the temporary unlock; the next time the app comes to the
        // front, the dialog shows.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        DatabaseTest.await(() -> manager.isLocking(PACKAGE, true));
        toFront(PACKAGE);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutScreenOffRelockLeavingTheAppRelocks() throws InterruptedException {
        SpUtil.getInstance().putBoolean("RE_LOCK_AFTER_SCREEN_OFF", false);
        manager.updateUnlockTemp(PACKAGE);
        DatabaseTest.await(() -> !manager.isLocking(PACKAGE, true));
        toFront(PACKAGE);
        // Overlay permission is never granted here, so a relock would start UnlockActivity; none
        // starts, and only leaving for another app relocks.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(manager.isLocking(PACKAGE, true));
        toFront("com.example.launcher");
        DatabaseTest.await(() -> manager.isLocking(PACKAGE, true));
    }
}
