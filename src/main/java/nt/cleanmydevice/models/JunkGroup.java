package nt.cleanmydevice.models;

import java.util.List;

/**
 * A group of junk entries in Phone Clean: 0 app, 1 residual, 2 apk, 3 ad.
 */
public class JunkGroup {
    private String name;
    /**
     * Also the group's key and position in JunkExpanderAdapter.
     */
    private int type;
    /**
     * Stored apart from the children's sizes; the adapter shows it as is.
     */
    private long size;
    private List<JunkInfo> children;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public List<JunkInfo> getChildren() {
        return children;
    }

    public void setChildren(List<JunkInfo> children) {
        this.children = children;
    }
}
