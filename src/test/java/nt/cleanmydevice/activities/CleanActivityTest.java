package nt.cleanmydevice.activities;

import static nt.cleanmydevice.database.DatabaseTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.TreeSet;

import nt.cleanmydevice.R;
import nt.cleanmydevice.adapters.JunkExpanderAdapter;
import nt.cleanmydevice.models.JunkInfo;
import nt.cleanmydevice.utils.SpUtil;

@RunWith(RobolectricTestRunner.class)
public class CleanActivityTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    /** Robolectric's own external storage lies in a folder named "external-cache", which is junk. */
    @Before
    public void useEmptyStorage() {
        // Without the grant the activity asks for the permission instead of scanning.
        ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Creates missing parent folders and fills the file with size zero bytes.
     * AppManagerActivityTest also uses this for apk files.
     */
    static File write(File file, int size) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    private static File file(String path, int size) throws IOException {
        return write(new File(Environment.getExternalStorageDirectory(), path), size);
    }

    /** A package with the given label. */
    static PackageInfo app(String packageName, String label) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        return packageInfo;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static CleanActivity scan() throws InterruptedException {
        CleanActivity activity = Robolectric.buildActivity(CleanActivity.class).setup().get();
        // The scan is done once its progress bar is gone.
        await(() -> activity.findViewById(R.id.prb_scanning).getVisibility() == View.GONE);
        return activity;
    }

    /** The group's entries as sorted "name=size" pairs. */
    private static String entries(JunkExpanderAdapter adapter, int group) {
        TreeSet<String> entries = new TreeSet<>();
        for (JunkInfo junkInfo : adapter.getGroup(group).getChildren()) {
            entries.add(junkInfo.getName() + "=" + junkInfo.getSize());
        }
        return entries.toString();
    }

    @Test
    public void sortsJunkIntoGroupsAndDeletesTheSelected() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        ShadowPackageManager packageManager = shadowOf(application.getPackageManager());
        // The installed game has a launcher activity, and its Android/data folder is listed under
        // its label "Game".
        packageManager.installPackage(app("com.example.game", "Game"));
        ComponentName main = new ComponentName("com.example.game", "com.example.game.Main");
        packageManager.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(main, launcher);
        File tmp = file("Download/a.tmp", 100);
        File cache = file("Android/media/cache/b.dat", 200);
        File thumbnail = file("DCIM/.thumbnails/c.jpg", 300);
        File apk = file("Download/old.apk", 400);
        // The archive info gives this apk the label "Old Game". An apk without one is listed under
        // its file name.
        packageManager.setPackageArchiveInfo(apk.getPath(), app("com.example.old", "Old Game"));
        File gameLog = file("Android/data/com.example.game/files/d.log", 500);
        // The song is not junk: it is neither listed, counted nor deleted.
        File song = file("Music/song.mp3", 600);

        CleanActivity activity = scan();
        ExpandableListView elvJunk = activity.findViewById(R.id.elv_junk);
        JunkExpanderAdapter adapter = (JunkExpanderAdapter) elvJunk.getExpandableListAdapter();
        assertEquals("[Game=500]", entries(adapter, 0));
        assertEquals("[Cache=200, Temporary=100]", entries(adapter, 1));
        assertEquals("[Old Game=400]", entries(adapter, 2));
        assertEquals("[Thumbnails=300]", entries(adapter, 3));
        // 100 + 200 + 300 + 400 + 500 = 1500 bytes, shown as "1.50 kB".
        assertEquals("1.50 kB", text(activity, R.id.lbl_total_junk));
        assertEquals("CLEAN 1.50 kB", text(activity, R.id.btn_clean));

        // Clearing the cache entry leaves it out of the total; tapping it lists its paths.
        int cacheRow = adapter.getChild(1, 0).getName().equals("Cache") ? 0 : 1;
        View row = adapter.getChildView(1, cacheRow, false, null, elvJunk);
        row.findViewById(R.id.chk_select).performClick();
        // Unchecking Cache takes 200 off: 1500 - 200 = 1300 bytes.
        assertEquals("CLEAN 1.30 kB", text(activity, R.id.btn_clean));
        row.performClick();
        // Tapping the row opens a dialog whose first item is the cache file's path.
        assertEquals(cache.getPath(), ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0));

        activity.findViewById(R.id.btn_clean).performClick();
        await(() -> text(activity, R.id.lbl_total_cleaning).startsWith("Cleaned"));
        assertEquals("Cleaned 1.30 kB", text(activity, R.id.lbl_total_cleaning));
        assertEquals(View.GONE, activity.findViewById(R.id.rel_scanning).getVisibility());
        for (File deleted : new File[]{tmp, thumbnail, apk, gameLog}) {
            assertFalse(deleted.getPath(), deleted.exists());
        }
        assertTrue(cache.exists() && song.exists());
        // Only the 1300 bytes actually cleaned are stored.
        assertEquals(1300, SpUtil.getInstance().getLong("TOTAL_JUNK_CLEAN", 0));

        activity.findViewById(R.id.btn_done).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anApkThatCannotBeReadIsListedUnderItsFileName() throws Exception {
        file("Download/broken.apk", 700);
        CleanActivity activity = scan();
        ExpandableListView elvJunk = activity.findViewById(R.id.elv_junk);
        assertEquals("[broken.apk=700]", entries((JunkExpanderAdapter) elvJunk.getExpandableListAdapter(), 2));
    }

    @Test
    public void emptyStorageOffersBack() throws Exception {
        CleanActivity activity = scan();
        assertEquals("No junk", text(activity, R.id.lbl_scan));
        assertEquals("Back", text(activity, R.id.btn_clean));
        activity.findViewById(R.id.btn_clean).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedPermissionClosesWithAToast() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CleanActivity activity = Robolectric.buildActivity(CleanActivity.class).setup().get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // The shadow only records the request, so the denial is delivered by hand with request
        // code 111.
        activity.onRequestPermissionsResult(111, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Storage permission denied", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
