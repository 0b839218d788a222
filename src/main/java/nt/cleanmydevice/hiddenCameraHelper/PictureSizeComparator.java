package nt.cleanmydevice.hiddenCameraHelper;

import android.hardware.Camera;

import java.util.Comparator;

/**
 * Sorts sizes by area, largest first.
 */
class PictureSizeComparator implements Comparator<Camera.Size> {

    @Override
    public int compare(Camera.Size lhs, Camera.Size rhs){
        // For example 1920x1080 against 640x480 gives a negative value, so the larger size comes
        // first.
        return rhs.height * rhs.width - lhs.height * lhs.width;
    }
}
