package nt.cleanmydevice.models;

import android.graphics.drawable.Drawable;

/**
 * An app whose background processes were killed, with the RAM that freed.
 */
public class AppBoost {
    private String packageName;
    private String appName;
    private Drawable iconApp;
    private long freeUpRam;
    private boolean selected;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Drawable getIconApp() {
        return iconApp;
    }

    public void setIconApp(Drawable iconApp) {
        this.iconApp = iconApp;
    }

    public long getFreeUpRam() {
        return freeUpRam;
    }

    public void setFreeUpRam(long freeUpRam) {
        this.freeUpRam = freeUpRam;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
