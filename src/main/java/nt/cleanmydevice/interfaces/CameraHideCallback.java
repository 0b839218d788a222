package nt.cleanmydevice.interfaces;

/**
 * Asked by the lock dialog to photograph whoever keeps drawing wrong patterns.
 */
public interface CameraHideCallback {
    /**
     * AppCheckServices ignores calls while a capture is still running.
     */
    void takeCameraWhenError();
}
