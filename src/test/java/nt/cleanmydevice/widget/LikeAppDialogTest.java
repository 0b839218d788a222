package nt.cleanmydevice.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import nt.cleanmydevice.R;
import nt.cleanmydevice.activities.MainActivity;
import nt.cleanmydevice.utils.SpUtil;

@RunWith(RobolectricTestRunner.class)
public class LikeAppDialogTest {
    /**
     * 86,400,000 ms, computed in int but within its range; 10 * DAY is computed in long.
     */
    private static final long DAY = 24 * 3600 * 1000;

    /** Opens the rating dialog from the home screen. */
    private static Activity rate(long cleaned, long installedAgo) {
        SpUtil.getInstance().putLong("TOTAL_JUNK_CLEAN", cleaned);
        // The install time is stored as text in this format, in the default time zone.
        SpUtil.getInstance().putString("DATE_TIME_INSTALL",
                new SimpleDateFormat("yy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis() - installedAgo)));
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btn_rate).performClick();
        return activity;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * n counts from 1.
     */
    private static ImageView star(Dialog dialog, int n) {
        int[] ids = {R.id.img_like_1, R.id.img_like_2, R.id.img_like_3, R.id.img_like_4, R.id.img_like_5};
        return dialog.findViewById(ids[n - 1]);
    }

    @Test
    public void showsTheTotalsAndFillsTheStarsUpToTheTappedOne() {
        // 5,000,000 bytes read as "5.00 MB", so 1 MB is 1,000,000 bytes here; an install 10.5 days
        // ago reads as 10 days.
        rate(5_000_000, 10 * DAY + DAY / 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("We've helped save space for 5.00 MB", text(dialog, R.id.lbl_info_junk));
        assertEquals("Your mobile has been optimized for 10 days", text(dialog, R.id.lbl_info_day));

        // Star 3 fills stars 1 to 3, leaves 4 and 5 empty, thanks the user and closes the dialog
        // within 300 ms.
        star(dialog, 3).performClick();
        for (int n = 1; n <= 5; n++) {
            int expected = n <= 3 ? R.drawable.ic_star_yellow : R.drawable.ic_star_border;
            assertEquals(expected, shadowOf(star(dialog, n).getDrawable()).getCreatedFromResId());
        }
        assertEquals("Thanks for rating", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theFifthStarOpensTheStoreListing() {
        // An install just now still reads as 1 day, in the singular.
        Activity activity = rate(0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Your mobile has been optimized for 1 day", text(dialog, R.id.lbl_info_day));
        // The fifth star, unlike the third, opens the store listing through a market URI.
        star(dialog, 5).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=magic.easy.clean", store.getDataString());
    }
}
