package nt.cleanmydevice.models;

import android.graphics.drawable.Drawable;

import org.litepal.crud.LitePalSupport;

/**
 * One row of the app locker's list; only locked apps are stored. Header and function rows are
 * list entries only.
 */
public class AppLock extends LitePalSupport {
    /**
     * Set by LitePal when the row is saved; 0 on list rows never stored.
     */
    private long id;
    private String appName;
    private String packageName;
    private boolean isLocked;
    private boolean isUnlockTemp;
    private boolean isHeader;
    private boolean isFunction;
    /**
     * Not a field type LitePal stores, so the icon is kept only in memory.
     */
    private Drawable iconApp;

    public long getId() {
        return id;
    }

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

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }

    public boolean isFunction() {
        return isFunction;
    }

    public void setFunction(boolean function) {
        isFunction = function;
    }

    public Drawable getIconApp() {
        return iconApp;
    }

    public void setIconApp(Drawable iconApp) {
        this.iconApp = iconApp;
    }
}
