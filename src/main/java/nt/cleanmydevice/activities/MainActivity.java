package nt.cleanmydevice.activities;

import android.content.Intent;
import android.os.Bundle;

import nt.cleanmydevice.R;
import nt.cleanmydevice.base.BaseActivity;
import nt.cleanmydevice.utils.LockPatternUtils;
import nt.cleanmydevice.widget.LikeAppDialog;

/**
 * The home screen: one entry for each of the app's tools.
 */
public class MainActivity extends BaseActivity {

    @Override
    public String setTitle() {
        return getString(R.string.app_name);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public boolean hasBack() {
        // The home screen shows no Up arrow.
        return false;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initAction() {
        findViewById(R.id.btn_phone_boost).setOnClickListener(v -> startActivity(new Intent(this, PhoneBoostActivity.class)));
        findViewById(R.id.btn_phone_clean).setOnClickListener(v -> startActivity(new Intent(this, CleanActivity.class)));
        findViewById(R.id.btn_app_manager).setOnClickListener(v -> startActivity(new Intent(this, AppManagerActivity.class)));
        // The pattern check below is made on each tap, so a pattern saved since is honoured.
        findViewById(R.id.btn_rate).setOnClickListener(v -> new LikeAppDialog(this).showDialogRate());
        // The app list is behind the pattern once one is saved.
        findViewById(R.id.btn_app_lock).setOnClickListener(v -> startActivity(new Intent(this,
                new LockPatternUtils(this).savedPatternExists() ? UnlockSelfActivity.class : CreatePasswordActivity.class)));
    }
}
