package nt.cleanmydevice.hiddenCameraHelper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

/**
 * The one capture path of the lock screens: opens the configured camera without showing a preview,
 * takes a picture and saves it as a JPEG file in the app's storage, then reports to its callbacks.
 */
public class HiddenCamera {
    private static final String TAG = HiddenCamera.class.getName();
    public static final int ERROR_CAMERA_OPEN_FAILED = 1;
    public static final int ERROR_IMAGE_WRITE_FAILED = 2;

    private final CameraConfig config;
    private final CameraCallbacks callbacks;
    private Camera camera;

    public HiddenCamera(CameraConfig config, CameraCallbacks callbacks) {
        this.config = config;
        this.callbacks = callbacks;
    }

    public boolean start() {
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Opens the first camera with the wanted facing; the loop stops once one is open.
            for (int id = 0; id < Camera.getNumberOfCameras() && camera == null; id++) {
                Camera.getCameraInfo(id, info);
                if (info.facing == config.getFacing()) {
                    camera = Camera.open(id);
                }
            }
            // No camera of that facing: reported the same as a failed open.
            if (camera == null) {
                callbacks.onCameraError(ERROR_CAMERA_OPEN_FAILED);
                return false;
            }
            Camera.Parameters parameters = camera.getParameters();
            List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
            if (sizes != null && !sizes.isEmpty()) {
                // The size PictureSizeComparator sorts first is used; with no sizes reported the
                // default stays.
                Collections.sort(sizes, new PictureSizeComparator());
                parameters.setPictureSize(sizes.get(0).width, sizes.get(0).height);
                camera.setParameters(parameters);
            }
            // The camera takes no picture without a preview; this one goes to an unseen texture.
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Error: " + e.getMessage());
            stop();
            callbacks.onCameraError(ERROR_CAMERA_OPEN_FAILED);
            return false;
        }
    }

    /**
     * Needs a successful start; otherwise the error is reported and nothing is taken.
     */
    public void takePicture() {
        if (camera == null) {
            callbacks.onCameraError(ERROR_CAMERA_OPEN_FAILED);
            return;
        }
        // Asynchronous: the JPEG callback saves the bytes later. The camera stays open until stop.
        camera.takePicture(null, null, (data, cam) -> save(data));
    }

    public void stop() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void save(byte[] data) {
        // Missing or undecodable data is reported as a write failure.
        Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            callbacks.onCameraError(ERROR_IMAGE_WRITE_FAILED);
            return;
        }
        Matrix matrix = new Matrix();
        // Degrees clockwise; the lock service uses 270 for the front camera.
        matrix.postRotate(config.getImageRotation());
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        File dir = new File(config.getContext().getFilesDir(), "intruders");
        // Named by milliseconds, so two saves in the same millisecond write one file.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpeg");
        // Created before the stream opens; a failure shows up as the stream's error below.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            Log.e(TAG, "Error: " + e.getMessage());
            callbacks.onCameraError(ERROR_IMAGE_WRITE_FAILED);
            return;
        }
        // Reported only after try-with-resources has closed the file.
        callbacks.onImageCapture(file);
    }
}
