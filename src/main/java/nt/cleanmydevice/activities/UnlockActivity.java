package nt.cleanmydevice.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import nt.cleanmydevice.R;
import nt.cleanmydevice.database.AppLockManager;
import nt.cleanmydevice.hiddenCameraHelper.CameraConfig;
import nt.cleanmydevice.hiddenCameraHelper.HiddenCameraActivity;
import nt.cleanmydevice.models.IntruderImage;
import nt.cleanmydevice.utils.DateTimeUtils;
import nt.cleanmydevice.utils.DialogUtils;
import nt.cleanmydevice.utils.LockPatternUtils;
import nt.cleanmydevice.utils.LockUtil;
import nt.cleanmydevice.utils.SpUtil;
import nt.cleanmydevice.utils.StatusBarUtil;
import nt.cleanmydevice.widget.LockPatternView;
import nt.cleanmydevice.widget.LockPatternViewPattern;

/**
 * Lock screen shown over a protected app. A correct pattern marks that package as temporarily
 * unlocked, and too many wrong tries can trigger a front-camera capture.
 */
public class UnlockActivity extends HiddenCameraActivity implements PopupMenu.OnMenuItemClickListener {
  private String TAG = UnlockActivity.class.getName();
  private RelativeLayout mUnLockLayout;
  private LockPatternView lockPatternView;
  private TextView unlockText, lblUnlockFailTip;
  private Context context;
  private ImageView btnMore;
  private String pkgNameLock;
  private PackageManager packageManager;
  private int countError;
  /**
   * Set to true only after a correct pattern. Nothing in this class reads it.
   */
  private boolean unlockSuccess;
  private CameraConfig cameraConfig;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_unlock);

    // config camera
    cameraConfig = new CameraConfig()
        .getBuilder(this)
        .setCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT)
        .setImageRotation(270)
        .setCameraResolution(7821)
        .setImageFormat(545)
        .setCameraFocus(0)
        .build();

    // The camera starts only if permission is already granted. Otherwise permission is requested
    // with code 1, and no camera is started here even if the user grants it.
    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
      //Start camera preview
      startCamera(cameraConfig);
    } else {
      //Ask for the camera permission
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
    }

    // Views must be bound before initData, which sets btnMore visibility and the layout
    // background.
    initViews();
    initData();
    initAction();
  }

  private void initViews() {
    mUnLockLayout = findViewById(R.id.unlock_layout);
    lockPatternView = findViewById(R.id.unlock_lock_view);
    unlockText = findViewById(R.id.unlock_text);
    lblUnlockFailTip = findViewById(R.id.unlock_fail_tip);
    btnMore = findViewById(R.id.btn_more);
  }

  private void initData() {
    context = this;
    StatusBarUtil.setTransparent(this);

    packageManager = getPackageManager();
    Intent intent = getIntent();
    // The package to unlock. If this is missing or unknown, getApplicationInfo throws and the
    // screen goes to the home screen.
    pkgNameLock = intent.getStringExtra("KEY_PACKAGE_NAME_LOCK");

    String answerForgotPass = SpUtil.getInstance().getString("ANSWER_FORGOT_PASSWORD", "");
    // The forgot-password menu is shown only when a stored answer is longer than one character.
    if (answerForgotPass != null && answerForgotPass.length() > 1) {
      btnMore.setVisibility(View.VISIBLE);
    } else {
      btnMore.setVisibility(View.GONE);
    }
    try {
      ApplicationInfo appInfo = packageManager.getApplicationInfo(pkgNameLock, 0);
      initLayoutBackground(appInfo);
      initLockPattern();
    } catch (PackageManager.NameNotFoundException e) {
      // When the package cannot be resolved, treat it like Back: release the camera, go home and
      // close.
      onBackPressed();
    }
  }

  private void initLayoutBackground(final ApplicationInfo appInfo) {
    unlockText.setText(appInfo.loadLabel(packageManager));

    final Drawable iconDrawable = appInfo.loadIcon(packageManager);
    mUnLockLayout.setBackgroundDrawable(iconDrawable);

    // Width and height are only known at the first draw. The listener removes itself so the blur
    // runs once.
    mUnLockLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
      @Override
      public boolean onPreDraw() {
        mUnLockLayout.getViewTreeObserver().removeOnPreDrawListener(this);
        mUnLockLayout.buildDrawingCache();
        int width = mUnLockLayout.getWidth();
        int height = mUnLockLayout.getHeight();

        // A layout that has not been measured reports zero. The full display size is used instead,
        // because a zero-size bitmap could not be drawn.
        if (width == 0 || height == 0) {
          Display defaultDisplay = getWindowManager().getDefaultDisplay();
          Point point = new Point();
          defaultDisplay.getSize(point);

          width = point.x;
          height = point.y;
        }

        Bitmap bitmap = LockUtil.drawableToBitmap(iconDrawable, width, height);
        try {
          LockUtil.blur(context, LockUtil.big(bitmap), mUnLockLayout, width, height);
        } catch (IllegalArgumentException e) {
          Log.e(TAG, "Error: " + e.getMessage());
        }
        return true;
      }
    });
  }

  private void initLockPattern() {
    // Failures are counted per pattern setup, starting from zero each time the screen is built.
    countError = 0;
    lockPatternView.setLineColorRight(0x80FFFFFF);
    final LockPatternUtils mLockPatternUtils = new LockPatternUtils(this);
    LockPatternViewPattern mLockPatternViewPattern = new LockPatternViewPattern(lockPatternView);

    mLockPatternViewPattern.setPatternListener((pattern) -> {
      if (mLockPatternUtils.checkPattern(pattern)) {
        lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
        // Records the temporary unlock before finish, so the app can open without this screen
        // coming back.
        AppLockManager.getInstance().updateUnlockTemp(pkgNameLock);
        unlockSuccess = true;
        finish();
      } else {
        lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        countError++;
        lblUnlockFailTip.setText(context.getString(R.string.password_error_count));

        // The wrong pattern stays visible for 300 ms before it clears.
        cleanPattern();
        boolean isActiveIntruder = SpUtil.getInstance().getBoolean("INTRUDER_ACTIVE", true);
        int numberChances = SpUtil.getInstance().getInt("INTRUDER_NUMBER_CHANCES", 1);

        Log.e(TAG, "initLockPattern: " + countError);

        // The photo is taken on exactly one failure count: the default of 1 chance fires on the
        // 2nd wrong try. Later failures do not fire again. This check also runs only if intruder
        // capture is active, which is the default.
        if (isActiveIntruder && (countError == numberChances + 1)) {
          //take picture
          if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            takePicture();
          }
        }
      }
    });

    lockPatternView.setOnPatternListener(mLockPatternViewPattern);
    lockPatternView.setTactileFeedbackEnabled(true);
  }

  private void cleanPattern() {
    if (lockPatternView != null) {
      // The Handler is created on the UI thread, so clearPattern runs there.
      new Handler().postDelayed(() -> lockPatternView.clearPattern(), 300L);
    }
  }

  private void initAction() {
    btnMore.setOnClickListener(view -> {
      DialogUtils.popupMenu(context, view, this);
    });
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    startActivity(new Intent(context, ForgotPasswordActivity.class));
    finish();
    // Returning false does not consume the click. This screen closes either way once the
    // forgot-password screen starts.
    return false;
  }

  @Override
  public void onImageCapture(@NonNull File imageFile) {
    try {
      IntruderImage model = new IntruderImage();
      model.setPackageName(pkgNameLock);
      model.setPathImage(imageFile.getPath());
      model.setTime(DateTimeUtils.getCurrentDateFormat());
      model.setSeen(false);
      model.save();
    } catch (Exception e) {
      Log.e(TAG, "Error: " + e.getMessage());
    } finally {
      finishCamera();
    }
  }

  @Override
  public void onCameraError(int errorCode) {
    finishCamera();
  }

  @Override
  public void onBackPressed() {
    // Sends the user to the home screen rather than back into the locked app. The camera is
    // released first.
    finishCamera();
    Intent intent = new Intent(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_HOME);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
    finish();
  }
}
