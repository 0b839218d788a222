package nt.cleanmydevice.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.util.List;

import nt.cleanmydevice.R;
import nt.cleanmydevice.base.BaseActivity;
import nt.cleanmydevice.utils.LockPatternUtils;
import nt.cleanmydevice.widget.LockPatternView;
import nt.cleanmydevice.widget.LockPatternViewPattern;

/**
 * Asks for a new pattern of at least four dots, then for the same pattern again to confirm it.
 * Once saved it closes when resetting (KEY_RESET_PASSWORD), else goes on to the security question.
 */
public class CreatePasswordActivity extends BaseActivity {

    private LockPatternView lockPatternView;
    private TextView lblTip;
    private LockPatternUtils lockPatternUtils;
    private boolean isReset;
    /**
     * The pattern waiting for its confirmation; null while a first pattern is awaited.
     */
    private List<LockPatternView.Cell> firstPattern;

    @Override
    public String setTitle() {
        return "Create Pattern";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_create_password;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        lockPatternView = findViewById(R.id.lock_pattern_view);
        lblTip = findViewById(R.id.lbl_tip);
    }

    @Override
    protected void initData() {
        // True when opened from ForgotPasswordActivity; saving then only closes this screen.
        isReset = getIntent().getBooleanExtra("KEY_RESET_PASSWORD", false);
        lockPatternUtils = new LockPatternUtils(this);
    }

    @Override
    protected void initAction() {
        LockPatternViewPattern lockPatternViewPattern = new LockPatternViewPattern(lockPatternView);
        // The listener is handed each finished pattern, first drawing and confirmation alike.
        lockPatternViewPattern.setPatternListener(this::onPatternDrawn);
        lockPatternView.setOnPatternListener(lockPatternViewPattern);
    }

    private void onPatternDrawn(List<LockPatternView.Cell> pattern) {
        if (firstPattern == null) {
            // A short pattern is refused before any confirmation is asked, and nothing is kept.
            if (pattern.size() < 4) {
                lblTip.setText("Connect at least 4 dots, try again");
            } else {
                firstPattern = pattern;
                lblTip.setText("Draw the pattern again to confirm");
            }
        } else if (!firstPattern.equals(pattern)) {
            // A mismatch drops the first pattern, so the user starts over.
            firstPattern = null;
            lblTip.setText("Patterns don't match, draw a new pattern");
        } else {
            // Reached only when both drawings match.
            lockPatternUtils.saveLockPattern(pattern);
            if (!isReset) {
                Intent intent = new Intent(this, SecurityQuestionActivity.class);
                intent.putExtra("is_first_app", true);
                startActivity(intent);
            }
            finish();
            return;
        }
        // Cleared after every outcome but a save, which returns first because the screen closes.
        lockPatternView.clearPattern();
    }
}
