package nt.cleanmydevice.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

import nt.cleanmydevice.R;
import nt.cleanmydevice.database.AppLockManager;
import nt.cleanmydevice.models.IntruderImage;

@RunWith(RobolectricTestRunner.class)
public class AppLockActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowPackageManager packageManager = shadowOf(context.getPackageManager());

    /**
     * The activity is registered under the package so the resolve info carries the package name;
     * the label is what the list shows.
     */
    private ResolveInfo addActivity(String packageName, String label, Intent intent) {
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.nonLocalizedLabel = label;
        resolveInfo.activityInfo = packageManager.addActivityIfNotPresent(new ComponentName(packageName, "Main"));
        packageManager.addResolveInfoForIntent(intent, resolveInfo);
        return resolveInfo;
    }

    /** The names on the list's rows ("Function" for the function row), once the list has loaded. */
    private static List<String> rows(AppLockActivity activity, int count) throws InterruptedException {
        RecyclerView rcv = activity.findViewById(R.id.rcv_apps);
        // Polls until the row count matches, for at most 200 tries of 10 ms (about 2 s), running
        // main-looper tasks in between. If the count never matches, it returns whatever rows exist
        // so the assertion shows them.
        for (int i = 0; i < 200 && rcv.getChildCount() != count; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rcv.getChildCount(); i++) {
            TextView name = rcv.getChildAt(i).findViewById(R.id.lbl_name);
            // Rows without lbl_name are taken to be the function row.
            names.add(name == null ? "Function" : name.getText().toString());
        }
        return names;
    }

    private AppLockActivity loaded() throws InterruptedException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        addActivity("com.example.chat", "Chat", launcher);
        addActivity("com.example.mail", "Mail", launcher);
        AppLockActivity activity = Robolectric.buildActivity(AppLockActivity.class).setup().get();
        // The header rows come before the apps, and the apps are in label order.
        assertEquals(List.of("Advanced", "Function", "All apps", "Chat", "Mail"), rows(activity, 5));
        return activity;
    }

    private static View row(AppLockActivity activity, int position, int id) {
        // getChildAt counts only laid-out rows, so positions match the list only while it is
        // unscrolled.
        return activity.<RecyclerView>findViewById(R.id.rcv_apps).getChildAt(position).findViewById(id);
    }

    private static String startedClass(AppLockActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static SearchView findSearchView(View view) {
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SearchView found = findSearchView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void listsAppsUnderHeadersLocksTickedOnesAndSearches() throws InterruptedException {
        AppLockActivity activity = loaded();
        // Ticking the checkbox locks Mail; clicking the row then toggles the lock off and unticks
        // the box.
        row(activity, 4, R.id.chk_lock).performClick();
        assertTrue(AppLockManager.getInstance().isLocking("com.example.mail", false));
        row(activity, 4, R.id.rel_app).performClick();
        assertFalse(AppLockManager.getInstance().isLocking("com.example.mail", false));
        assertFalse(((CheckBox) row(activity, 4, R.id.chk_lock)).isChecked());

        // The search icon in the action bar opens the search field.
        activity.findViewById(R.id.mn_search).performClick();
        // "MA" finds "Mail", so matching ignores case. The header rows stay in the list.
        findSearchView(activity.getWindow().getDecorView()).setQuery("MA", false);
        assertEquals(List.of("Advanced", "Function", "All apps", "Mail"), rows(activity, 4));
    }

    @Test
    public void functionRowsShowUnseenIntrudersAndOpenTheirScreens() throws InterruptedException {
        // 100 unseen intruder photos must show as "99+", so counts above 99 are capped.
        for (int i = 0; i < 100; i++) {
            new IntruderImage().save();
        }
        AppLockActivity activity = loaded();
        TextView badge = (TextView) row(activity, 1, R.id.lbl_intruder_alert);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("99+", badge.getText().toString());

        row(activity, 1, R.id.rel_intruder).performClick();
        assertEquals("nt.cleanmydevice.activities.IntruderActivity", startedClass(activity));
        // After the intruder screen is opened, the photos count as seen and the badge goes away.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, row(activity, 1, R.id.lbl_intruder_alert).getVisibility());
        row(activity, 1, R.id.rel_disguise_lock).performClick();
        // Disguise lock opens AppManagerActivity; photo vault opens SettingActivity.
        assertEquals(AppManagerActivity.class.getName(), startedClass(activity));
        row(activity, 1, R.id.rel_photo_vault).performClick();
        assertEquals(SettingActivity.class.getName(), startedClass(activity));
    }

    @Test
    public void permissionDialogShowsOnlyWithoutUsageAccess() {
        // Registers a handler for the usage-access action so there is a settings screen to send
        // the user to.
        addActivity("com.android.settings", "Settings", new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        String op = AppOpsManager.OPSTR_GET_USAGE_STATS;
        // MODE_IGNORED denies usage-stats access, so the dialog must show.
        shadowOf(appOps).setMode(op, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_IGNORED);

        AppLockActivity activity = Robolectric.buildActivity(AppLockActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Allow opens the usage-access settings screen.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Clears the first activity's dialog so the null check below only sees dialogs from the
        // second launch.
        ShadowAlertDialog.reset();
        shadowOf(appOps).setMode(op, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // With usage access allowed and overlay drawing granted, no dialog may appear.
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildActivity(AppLockActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
