package nt.cleanmydevice.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nt.cleanmydevice.R;
import nt.cleanmydevice.adapters.AppLockAdapter;
import nt.cleanmydevice.base.BaseActivity;
import nt.cleanmydevice.database.AppLockManager;
import nt.cleanmydevice.database.IntruderImageManager;
import nt.cleanmydevice.models.AppLock;
import nt.cleanmydevice.utils.ConfirmUtil;
import nt.cleanmydevice.utils.LockUtil;
import nt.cleanmydevice.widget.RotateLoading;

/**
 * Lists the launchable apps below two fixed header rows and a "Function" row. It also asks for
 * usage-access and overlay permissions before the lock can work.
 */
public class AppLockActivity extends BaseActivity implements AppLockAdapter.FunctionAdvance {

    private static final String TAG = AppLockActivity.class.getName();

    /**
     * The two request codes let onActivityResult tell which settings screen returned.
     */
    private static final int RESULT_ACTION_MANAGE_OVERLAY_PERMISSION = 2;
    private static final int RESULT_ACTION_USAGE_ACCESS_SETTINGS = 11;

    private Activity activity;

    private RecyclerView rcvApps;
    private AppLockAdapter appAdapter;
    private PackageManager packageManager;

    private View progressBar;
    private RotateLoading rotateLoading;

    /**
     * Count of unseen intruder images. It is read once in initData and passed to the adapter with
     * the list.
     */
    private int totalUnseen;
    /**
     * Set once usage access is confirmed granted. After that, the overlay step opens settings
     * directly instead of showing a dialog first.
     */
    private boolean showedUsageDialog;

    @Override
    public String setTitle() {
        return "App Locker";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_app_lock;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        rotateLoading = findViewById(R.id.rotate_loading);
        rotateLoading.start();

        progressBar = findViewById(R.id.progressBar);
        rcvApps = findViewById(R.id.rcv_apps);
    }

    @Override
    protected void initData() {
        activity = this;
        totalUnseen = new IntruderImageManager(activity).getTotalUnseen();

        packageManager = activity.getPackageManager();
        appAdapter = new AppLockAdapter(activity, new ArrayList<>());
        appAdapter.setFunctionAdvance(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rcvApps.setHasFixedSize(true);
        rcvApps.setLayoutManager(layoutManager);
        rcvApps.setAdapter(appAdapter);

        // The task runs off the UI thread. checkPermissions below does not wait for it, so
        // permission dialogs can appear while the list is still loading.
        new LoadAppInfo().execute();

        checkPermissions();
    }

    //================================================================================
    // Lopp async get info các app đã cài trên máy
    //================================================================================
    private class LoadAppInfo extends AsyncTask<Void, Void, List<AppLock>> {

        /**
         * Builds the list in a fixed order: "Advanced" header, "Function" row, "All apps" header,
         * saved apps, then installed apps not yet saved. The adapter gets this order as is.
         */
        @Override
        protected List<AppLock> doInBackground(Void... params) {

            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            // Only apps with a MAIN/LAUNCHER activity are listed, so packages with no launcher
            // entry never appear.
            List<AppLock> appLockList = new ArrayList<>();

            // add Advance
            AppLock appLock = new AppLock();
            appLock.setHeader(true);
            appLock.setAppName("Advanced");
            appLockList.add(appLock);

            // add Function
            AppLock function = new AppLock();
            function.setAppName("Function");
            function.setFunction(true);
            appLockList.add(function);

            // add all apps
            AppLock allApps = new AppLock();
            allApps.setHeader(true);
            allApps.setAppName("All apps");
            appLockList.add(allApps);

            // get info app đã lưu trong db
            HashMap<String, AppLock> mapApp = new HashMap<>();
            AppLockManager appLockManager = AppLockManager.getInstance();
            List<AppLock> allAppLock = appLockManager.getAllAppLock();
            // Saved entries come first, so apps already in the database keep their stored state
            // ahead of newly found ones.
            for (AppLock appLock2 : allAppLock) {
                try {
                    // A saved package that is no longer installed throws NameNotFoundException.
                    // Its row is then deleted from the database and left out of the list.
                    Drawable icon = packageManager.getApplicationIcon(appLock2.getPackageName());
                    appLock2.setIconApp(icon);
                    appLockList.add(appLock2);
                    // Marks the package as already listed, so the launcher scan below does not add
                    // it a second time.
                    mapApp.put(appLock2.getPackageName(), appLock2);
                } catch (PackageManager.NameNotFoundException e) {
                    appLock2.delete();
                    Log.e(TAG, "Error: " + e.getMessage());
                }
            }

            // lấy danh sách app đang cài để hiển thị
            List<ResolveInfo> launchables = packageManager.queryIntentActivities(mainIntent, 0);
            for (ResolveInfo resolveInfo : launchables) {
                ActivityInfo activity = resolveInfo.activityInfo;
                // Skips packages already listed from the database and the package
                // "magic.easy.clean" itself.
                if (!mapApp.containsKey(activity.packageName) && !activity.packageName.equals("magic.easy.clean")) {
                    AppLock appLock2 = new AppLock();
                    // New rows get only a name, package and icon. Other fields keep the AppLock
                    // defaults.
                    String appName = resolveInfo.loadLabel(packageManager).toString();
                    Drawable icon = resolveInfo.loadIcon(packageManager);

                    appLock2.setAppName(appName);
                    appLock2.setPackageName(activity.packageName);
                    appLock2.setIconApp(icon);
                    appLockList.add(appLock2);
                }
            }
            return appLockList;
        }

        @Override
        protected void onPostExecute(List<AppLock> appLocks) {
            super.onPostExecute(appLocks);
            // onPostExecute runs on the UI thread, so the adapter can be updated here.
            setDataRecycerView(appLocks);
            // The loading view is faded out and then removed, so it no longer covers the list.
            if (progressBar != null) {
                progressBar.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    private void setDataRecycerView(List<AppLock> appLocks) {
        if (appAdapter != null) {
            appAdapter.updateData(appLocks, totalUnseen);
        }
    }

    //================================================================================
    // Begin manager permission
    //================================================================================
    public void checkPermissions() {
        // Usage access is checked first. The overlay permission is only checked once usage access
        // passes, so the user sees at most one request at a time.
        if (checkUsageAccess()) {
            checkPermissionScanDrawOverlays();
        }
    }

    private boolean checkPermissionScanDrawOverlays() {
        /*Android M or higher check*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // check
            if (!Settings.canDrawOverlays(this)) {
                // Before usage access is confirmed, a dialog explains the request. After it is
                // confirmed, the settings screen opens straight away.
                if (!showedUsageDialog) {
                    // chưa có quyền -> hiện dialog
                    ConfirmUtil.dialogActionPermission(this, (dialog, which) -> goToTurnOnDrawOverLays());
                } else {
                    goToTurnOnDrawOverLays();
                }

                // Returns false while the overlay permission is missing. Below Android M it always
                // returns true.
                return false;
            }
        }

        return true;
    }

    private void goToTurnOnDrawOverLays() {
        // The request code brings control back to onActivityResult, which checks the permissions
        // again.
        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName())), RESULT_ACTION_MANAGE_OVERLAY_PERMISSION);
        // The tooltip is shown on top of the settings screen that was just opened.
        String message = "Turn on the switch";
        ConfirmUtil.showTooltipEnable(this, message);
    }

    public boolean checkUsageAccess() {
        // With access already granted this returns true without any dialog.
        if (!LockUtil.isStatAccessPermissionSet(this)) {
            // The dialog only appears when LockUtil.isNoOption holds. Otherwise this returns true
            // even though access is missing.
            if (LockUtil.isNoOption(this)) {
                // chưa có quyền -> hiện dialog
                ConfirmUtil.dialogActionPermission(this, (dialog, which) -> goToTurnOnAccessPermission());
                return false;
            }
        }

        return true;
    }

    private void goToTurnOnAccessPermission() {
        // Below Lollipop there is no usage-access settings screen, so nothing is opened.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), RESULT_ACTION_USAGE_ACCESS_SETTINGS);
            String message = String.format("Find %s and turn on the switch", getString(R.string.app_name));
            ConfirmUtil.showTooltipEnable(AppLockActivity.this, message);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The flag is set only if access really was granted, not merely because settings returned.
        if (requestCode == RESULT_ACTION_USAGE_ACCESS_SETTINGS) {
            if (LockUtil.isStatAccessPermissionSet(this)) {
                showedUsageDialog = true;
            }
        }
        if (requestCode == RESULT_ACTION_MANAGE_OVERLAY_PERMISSION) {
            // Leaving the overlay screen without RESULT_OK clears the flag, so the next request
            // shows the dialog again.
            if (resultCode != RESULT_OK) {
                showedUsageDialog = false;
            }
        }

        // The check runs again after every result, so the requests repeat until both permissions
        // are granted.
        checkPermissions();
    }
    //================================================================================
    // End manager permission
    //================================================================================

    //================================================================================
    // Begin show menu & search app
    //================================================================================
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_app_locker, menu);

        SearchView searchView = (SearchView) menu.findItem(R.id.mn_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Filters on every keystroke. Returning false leaves the SearchView's default
                // handling in place.
                appAdapter.getFilter().filter(s);
                return false;
            }
        });

        return true;
    }
    //================================================================================
    // End show menu & search app
    //================================================================================

    @Override
    protected void initAction() {

    }

    @Override
    public void intruderCallback() {
        // Opening the intruder screen counts as seeing all images, so the badge is cleared before
        // the screen starts.
        totalUnseen = 0;
        if (appAdapter != null) {
            appAdapter.updateTotalSeen(totalUnseen);
            startActivity(new Intent(activity, IntruderActivity.class));
        }
    }

    @Override
    public void disguiseLockCallback() {
        startActivity(new Intent(activity, AppManagerActivity.class));
    }

    @Override
    public void photoVaultCallback() {
        startActivity(new Intent(activity, SettingActivity.class));
    }

    @Override
    public boolean hasBack() {
        return true;
    }
}
