package nt.cleanmydevice.models;

import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * One junk entry: the files found under one name, with their summed size.
 */
public class JunkInfo {
    private String name;
    private String packageName;
    private Drawable appIcon;
    private List<String> paths;
    /**
     * In bytes, as Formatter.formatFileSize reads it.
     */
    private long size;
    /**
     * True by default, so everything found counts as selected until unticked.
     */
    private boolean selected = true;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public List<String> getPaths() {
        return paths;
    }

    public void setPaths(List<String> paths) {
        this.paths = paths;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
