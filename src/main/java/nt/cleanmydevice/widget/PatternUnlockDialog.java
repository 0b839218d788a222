package nt.cleanmydevice.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import nt.cleanmydevice.R;
import nt.cleanmydevice.database.AppLockManager;
import nt.cleanmydevice.interfaces.CameraHideCallback;
import nt.cleanmydevice.services.AppCheckServices;
import nt.cleanmydevice.utils.ConfirmUtil;
import nt.cleanmydevice.utils.LockPatternUtils;
import nt.cleanmydevice.utils.SpUtil;

/**
 * Full-screen system-overlay dialog asking for the lock pattern before the locked app can be used.
 */
public class PatternUnlockDialog extends Dialog {
    private int countError;
    private TextView lblUnlockText;
    private ImageView imgApp;
    private TextView lblUnlockFailTip;
    private PackageManager packageManager;
    private Context context;
    private CameraHideCallback callback;
    private boolean lockAfterScreenOff;
    private RelativeLayout unLockLayout;

    /**
     * @param callback asked to take a camera shot after too many wrong patterns
     */
    public PatternUnlockDialog(@NonNull Context context, boolean lockAfterScreenOff, CameraHideCallback callback) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.context = context;
        this.lockAfterScreenOff = lockAfterScreenOff;
        packageManager = context.getPackageManager();
        this.callback = callback;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_gesture_unlock, null, false);

        LockPatternView mLockPatternView = view.findViewById(R.id.unlock_lock_view);
        mLockPatternView.setLineColorRight(0x80FFFFFF);

        unLockLayout = view.findViewById(R.id.unlock_layout);
        imgApp = view.findViewById(R.id.unlock_icon);
        lblUnlockText = view.findViewById(R.id.unlock_text);
        lblUnlockFailTip = view.findViewById(R.id.unlock_fail_tip);

        LockPatternUtils mLockPatternUtils = new LockPatternUtils(context);
        LockPatternViewPattern mLockPatternViewPattern = new LockPatternViewPattern(mLockPatternView);
        mLockPatternViewPattern.setPatternListener(pattern -> {
            boolean correct = mLockPatternUtils.checkPattern(pattern);
            if (correct) {
                // Records the temporary unlock for the current app before the dialog goes away.
                AppLockManager.getInstance().updateUnlockTemp(AppCheckServices.currentApp);
                mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                // The next showing, for this app or another, starts with an empty pad.
                mLockPatternView.clearPattern();
                dismiss();
                if (lockAfterScreenOff) {
                    ConfirmUtil.toastMessage(context, "This app will be locked immediately after screen closed.");
                }
            } else {
                mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                countError++;
                lblUnlockFailTip.setText(context.getString(R.string.password_error_count));

                //auto clean wrong status for next
                cleanPattern(mLockPatternView);

                //take camera
                boolean intruderActive = SpUtil.getInstance().getBoolean("INTRUDER_ACTIVE", true);
                int intruderShot = SpUtil.getInstance().getInt("INTRUDER_NUMBER_CHANCES", 1);
                // Equality fires the shot once per showing. With the default of 1 chance, it fires
                // on the second wrong pattern. countError is reset only in showUnlockDialog.
                if(intruderActive  && countError == (1+intruderShot) && callback != null) {
                    callback.takeCameraWhenError();
                }

                // countError is not reset after the countdown, so every wrong pattern from the
                // fifth on starts another 30-second lockout.
                if (countError > 4) {
                    processErrorUnlock(mLockPatternView, lblUnlockFailTip);
                }
            }
        });

        mLockPatternView.setOnPatternListener(mLockPatternViewPattern);
        mLockPatternView.setTactileFeedbackEnabled(true);

        // Android O and later require TYPE_APPLICATION_OVERLAY for overlay windows. Older versions
        // use TYPE_SYSTEM_ALERT.
        int paramType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        setCanceledOnTouchOutside(false);
        // Neither an outside touch nor back can close the dialog. A correct pattern dismisses it,
        // and so does the service when an app that isn't locked comes to the front.
        setCancelable(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setType(paramType);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        setContentView(view);
        getWindow().setGravity(Gravity.CENTER);

        // Back sends the user to the home screen on key-up. Returning true consumes every key, so
        // the dialog never handles back itself.
        setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
            return true;
        });
    }

    private void cleanPattern(LockPatternView mLockPatternView) {
        // The wrong pattern stays visible for 300 ms before it is cleared.
        new Handler().postDelayed(mLockPatternView::clearPattern, 300L);
    }

    private void processErrorUnlock(LockPatternView mLockPatternView, TextView lblUnlockFailTip) {
        String tryLocked = context.getResources().getString(R.string.try_again_unlock_last_time);
        CountDownTimer count = new CountDownTimer(30000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Adds 1 so the countdown shows 30 down to 1 instead of 29 down to 0.
                lblUnlockFailTip.setText(String.format(tryLocked, String.valueOf((millisUntilFinished / 1000) + 1)));
                // Input is disabled on every tick, so re-enabling it elsewhere during the
                // countdown lasts at most one second.
                if (mLockPatternView.isEnableInput()) {
                    mLockPatternView.disableInput();
                }
            }

            @Override
            public void onFinish() {
                lblUnlockFailTip.setText(context.getString(R.string.password_gestrue_tips));
                if (!mLockPatternView.isEnableInput()) {
                    mLockPatternView.enableInput();
                }
            }
        };
        count.start();
    }

    public void showUnlockDialog() {
        if (!isShowing()) {
            // The reset and app info refresh happen only when the dialog is not already showing.
            countError = 0;
            try {
                // If the lookup throws, the previous icon, label and tip stay on screen.
                ApplicationInfo ai = packageManager.getApplicationInfo(AppCheckServices.currentApp, PackageManager.GET_UNINSTALLED_PACKAGES);
                if (ai != null) {
                    Drawable icon = packageManager.getApplicationIcon(ai);
                    String appName = packageManager.getApplicationLabel(ai).toString();
                    this.imgApp.setImageDrawable(icon);
                    this.lblUnlockText.setText(appName);
                    this.lblUnlockFailTip.setText(context.getString(R.string.password_gestrue_tips));
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            show();
        }
    }
}
