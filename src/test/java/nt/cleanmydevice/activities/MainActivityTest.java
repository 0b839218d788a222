package nt.cleanmydevice.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nt.cleanmydevice.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void entriesOpenTheirScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActionBar actionBar = activity.getActionBar();
        assertEquals("Clean My Device", actionBar.getTitle());
        // The home screen shows no up arrow.
        assertEquals(0, actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        // Entries and screens pair by index; both arrays must keep the same order.
        int[] entries = {R.id.btn_phone_boost, R.id.btn_phone_clean, R.id.btn_app_manager};
        Class<?>[] screens = {PhoneBoostActivity.class, CleanActivity.class, AppManagerActivity.class};
        for (int i = 0; i < entries.length; i++) {
            activity.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
