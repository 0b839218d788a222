package nt.cleanmydevice.activities;

import static nt.cleanmydevice.activities.CleanActivityTest.text;
import static nt.cleanmydevice.database.DatabaseTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.usage.UsageStatsManager;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nt.cleanmydevice.R;
import nt.cleanmydevice.utils.SpUtil;
import nt.cleanmydevice.widget.Utils;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneBoostActivityTest.ShadowFreeingActivityManager.class)
public class PhoneBoostActivityTest {
    /**
     * MIB is bytes per mebibyte, and HOUR is milliseconds per hour.
     */
    private static final long MIB = 1024 * 1024;
    private static final long HOUR = 3600 * 1000;

    /** Killing a package's background processes frees the memory the test gave it. */
    @Implements(ActivityManager.class)
    public static class ShadowFreeingActivityManager extends ShadowActivityManager {
        /**
         * This map is static and never cleared here, so entries stay across tests. usage()
         * overwrites a package's entry.
         */
        static final Map<String, Long> FREED = new HashMap<>();

        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            getMemoryInfo(memoryInfo);
            // Packages without an entry free nothing.
            memoryInfo.availMem += FREED.getOrDefault(packageName, 0L);
            setMemoryInfo(memoryInfo);
        }
    }

    /** The app was used at the given time and frees the given memory when killed. */
    private static void usage(String packageName, long usedAt, long freed) {
        ShadowUsageStatsManager usageStats = shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsageStatsManager.class));
        usageStats.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(packageName).setFirstTimeStamp(usedAt - HOUR).setLastTimeStamp(usedAt).build());
        ShadowFreeingActivityManager.FREED.put(packageName, freed);
    }

    /** Runs a boost to "RAM Freed"; returns the freed totals it showed, in turn. */
    private static List<String> boost() throws InterruptedException {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // Each boost starts from 4096 MiB total and 1024 MiB available.
        memoryInfo.totalMem = 4096 * MIB;
        memoryInfo.availMem = 1024 * MIB;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryInfo(memoryInfo);
        // The activity is only created here, so the watcher is attached before start can change
        // the total.
        ActivityController<PhoneBoostActivity> controller = Robolectric.buildActivity(PhoneBoostActivity.class).create();
        List<String> totals = new ArrayList<>();
        ((TextView) controller.get().findViewById(R.id.lbl_total)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                totals.add(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        controller.start().postCreate(null).resume().visible();
        // The boost runs in steps, so polling continues until the label reads "RAM Freed".
        await(() -> text(controller.get(), R.id.lbl_scanning).equals("RAM Freed"));
        return totals;
    }

    @Test
    public void showsEachAppThatFreesMemoryThenRamFreed() throws Exception {
        long now = System.currentTimeMillis();
        usage("com.example.mail", now, 10 * MIB);
        usage("com.example.chat", now, 10 * MIB);
        usage("com.example.small", now, 5 * MIB);
        // The app used 48 hours ago, the 5 MiB app and this app itself add no shown total, despite
        // the memory they would free.
        usage("com.example.old", now - 48 * HOUR, 50 * MIB);
        usage(RuntimeEnvironment.getApplication().getPackageName(), now, 50 * MIB);

        // 10 MiB = 10485760 bytes gives "10.49 MB". Two such apps give 20971520 bytes, "20.97 MB".
        assertEquals(Arrays.asList("10.49 MB", "20.97 MB"), boost());
        String boosted = SpUtil.getInstance().getString("KEY_SAVED_TIME_BOOST", "");
        assertFalse(boosted.isEmpty());

        // A boost right after the last one shows "Optimized" and keeps the stored time.
        PhoneBoostActivity again = Robolectric.buildActivity(PhoneBoostActivity.class).setup().get();
        assertEquals("Optimized", text(again, R.id.lbl_scanning));
        assertEquals(boosted, SpUtil.getInstance().getString("KEY_SAVED_TIME_BOOST", ""));
    }

    @Test
    public void boostsAgainTwoMinutesAfterTheLastBoost() throws Exception {
        long now = System.currentTimeMillis();
        SpUtil.getInstance().putString("KEY_SAVED_TIME_BOOST",
                new SimpleDateFormat("yy/MM/dd HH:mm:ss").format(new Date(now - 3 * 60 * 1000)));
        usage("com.example.mail", now, 10 * MIB);
        assertEquals(Arrays.asList("10.49 MB"), boost());
    }

    @Test
    public void theRadiationLoopRunsOnlyInAWindowAndAFlatViewIsLaidOut() {
        SpUtil.getInstance().putString("KEY_SAVED_TIME_BOOST", Utils.getCurrentDate("yy/MM/dd HH:mm:ss"));
        PhoneBoostActivity activity = Robolectric.buildActivity(PhoneBoostActivity.class).setup().get();
        assertEquals("Optimized", text(activity, R.id.lbl_scanning));
        View radiation = activity.findViewById(R.id.radiation_view);
        ViewGroup frame = (ViewGroup) radiation.getParent();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The loop keeps posting work while the view is attached. After removal nothing is
        // scheduled.
        looper.idleFor(Duration.ofSeconds(1));
        frame.removeView(radiation);
        looper.idleFor(Duration.ofSeconds(1));
        assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());

        // A zero-size view still starts the loop once it is attached.
        radiation.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
        frame.addView(radiation);
        looper.idleFor(Duration.ofSeconds(1));
        assertNotEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
    }
}
