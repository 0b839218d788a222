package nt.cleanmydevice.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import nt.cleanmydevice.R;
import nt.cleanmydevice.database.AppLockManager;
import nt.cleanmydevice.database.DatabaseTest;
import nt.cleanmydevice.database.IntruderImageManager;
import nt.cleanmydevice.models.IntruderImage;
import nt.cleanmydevice.services.AppCheckServicesTest;
import nt.cleanmydevice.widget.LockPatternView;

/**
 * The lock screen used without the overlay permission, and the intruder photos it takes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppCheckServicesTest.ShadowPhotoCamera.class)
public class IntruderCaptureTest {

    @Before
    public void setUp() {
        // Each test starts with the package locked behind the shared pattern.
        AppCheckServicesTest.lockedAppWithPattern();
    }

    private static ActivityController<UnlockActivity> unlock() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnlockActivity.class);
        // The screen unlocks the package named in this extra.
        intent.putExtra("KEY_PACKAGE_NAME_LOCK", AppCheckServicesTest.PACKAGE);
        return Robolectric.buildActivity(UnlockActivity.class, intent).setup();
    }

    @Test
    public void lockScreenShowsTheAppOverItsBlurredIconAndUnlocksIt() throws InterruptedException {
        UnlockActivity activity = unlock().get();
        assertEquals("Mail", ((TextView) activity.findViewById(R.id.unlock_text)).getText().toString());
        assertTrue(activity.findViewById(R.id.unlock_layout).getBackground() instanceof BitmapDrawable);

        AppCheckServicesTest.drawAndWait(activity.findViewById(R.id.unlock_lock_view), AppCheckServicesTest.RIGHT);
        assertTrue(activity.isFinishing());
        // The unlock is recorded off the main thread, so the state is polled until the package no
        // longer reports locking.
        DatabaseTest.await(() -> !AppLockManager.getInstance().isLocking(AppCheckServicesTest.PACKAGE, true));
    }

    @Test
    public void backGoesHome() {
        UnlockActivity activity = unlock().get();
        activity.onBackPressed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void secondMissTakesAPhotoThatTheIntruderScreenLists() throws InterruptedException {
        IntruderImageManager images = new IntruderImageManager(RuntimeEnvironment.getApplication());
        // Each round uses a fresh lock screen. Only its second wrong pattern takes a photo, so the
        // unseen count goes 0, 1, 1 and then 1, 2, 2.
        for (int round = 1; round <= 2; round++) {
            LockPatternView view = unlock().get().findViewById(R.id.unlock_lock_view);
            AppCheckServicesTest.drawAndWait(view, AppCheckServicesTest.WRONG);
            assertEquals(round - 1, images.getTotalUnseen());
            AppCheckServicesTest.drawAndWait(view, AppCheckServicesTest.WRONG);
            assertEquals(round, images.getTotalUnseen());
            AppCheckServicesTest.drawAndWait(view, AppCheckServicesTest.WRONG);
            assertEquals(round, images.getTotalUnseen());
        }
        List<IntruderImage> saved = images.getAllIntruderImages();
        RecyclerView appList = Robolectric.buildActivity(AppLockActivity.class).setup().get().findViewById(R.id.rcv_apps);
        DatabaseTest.await(() -> appList.getChildCount() > 1);
        // The row at position 1 shows a badge of 2 unseen photos.
        assertEquals("2", ((TextView) appList.getChildAt(1).findViewById(R.id.lbl_intruder_alert)).getText().toString());

        IntruderActivity intruders = Robolectric.buildActivity(IntruderActivity.class).setup().get();
        RecyclerView list = intruders.findViewById(R.id.rcv_intruder);
        // Without a measure and layout pass the list has no view holders to click.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getAdapter().getItemCount());
        // Opening the intruder screen marks the photos seen in the background.
        DatabaseTest.await(() -> images.getTotalUnseen() == 0);

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(intruders).getNextStartedActivity();
        // The list's first item is the first image the manager returns.
        assertEquals(saved.get(0).getId(), detail.getLongExtra("KEY_INTRUDER_ID", 0));
        IntruderDetailActivity shown = Robolectric.buildActivity(IntruderDetailActivity.class, detail).setup().get();
        assertEquals("Mail", ((TextView) shown.findViewById(R.id.lbl_name)).getText().toString());
        assertEquals(saved.get(0).getTime(), ((TextView) shown.findViewById(R.id.lbl_time)).getText().toString());
        ImageView photo = shown.findViewById(R.id.img_intruder);
        DatabaseTest.await(() -> {
            // The photo is set by posted work, so the looper is idled on every poll.
            ShadowLooper.idleMainLooper();
            return photo.getDrawable() != null;
        });
        assertNotNull(photo.getDrawable());
    }
}
