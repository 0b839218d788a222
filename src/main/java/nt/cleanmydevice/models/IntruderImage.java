package nt.cleanmydevice.models;

import org.litepal.crud.LitePalSupport;

/**
 * A photo taken after wrong patterns, with the locked app it was taken for.
 */
public class IntruderImage extends LitePalSupport {
    /**
     * Set by LitePal on save; IntruderActivity passes it as KEY_INTRUDER_ID.
     */
    private long id;
    private String packageName;
    private String pathImage;
    /**
     * Text from DateTimeUtils.getCurrentDateFormat, shown as stored.
     */
    private String time;
    /**
     * False when saved; updateSeenAll sets it for all rows when the list opens.
     */
    private boolean isSeen;

    public long getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPathImage() {
        return pathImage;
    }

    public void setPathImage(String pathImage) {
        this.pathImage = pathImage;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setSeen(boolean seen) {
        isSeen = seen;
    }
}
