package nt.cleanmydevice.hiddenCameraHelper;

import android.content.Context;

/**
 * Which camera a hidden capture uses and how its picture is saved, built through getBuilder.
 */
public class CameraConfig {
    private Context context;
    private int facing;
    private int imageRotation;
    private int resolution;
    private int imageFormat;
    private int focus;

    /**
     * Stores the context on this config; the setters write straight into it.
     */
    public Builder getBuilder(Context context) {
        this.context = context;
        return new Builder();
    }

    Context getContext() {
        return context;
    }

    int getFacing() {
        return facing;
    }

    int getImageRotation() {
        return imageRotation;
    }

    /**
     * Inner, not static, so each setter fills the fields of the config that made it.
     */
    public class Builder {

        public Builder setCameraFacing(int cameraFacing) {
            facing = cameraFacing;
            return this;
        }

        public Builder setImageRotation(int rotation) {
            imageRotation = rotation;
            return this;
        }

        public Builder setCameraResolution(int cameraResolution) {
            resolution = cameraResolution;
            return this;
        }

        public Builder setImageFormat(int format) {
            imageFormat = format;
            return this;
        }

        public Builder setCameraFocus(int cameraFocus) {
            focus = cameraFocus;
            return this;
        }

        /**
         * Returns the same object the builder wrote to, not a copy.
         */
        public CameraConfig build() {
            return CameraConfig.this;
        }
    }
}
