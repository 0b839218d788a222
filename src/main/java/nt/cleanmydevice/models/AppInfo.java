package nt.cleanmydevice.models;

import android.graphics.drawable.Drawable;

/**
 * An installed app in App Manager, or a section header row.
 */
public class AppInfo {
    private String appName;
    private String packageName;
    private long sizeApk;
    private Drawable appIcon;
    private boolean isSystem;
    /**
     * A header row is a section title; its app fields may be unset.
     */
    private boolean isHeader;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getSizeApk() {
        return sizeApk;
    }

    public void setSizeApk(long sizeApk) {
        this.sizeApk = sizeApk;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public boolean isSystem() {
        return isSystem;
    }

    public void setSystem(boolean system) {
        isSystem = system;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }
}
