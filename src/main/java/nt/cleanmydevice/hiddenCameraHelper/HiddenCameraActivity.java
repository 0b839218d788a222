package nt.cleanmydevice.hiddenCameraHelper;

import android.app.Activity;

/**
 * An activity that can take a picture with no preview on screen; the result comes back through
 * onImageCapture or onCameraError.
 */
public abstract class HiddenCameraActivity extends Activity implements CameraCallbacks {
    private HiddenCamera hiddenCamera;

    protected void startCamera(CameraConfig cameraConfig) {
        hiddenCamera = new HiddenCamera(cameraConfig, this);
        if (!hiddenCamera.start()) {
            // Dropped on a failed start so takePicture reports the error rather than using it.
            hiddenCamera = null;
        }
    }

    protected void takePicture() {
        if (hiddenCamera != null) {
            hiddenCamera.takePicture();
        } else {
            onCameraError(HiddenCamera.ERROR_CAMERA_OPEN_FAILED);
        }
    }

    protected void finishCamera() {
        if (hiddenCamera != null) {
            hiddenCamera.stop();
            hiddenCamera = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The camera is released before the activity goes, even mid-capture.
        finishCamera();
        super.onDestroy();
    }
}
