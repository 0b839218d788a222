package nt.cleanmydevice.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import nt.cleanmydevice.R;
import nt.cleanmydevice.base.BaseActivity;
import nt.cleanmydevice.utils.DialogUtils;
import nt.cleanmydevice.utils.LockPatternUtils;
import nt.cleanmydevice.utils.LockUtil;
import nt.cleanmydevice.utils.SpUtil;
import nt.cleanmydevice.utils.StatusBarUtil;
import nt.cleanmydevice.widget.LockPatternView;
import nt.cleanmydevice.widget.LockPatternViewPattern;

/**
 * Pattern lock that guards this app's own lock settings. A correct pattern opens AppLockActivity.
 * It has no camera and keeps no unlock state.
 */
public class UnlockSelfActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener {
  private String TAG = UnlockSelfActivity.class.getName();
  private RelativeLayout mUnLockLayout;
  private LockPatternView mLockPatternView;
  /**
   * Incremented on each wrong pattern, but no decision here depends on it.
   */
  private int countError = 0;
  private Context context;
  private ImageView btnMore;

  @Override
  protected void initViews(Bundle savedInstanceState) {
    mLockPatternView = findViewById(R.id.unlock_lock_view);
    mUnLockLayout = findViewById(R.id.unlock_layout);
    btnMore = findViewById(R.id.btn_more);
  }

  @Override
  protected void initData() {
    context = this;
    StatusBarUtil.setTransparent(this);

    String answerForgotPass = SpUtil.getInstance().getString("ANSWER_FORGOT_PASSWORD", "");
    // Same rule as the per-app lock screen: the forgot-password menu appears only when a stored
    // answer is longer than one character.
    if (answerForgotPass != null && answerForgotPass.length() > 1) {
      btnMore.setVisibility(View.VISIBLE);
    } else {
      btnMore.setVisibility(View.GONE);
    }

    initLayoutBackground();
    initLockPattern();
  }

  private void initLayoutBackground() {
    // This app's launcher icon serves as the background source, since there is no target package
    // here.
    final Drawable iconDrawable = getResources().getDrawable(R.mipmap.ic_launcher);
    mUnLockLayout.setBackgroundDrawable(iconDrawable);

    mUnLockLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
      @Override
      public boolean onPreDraw() {
        // The listener runs once; the layout size is read at the first draw, when it is known.
        mUnLockLayout.getViewTreeObserver().removeOnPreDrawListener(this);
        mUnLockLayout.buildDrawingCache();
        int width = mUnLockLayout.getWidth();
        int height = mUnLockLayout.getHeight();

        // Falls back to the display size when the layout has not been measured yet, so the bitmap
        // never has zero size.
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
    mLockPatternView.setLineColorRight(0x80FFFFFF);
    final LockPatternUtils mLockPatternUtils = new LockPatternUtils(this);
    LockPatternViewPattern mLockPatternViewPattern = new LockPatternViewPattern(mLockPatternView);
    mLockPatternViewPattern.setPatternListener((pattern) -> {
      if (mLockPatternUtils.checkPattern(pattern)) {
        mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
        // Starts AppLockActivity before this screen finishes, so the user goes straight into the
        // settings.
        startActivity(new Intent(context, AppLockActivity.class));
        finish();
      } else {
        mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        countError++;
        cleanPattern();
      }
    });

    mLockPatternView.setOnPatternListener(mLockPatternViewPattern);
    mLockPatternView.setTactileFeedbackEnabled(true);
  }

  private void cleanPattern() {
    if (mLockPatternView != null) {
      // Gives 300 ms for the wrong-pattern display before the pattern is cleared.
      new Handler().postDelayed(() -> mLockPatternView.clearPattern(), 300L);
    }
  }

  @Override
  protected void initAction() {
    btnMore.setOnClickListener(view -> {
      DialogUtils.popupMenu(context, view, this);
    });
  }

  @Override
  public String setTitle() {
    // A null title means the base activity shows no title text.
    return null;
  }

  @Override
  public boolean hasBack() {
    return false;
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_unlock_self;
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    startActivity(new Intent(context, ForgotPasswordActivity.class));
    finish();
    // This screen closes in favour of the forgot-password screen whatever this returns.
    return false;
  }
}
