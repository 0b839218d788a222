package nt.cleanmydevice;

import android.app.Application;
import android.content.Intent;

import org.litepal.LitePal;

import nt.cleanmydevice.services.AppCheckServices;
import nt.cleanmydevice.utils.SpUtil;
import nt.cleanmydevice.widget.Utils;

public class CleanApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The database and the preferences are set up before anything reads them, including the
        // service started below.
        LitePal.initialize(this);
        SpUtil.getInstance().init(this);
        // Stored once, in the form the rating dialog parses to count the days since install.
        if (SpUtil.getInstance().getString("DATE_TIME_INSTALL", "").equals("")) {
            SpUtil.getInstance().putString("DATE_TIME_INSTALL", Utils.getCurrentDate("yy/MM/dd HH:mm:ss"));
        }
        // Started on every process start; the service then watches the front app for locked ones.
        startService(new Intent(this, AppCheckServices.class));
    }
}
