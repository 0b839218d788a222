package nt.cleanmydevice.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.text.BidiFormatter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nt.cleanmydevice.R;
import nt.cleanmydevice.adapters.AppInfoAdapter;
import nt.cleanmydevice.base.BaseActivity;
import nt.cleanmydevice.models.AppInfo;
import nt.cleanmydevice.utils.ConfirmUtil;
import nt.cleanmydevice.utils.SpUtil;
import nt.cleanmydevice.widget.HeaderItemDecoration;
import nt.cleanmydevice.widget.RotateLoading;
import nt.cleanmydevice.widget.Utils;

/**
 * Lists installed apps as a user section and a system section, each with a summary header row, and
 * handles uninstall requests.
 */
public class AppManagerActivity extends BaseActivity implements AppInfoAdapter.DeleteCallback {

    private static final int REQUEST_DELETE_APP = 19;
    /**
     * GET_UNINSTALLED_PACKAGES also returns packages that are not fully installed. getApkSize
     * returns 0 for those it cannot resolve.
     */
    private static final int FLAGS = PackageManager.GET_META_DATA | PackageManager.GET_SHARED_LIBRARY_FILES
            | PackageManager.GET_UNINSTALLED_PACKAGES;

    private Activity activity;
    private PackageManager packageManager;

    private View progressBar;
    private RotateLoading rotateLoading;
    private RecyclerView rcvApps;
    private AppInfoAdapter appAdapter;
    private TextView progressBarText;

    @Override
    public String setTitle() {
        return "App Manager";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_app_manager;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        rcvApps = findViewById(R.id.rcv_apps);

        rotateLoading = findViewById(R.id.rotate_loading);
        rotateLoading.start();

        progressBar = findViewById(R.id.progressBar);
        progressBarText = findViewById(R.id.progressBarText);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void initData() {
        activity = this;
        packageManager = getPackageManager();

        appAdapter = new AppInfoAdapter(activity, new ArrayList<>());
        appAdapter.setDeleteCallback(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rcvApps.setHasFixedSize(true);
        rcvApps.setLayoutManager(layoutManager);
        rcvApps.setAdapter(appAdapter);

        // Keeps section header rows pinned while the list scrolls.
        rcvApps.addItemDecoration(new HeaderItemDecoration(100, rcvApps, appAdapter));

        new LoadAppAsync().execute();
    }

    @Override
    protected void initAction() {

    }

    //================================================================================
    // Begin async load app on device
    //================================================================================
    private class LoadAppAsync extends AsyncTask<Void, Integer, List<AppInfo>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressBar(true);
            progressBarText.setText("Scanning...");
        }

        @Override
        protected List<AppInfo> doInBackground(Void... params) {

            // Every app is loaded, not only launchable ones. Label, icon and size are read for
            // each, so this can be slow, and progress is reported per app.
            List<ApplicationInfo> packages = packageManager.getInstalledApplications(FLAGS);
            // Reports 0 of n first, so the text shows the total before the first app is processed.
            publishProgress(0, packages.size());

            List<AppInfo> appInfos = new ArrayList<>();

            // add header # user
            AppInfo appUserInfo = new AppInfo();
            appUserInfo.setHeader(true);
            // Placeholder user header at index 0. Its text is filled in after the loop, once the
            // counts are known.
            appInfos.add(appUserInfo);

            // get size user & system
            long totalSizeUsers = 0;
            long totalSizeSystems = 0;

            List<AppInfo> appSystemList = new ArrayList<>();

            int step = 0;
            for (ApplicationInfo packageInfo : packages) {
                // get info
                String packageName = packageInfo.packageName;
                String appName = packageInfo.loadLabel(packageManager).toString();
                long size = getApkSize(packageName);
                Drawable appIcon = packageInfo.loadIcon(packageManager);
                int flags = packageInfo.flags;

                AppInfo appInfo = new AppInfo();
                appInfo.setAppName(appName);
                appInfo.setSizeApk(size);
                appInfo.setAppIcon(appIcon);
                appInfo.setPackageName(packageName);

                // check có phải app system
                if ((flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    appInfo.setSystem(true);
                    appSystemList.add(appInfo);
                    totalSizeSystems += size;

                } else {
                    appInfos.add(appInfo);
                    totalSizeUsers += size;
                }

                step++;
                publishProgress(step, packages.size());
            }

            // setting size header users
            String str = "Installed: " + (appInfos.size() - 1) + " apps - Occupied:";
            str += BidiFormatter.getInstance().unicodeWrap(Formatter.formatShortFileSize(activity, totalSizeUsers));
            appInfos.get(0).setAppName(str);

            // add header system
            AppInfo appSystemInfo = new AppInfo();
            appSystemInfo.setHeader(true);
            str = "System: " + appSystemList.size() + " apps - Occupied: ";
            str += BidiFormatter.getInstance().unicodeWrap(Formatter.formatShortFileSize(activity, totalSizeSystems));
            appSystemInfo.setAppName(str);
            appInfos.add(appSystemInfo);

            // add app system list
            appInfos.addAll(appSystemList);

            return appInfos;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // The two values are filled into the scanning_m_of_n string, such as 12 and 40.
            progressBarText.setText(getString(R.string.scanning_m_of_n, values[0], values[1]));
        }

        @Override
        protected void onPostExecute(List<AppInfo> appInfos) {
            super.onPostExecute(appInfos);
            showProgressBar(false);
            if (appAdapter != null) {
                appAdapter.updateData(appInfos);
            }
        }
    }

    /**
     * Hiển thị progress bar
     */
    private void showProgressBar(boolean visible) {
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Returns only the size of the base APK file at publicSourceDir, not data or cache. Returns 0
     * if the package is not found.
     */
    private long getApkSize(String packageName) {
        long size = 0;
        try {
            size = new File(packageManager.getApplicationInfo(packageName, 0).publicSourceDir).length();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return size;
    }
    //================================================================================
    // End async load app on device
    //================================================================================

    //================================================================================
    // Begin process delete apps
    //================================================================================
    @Override
    public void deleteApp(String packageName) {
        // These two packages are refused with a toast instead of opening the uninstall screen.
        if (!packageName.equals("magic.easy.clean") && !packageName.equals("nt.applocker.master")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setAction(Intent.ACTION_DELETE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + packageName));
            // The result intent does not say which package was removed, so the name is saved first
            // and read back in onActivityResult.
            SpUtil.getInstance().putString("DELETE_PACKAGE_NAME", packageName);
            startActivityForResult(intent, REQUEST_DELETE_APP);
        } else {
            String message = "This app protect your privacy.";
            ConfirmUtil.toastMessage(activity, message);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_DELETE_APP) {
            String packageNameDelete = SpUtil.getInstance().getString("DELETE_PACKAGE_NAME", "");
            // If the user cancelled, the app is still present and the list is left unchanged.
            if (!Utils.isAppPresent(packageNameDelete, activity)) {
                // da _delete
                processRefreshData(packageNameDelete);
            }
        }
    }

    /**
     * Walks the user section only, stopping at the first system row. It removes the deleted app
     * and rebuilds the user header. For example, with user apps of 10, 20 and 30 MB, deleting the
     * 20 MB one gives "Installed: 2 apps" and 40 MB.
     */
    private void processRefreshData(String packageNamDelete) {
        if (appAdapter == null) {
            return;
        }
        int postion = -1;
        List<AppInfo> appsInfo = appAdapter.getAppsInfo();
        int userSize = 0;
        long totalSize = 0;
        int index = 0;

        for (AppInfo app : appsInfo) {
            // Header rows are skipped but still counted in index, so index matches the position in
            // the list.
            if (app.isSystem() || app.isHeader()) {
                if (app.isSystem()) {
                    break;
                }
                index++;
                continue;
            }
            if (app.getPackageName().equals(packageNamDelete)) {
                postion = index;
            } else {
                userSize++;
                totalSize += app.getSizeApk();
            }
            index++;
        }

        // Index 0 is always the user header, so a found app is at a position of 1 or more.
        if (postion > 0) {
            appsInfo.remove(postion);
        }
        String summary = "Installed: " + userSize + " apps - Occupied:";
        summary += BidiFormatter.getInstance().unicodeWrap(Formatter.formatShortFileSize(activity, totalSize));
        // Position 0 is the user section header built in LoadAppAsync.
        appsInfo.get(0).setAppName(summary);

        appAdapter.updateData(appsInfo);
    }

    //================================================================================
    // End process delete apps
    //================================================================================
}
