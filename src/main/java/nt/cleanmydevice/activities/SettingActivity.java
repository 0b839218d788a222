package nt.cleanmydevice.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import nt.cleanmydevice.R;
import nt.cleanmydevice.base.BaseActivity;
import nt.cleanmydevice.utils.SpUtil;

public class SettingActivity extends BaseActivity {

    private RelativeLayout relReset, relInvisible, relSecurity;
    private CheckBox chkInvisible;
    private RadioButton rabScreenOff, rabAppClosed;
    private boolean isInvisibleLine, lockAfterScreenOff;


    @Override
    public String setTitle() {
        return "Setting";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public boolean hasBack() {
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        relReset = findViewById(R.id.rel_reset);
        relInvisible = findViewById(R.id.rel_invisible);
        relSecurity = findViewById(R.id.rel_security);

        chkInvisible = findViewById(R.id.chk_invisible);
        rabScreenOff = findViewById(R.id.rab_sreen_off);
        rabAppClosed = findViewById(R.id.rab_app_closed);
    }

    @Override
    protected void initData() {
        isInvisibleLine = SpUtil.getInstance().getBoolean("LOCK_IS_HIDE_LINE", false);
        chkInvisible.setChecked(isInvisibleLine);
        // Defaults to re-locking after screen off. The two radio buttons always show opposite
        // states of this one flag.
        lockAfterScreenOff = SpUtil.getInstance().getBoolean("RE_LOCK_AFTER_SCREEN_OFF", true);
        rabScreenOff.setChecked(lockAfterScreenOff);
        rabAppClosed.setChecked(!lockAfterScreenOff);
    }

    @Override
    protected void initAction() {
        relReset.setOnClickListener(v -> {
            Intent intent = new Intent(SettingActivity.this, CreatePasswordActivity.class);
            intent.putExtra("KEY_RESET_PASSWORD", true);
            startActivity(intent);
        });

        // The row and the checkbox each flip the same flag and write it to storage, so either can
        // be tapped.
        relInvisible.setOnClickListener(v -> {
            isInvisibleLine = !isInvisibleLine;
            SpUtil.getInstance().putBoolean("LOCK_IS_HIDE_LINE", isInvisibleLine);
            chkInvisible.setChecked(isInvisibleLine);
        });

        chkInvisible.setOnClickListener(v -> {
            isInvisibleLine = !isInvisibleLine;
            SpUtil.getInstance().putBoolean("LOCK_IS_HIDE_LINE", isInvisibleLine);
            chkInvisible.setChecked(isInvisibleLine);
        });

        // Each radio callback sets the flag, and onCheckRadio then sets both buttons. Setting the
        // other button fires its listener again, but with a value that gives the same flag, so the
        // calls settle after one echo.
        rabScreenOff.setOnCheckedChangeListener((compoundButton, b) -> {
            lockAfterScreenOff = b;
            onCheckRadio();
        });

        rabAppClosed.setOnCheckedChangeListener((compoundButton, b) -> {
            lockAfterScreenOff = !b;
            onCheckRadio();
        });

        relSecurity.setOnClickListener(v -> startActivity(new Intent(this, SecurityQuestionActivity.class)));

    }

    /**
     * Saves the flag and makes the two buttons agree with it. Every call writes to storage,
     * including the repeat calls from that echo.
     */
    private void onCheckRadio() {
        SpUtil.getInstance().putBoolean("RE_LOCK_AFTER_SCREEN_OFF", lockAfterScreenOff);
        rabScreenOff.setChecked(lockAfterScreenOff);
        rabAppClosed.setChecked(!lockAfterScreenOff);
    }
}
