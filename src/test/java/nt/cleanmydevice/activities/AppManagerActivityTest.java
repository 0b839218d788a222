package nt.cleanmydevice.activities;

import static nt.cleanmydevice.database.DatabaseTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nt.cleanmydevice.R;

/**
 * Every row is read from the laid-out children, and a RecyclerView lays out only the rows that
 * fit. The tall screen lets all seven rows be laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class AppManagerActivityTest {
    @Rule
    public TemporaryFolder apks = new TemporaryFolder();

    /** Installs an app whose apk holds the given number of bytes. */
    private void install(String packageName, String label, int flags, int size) throws IOException {
        PackageInfo packageInfo = CleanActivityTest.app(packageName, label);
        packageInfo.applicationInfo.flags = flags;
        // The apk holds size zero bytes, so the app's occupied size is exactly size.
        packageInfo.applicationInfo.publicSourceDir = CleanActivityTest.write(apks.newFile(), size).getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageInfo);
    }

    /** The names shown in the list, headers included, top to bottom. */
    private static List<String> rows(RecyclerView rcvApps) {
        // Pending adapter updates run before the children are read.
        ShadowLooper.idleMainLooper();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rcvApps.getChildCount(); i++) {
            names.add(((TextView) rcvApps.getChildAt(i).findViewById(R.id.lbl_name)).getText().toString());
        }
        return names;
    }

    private static void delete(RecyclerView rcvApps, String name) {
        // The row is found by its label, since the child order matches rows().
        rcvApps.getChildAt(rows(rcvApps).indexOf(name)).findViewById(R.id.btn_delete).performClick();
    }

    private static String users(Activity activity, int count, long size) {
        return "Installed: " + count + " apps - Occupied:" + Formatter.formatShortFileSize(activity, size);
    }

    @Test
    public void listsUserAndSystemAppsAndUninstallsOne() throws Exception {
        install("com.example.mail", "Mail", 0, 3000);
        install("com.example.chat", "Chat", 0, 2000);
        install("nt.applocker.master", "App Locker", 0, 1000);
        install("com.android.settings", "Settings", ApplicationInfo.FLAG_SYSTEM, 5000);
        Application application = RuntimeEnvironment.getApplication();
        // This app is listed among the user apps too, so its apk size is read rather than fixed.
        // The header counts 4 apps: ownSize + 3000 + 2000 + 1000.
        long ownSize = new File(application.getApplicationInfo().publicSourceDir).length();
        AppManagerActivity activity = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        await(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        RecyclerView rcvApps = activity.findViewById(R.id.rcv_apps);
        assertEquals(Arrays.asList(users(activity, 4, ownSize + 6000), "Clean My Device", "Mail", "Chat", "App Locker",
                "System: 1 apps - Occupied: " + Formatter.formatShortFileSize(activity, 5000), "Settings"), rows(rcvApps));
        // Child 6 is Settings, a system app, which offers no delete button.
        assertEquals(View.GONE, rcvApps.getChildAt(6).findViewById(R.id.btn_delete).getVisibility());

        // The app itself and the app locker are never offered for uninstall.
        ShadowActivity shadowActivity = shadowOf(activity);
        for (String protectedApp : new String[]{"Clean My Device", "App Locker"}) {
            delete(rcvApps, protectedApp);
            assertEquals("This app protect your privacy.", ShadowToast.getTextOfLatestToast());
            assertNull(shadowActivity.getNextStartedActivityForResult());
        }

        // A cancelled uninstall leaves the list as it was.
        delete(rcvApps, "Chat");
        ShadowActivity.IntentForResult uninstall = shadowActivity.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_DELETE, uninstall.intent.getAction());
        assertEquals("package:com.example.chat", uninstall.intent.getDataString());
        shadowActivity.receiveResult(uninstall.intent, Activity.RESULT_CANCELED, null);
        // Seven rows means two headers and five apps, as before the cancel.
        assertEquals(7, rows(rcvApps).size());

        delete(rcvApps, "Mail");
        uninstall = shadowActivity.getNextStartedActivityForResult();
        // The package is removed before the OK result, so the reload no longer finds Mail. The
        // header then shows 3 apps and ownSize + 2000 + 1000.
        shadowOf(application.getPackageManager()).deletePackage("com.example.mail");
        shadowActivity.receiveResult(uninstall.intent, Activity.RESULT_OK, null);
        List<String> rows = rows(rcvApps);
        assertEquals(users(activity, 3, ownSize + 3000), rows.get(0));
        assertEquals(Arrays.asList("Clean My Device", "Chat", "App Locker"), rows.subList(1, 4));
    }
}
