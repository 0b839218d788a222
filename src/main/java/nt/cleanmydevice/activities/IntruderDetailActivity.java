package nt.cleanmydevice.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;

import nt.cleanmydevice.R;
import nt.cleanmydevice.base.BaseActivity;
import nt.cleanmydevice.database.IntruderImageManager;
import nt.cleanmydevice.models.IntruderImage;

/**
 * One intruder photo shown large, with the app it was taken for and when.
 */
public class IntruderDetailActivity extends BaseActivity {
    private ImageView imgIntruder;
    private TextView lblName, lblTime;

    @Override
    public String setTitle() {
        return "Intruder";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_intruder_detail;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        imgIntruder = findViewById(R.id.img_intruder);
        lblName = findViewById(R.id.lbl_name);
        lblTime = findViewById(R.id.lbl_time);
    }

    @Override
    protected void initData() {
        // 0 when the extra is missing. Any id with no stored row closes the screen.
        long id = getIntent().getLongExtra("KEY_INTRUDER_ID", 0);
        IntruderImage intruderImage = new IntruderImageManager(this).getIntruderById(id);
        if (intruderImage == null) {
            finish();
            return;
        }
        PackageManager packageManager = getPackageManager();
        try {
            // The app's label where it is still installed, else its package name.
            lblName.setText(packageManager.getApplicationInfo(intruderImage.getPackageName(), 0).loadLabel(packageManager));
        } catch (PackageManager.NameNotFoundException e) {
            lblName.setText(intruderImage.getPackageName());
        }
        lblTime.setText(intruderImage.getTime());
        // The photo file is read by Glide from the app's storage path saved with the row.
        Glide.with(this).load(new File(intruderImage.getPathImage())).into(imgIntruder);
    }

    @Override
    protected void initAction() {
    }
}
