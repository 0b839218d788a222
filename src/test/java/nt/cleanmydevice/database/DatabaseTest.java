package nt.cleanmydevice.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.function.BooleanSupplier;

import nt.cleanmydevice.models.AppLock;
import nt.cleanmydevice.models.IntruderImage;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /** Waits for an asynchronous update: its callback is posted to the main looper. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 10 ms, about 2 s; each round runs what has been posted to the main
        // looper so far.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Checked once more, so a condition that is never met fails here.
        assertTrue(done.getAsBoolean());
    }

    private static AppLock app(String packageName) {
        AppLock appLock = new AppLock();
        appLock.setAppName(packageName);
        appLock.setPackageName(packageName);
        // Locked, so deleteOrSave stores a row; for an unlocked one it deletes the row instead.
        appLock.setLocked(true);
        return appLock;
    }

    @Test
    public void lockingSavesARowAndUnlockingRemovesIt() {
        AppLockManager manager = AppLockManager.getInstance();
        AppLock appLock = app("com.example.mail");
        manager.deleteOrSave(appLock);
        manager.deleteOrSave(app("com.example.chat"));

        // The second argument decides whether a temporary unlock counts; a fresh row is locking
        // either way.
        assertTrue(manager.isLocking("com.example.mail", false));
        assertTrue(manager.isLocking("com.example.mail", true));
        assertFalse(manager.isLocking("com.example.other", false));
        assertEquals(2, manager.getAllAppLock().size());

        appLock.setLocked(false);
        manager.deleteOrSave(appLock);
        assertFalse(manager.isLocking("com.example.mail", false));
        assertEquals(1, manager.getAllAppLock().size());
    }

    @Test
    public void temporaryUnlockIsClearedByReset() throws InterruptedException {
        AppLockManager manager = AppLockManager.getInstance();
        manager.deleteOrSave(app("com.example.mail"));
        manager.deleteOrSave(app("com.example.chat"));

        // Asynchronous and for this package only: with true the app reads as unlocked, with false
        // it still reads as locked.
        manager.updateUnlockTemp("com.example.mail");
        await(() -> !manager.isLocking("com.example.mail", true));
        assertTrue(manager.isLocking("com.example.mail", false));
        assertTrue(manager.isLocking("com.example.chat", true));

        manager.resetAppLockTemp();
        await(() -> manager.isLocking("com.example.mail", true));
    }

    private static IntruderImage image(String path) {
        IntruderImage image = new IntruderImage();
        image.setPackageName("com.example.mail");
        image.setPathImage(path);
        image.setSeen(false);
        image.save();
        return image;
    }

    @Test
    public void intruderImagesAreCountedListedAndFound() throws InterruptedException {
        // No context is passed; the queries below run without one.
        IntruderImageManager manager = new IntruderImageManager(null);
        image("/a.jpg");
        IntruderImage second = image("/b.jpg");
        image("/c.jpg");

        assertEquals(3, manager.getTotalUnseen());
        List<IntruderImage> all = manager.getAllIntruderImages();
        // Listed newest first (c, b, a); an unknown id gives null.
        assertEquals("/c.jpg", all.get(0).getPathImage());
        assertEquals("/a.jpg", all.get(2).getPathImage());
        assertEquals("/b.jpg", manager.getIntruderById(second.getId()).getPathImage());
        assertNull(manager.getIntruderById(99));

        manager.updateSeenAll();
        await(() -> manager.getTotalUnseen() == 0);
    }
}
