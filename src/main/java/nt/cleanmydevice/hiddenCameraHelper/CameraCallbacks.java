package nt.cleanmydevice.hiddenCameraHelper;

import android.support.annotation.NonNull;

import java.io.File;

/**
 * Results of a hidden capture: the saved file or an error code.
 */
public interface CameraCallbacks {

    void onImageCapture(@NonNull File imageFile);

    void onCameraError(int errorCode);
}
