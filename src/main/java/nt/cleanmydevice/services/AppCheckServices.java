package nt.cleanmydevice.services;

import android.Manifest;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;

import java.io.File;

import nt.cleanmydevice.activities.UnlockActivity;
import nt.cleanmydevice.database.AppLockManager;
import nt.cleanmydevice.hiddenCameraHelper.CameraCallbacks;
import nt.cleanmydevice.hiddenCameraHelper.CameraConfig;
import nt.cleanmydevice.hiddenCameraHelper.HiddenCamera;
import nt.cleanmydevice.interfaces.CameraHideCallback;
import nt.cleanmydevice.models.IntruderImage;
import nt.cleanmydevice.utils.DateTimeUtils;
import nt.cleanmydevice.utils.SpUtil;
import nt.cleanmydevice.widget.PatternUnlockDialog;

/**
 * Watches which app is in front and puts the pattern lock over a locked one: the overlay dialog
 * where the app may draw over others, else UnlockActivity. Temporary unlocks end when the screen
 * goes off, or, if RE_LOCK_AFTER_SCREEN_OFF is off, when the unlocked app leaves the front.
 */
public class AppCheckServices extends Service implements CameraHideCallback, CameraCallbacks {
    private static final String TAG = AppCheckServices.class.getName();
    /**
     * Milliseconds: the front app is checked twice a second.
     */
    private static final long CHECK_INTERVAL = 500L;
    /**
     * The last locked app shown the lock; the next intruder photo is tagged with it.
     */
    public static String currentApp = "";

    private final Handler handler = new Handler();
    private String foregroundApp = "";
    private PatternUnlockDialog unlockDialog;
    private HiddenCamera hiddenCamera;

    private final Runnable checkForeground = new Runnable() {
        @Override
        public void run() {
            checkForegroundApp();
            // Rescheduled only after a check ends, so checks never overlap.
            handler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SpUtil.getInstance().getBoolean("RE_LOCK_AFTER_SCREEN_OFF", true)) {
                AppLockManager.getInstance().resetAppLockTemp();
                // The app still in front is locked again when it is next seen there.
                foregroundApp = "";
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Screen-off is delivered only to receivers registered at runtime like this one.
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        handler.post(checkForeground);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system restarts the service after killing it, restarting the watch in onCreate.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(checkForeground);
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(screenOffReceiver);
        if (unlockDialog != null) {
            unlockDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * The package of the last app moved to the front in the past minute, or the one seen before.
     */
    private String getForegroundApp() {
        UsageStatsManager usm = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        String packageName = foregroundApp;
        if (usm != null) {
            // Only the past minute; with no event in it the previous app is returned, so nothing
            // changes.
            UsageEvents events = usm.queryEvents(now - 60 * 1000, now);
            UsageEvents.Event event = new UsageEvents.Event();
            while (events != null && events.hasNextEvent()) {
                events.getNextEvent(event);
                // Later events overwrite earlier ones; the most recent move to the front wins.
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    packageName = event.getPackageName();
                }
            }
        }
        return packageName;
    }

    private void checkForegroundApp() {
        String packageName = getForegroundApp();
        // Only a change of front app acts, so staying in a locked app does not show the lock
        // again.
        if (packageName.equals(foregroundApp)) {
            return;
        }
        boolean lockAfterScreenOff = SpUtil.getInstance().getBoolean("RE_LOCK_AFTER_SCREEN_OFF", true);
        // A locked app leaving the front ends its temporary unlock.
        if (!lockAfterScreenOff && AppLockManager.getInstance().isLocking(foregroundApp, false)) {
            AppLockManager.getInstance().resetAppLockTemp();
        }
        foregroundApp = packageName;
        // This app's own screens, UnlockActivity among them, are never locked.
        if (packageName.equals(getPackageName()) || !AppLockManager.getInstance().isLocking(packageName, true)) {
            // The app in front is not a locked one: the overlay goes until a locked app is back.
            if (unlockDialog != null) {
                unlockDialog.dismiss();
            }
            return;
        }
        currentApp = packageName;
        // Checked on each change, so a permission granted or revoked takes effect at once.
        if (Settings.canDrawOverlays(this)) {
            if (unlockDialog == null) {
                // Made once and reused; lockAfterScreenOff is fixed at that moment.
                unlockDialog = new PatternUnlockDialog(this, lockAfterScreenOff, this);
            }
            unlockDialog.showUnlockDialog();
        } else {
            Intent intent = new Intent(this, UnlockActivity.class);
            intent.putExtra("KEY_PACKAGE_NAME_LOCK", packageName);
            // Required when an activity is started from a service.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void takeCameraWhenError() {
        // Without camera permission, or while a capture is running, no photo is taken.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || hiddenCamera != null) {
            return;
        }
        CameraConfig cameraConfig = new CameraConfig()
                .getBuilder(this)
                .setCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT)
                .setImageRotation(270)
                .build();
        hiddenCamera = new HiddenCamera(cameraConfig, this);
        // A failed start has already reported the error, which releases the camera.
        if (hiddenCamera.start()) {
            hiddenCamera.takePicture();
        }
    }

    @Override
    public void onImageCapture(@NonNull File imageFile) {
        IntruderImage model = new IntruderImage();
        // Tagged with the locked app at the time the picture is saved.
        model.setPackageName(currentApp);
        model.setPathImage(imageFile.getPath());
        model.setTime(DateTimeUtils.getCurrentDateFormat());
        model.setSeen(false);
        model.save();
        // Released after every photo so the next wrong attempts can take another.
        releaseCamera();
    }

    @Override
    public void onCameraError(int errorCode) {
        Log.e(TAG, "Camera error: " + errorCode);
        releaseCamera();
    }

    private void releaseCamera() {
        if (hiddenCamera != null) {
            hiddenCamera.stop();
            hiddenCamera = null;
        }
    }
}
