package nt.cleanmydevice.activities;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.text.BidiFormatter;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nt.cleanmydevice.R;
import nt.cleanmydevice.adapters.JunkExpanderAdapter;
import nt.cleanmydevice.admob.InterstitialUtils;
import nt.cleanmydevice.base.BaseActivity;
import nt.cleanmydevice.models.JunkGroup;
import nt.cleanmydevice.models.JunkInfo;
import nt.cleanmydevice.utils.AniUtils;
import nt.cleanmydevice.utils.ConfirmUtil;
import nt.cleanmydevice.utils.SpUtil;
import nt.cleanmydevice.widget.PowerSavingClearingView;

public class CleanActivity extends BaseActivity implements JunkExpanderAdapter.JunkCallback{
    private static final String TAG = CleanActivity.class.getName();
    private static final int REQUEST_CODE_WRITE_STORAGE = 111;
    private TextView lblTotalJunk, lblScan, lblScanning, lblProcessDeleting, lblTotalCleaning , lblDelete;
    private ExpandableListView elvJunk;
    private ProgressBar prbScanning;
    private RelativeLayout relScanning;
    private Button btnClean, btnDone;
    private LinearLayout lnlDeleting;
    private ArrayList<String> filters;
    private List<File> foundFiles;
    private long sizeJunkTotal;
    private int filesRemoved;
    private PackageManager packageManager;
    private Activity activity;
    private JunkExpanderAdapter junkExpanderAdapter;
    private HashMap<Integer, JunkGroup> mapJunkGroups;
    private ImageView imgAnimationClean, imgClean;
    private PowerSavingClearingView radiationView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_clean;
    }

    @Override
    public boolean hasBack() {
        return true;
    }

    @Override
    public String setTitle() {
        return "Phone Clean";
    }

    @Override
    protected void initViews(Bundle bundle) {
        lblTotalJunk = findViewById(R.id.lbl_total_junk);
        lblScan = findViewById(R.id.lbl_scan);
        lblScanning = findViewById(R.id.lbl_scanning);
        elvJunk = findViewById(R.id.elv_junk);
        prbScanning = findViewById(R.id.prb_scanning);
        relScanning = findViewById(R.id.rel_scanning);
        btnClean = findViewById(R.id.btn_clean);
        lnlDeleting = findViewById(R.id.lnl_deleting);
        lblTotalCleaning = findViewById(R.id.lbl_total_cleaning);
        lblProcessDeleting = findViewById(R.id.lbl_process_delete);
        btnDone = findViewById(R.id.btn_done);
        radiationView = findViewById(R.id.radiation_view);
        imgClean = findViewById(R.id.img_clean);
        imgAnimationClean = findViewById(R.id.img_animation_clean);
        lblDelete = findViewById(R.id.lbl_delete);
    }

    @Override
    protected void initData() {
        packageManager = getPackageManager();
        activity = this;
        foundFiles = new ArrayList();
        filters = new ArrayList();
        filters.add(".tmp");
        filters.add(".log");
        filters.add("logs");
        filters.add("Logs");
        filters.add("supersonicads");
        filters.add("Cache");
        filters.add("cache");
        filters.add("analytics");
        filters.add("Analytics");
        filters.add(".exo");
        filters.add("thumbnails");
        filters.add("mobvista");
        filters.add("UnityAdsVideoCache");
        filters.add("albumthumbs");
        filters.add(".apk");
        filters.add("thumbs");

        iniExpanderList();

        if (checkPermissionStorage()) {
            new LoadPhoneJunk().execute();
        }
    }

    /**
     * If permission is missing this asks for it and returns false. The scan then starts from
     * onRequestPermissionsResult instead.
     */
    private boolean checkPermissionStorage() {
        boolean granted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (granted) {
            return true;
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_WRITE_STORAGE);
            return false;
        }
    }

    /**
     * The group type is both the map key and the index used after scanning: 0 app, 1 residual, 2
     * apk, 3 ad. Changing a type here without changing those lookups leaves a group null.
     */
    private void iniExpanderList() {
        mapJunkGroups = new HashMap<>();
        JunkGroup junkGroupApp = new JunkGroup();
        junkGroupApp.setName("App Junk");
        junkGroupApp.setType(0);
        junkGroupApp.setChildren(new ArrayList<>());
        mapJunkGroups.put(junkGroupApp.getType(), junkGroupApp);
        JunkGroup junkGroupResidualJunk = new JunkGroup();
        junkGroupResidualJunk.setName("Residual Junk");
        junkGroupResidualJunk.setType(1);
        junkGroupResidualJunk.setChildren(new ArrayList<>());
        mapJunkGroups.put(junkGroupResidualJunk.getType(), junkGroupResidualJunk);
        JunkGroup junkGroupRubbishApk = new JunkGroup();
        junkGroupRubbishApk.setName("Obsolete Apk Files");
        junkGroupRubbishApk.setType(2);
        junkGroupRubbishApk.setChildren(new ArrayList<>());
        mapJunkGroups.put(junkGroupRubbishApk.getType(), junkGroupRubbishApk);
        JunkGroup junkGroupAd = new JunkGroup();
        junkGroupAd.setName("Ad Junk");
        junkGroupAd.setType(3);
        junkGroupAd.setChildren(new ArrayList<>());
        mapJunkGroups.put(junkGroupAd.getType(), junkGroupAd);

        junkExpanderAdapter = new JunkExpanderAdapter(this, mapJunkGroups);
        junkExpanderAdapter.setJunkCallback(this);
        elvJunk.setAdapter(junkExpanderAdapter);
    }

    @Override
    protected void initAction() {
        btnClean.setOnClickListener(v -> cleanAllJunkSelected());

        btnDone.setOnClickListener(v -> callAdsFull());
    }

    /**
     * Finishing is passed as the ad callback, so the screen closes only once the interstitial flow
     * calls back.
     */
    private void callAdsFull() {
        InterstitialUtils.getSharedInstance().showInterstitialAd(CleanActivity.this::finish);
    }

    /**
     * A file counts as junk if its absolute path contains any filter string, or its path contains
     * ".face". Matching is plain substring and case-sensitive, which is why "Cache" and "cache"
     * are both listed.
     */
    private synchronized boolean filter(File file) {
        for (String filter : filters) {
            if (file.getAbsolutePath().contains(filter) || file.getPath().contains(".face"))
                return true;
            // This check depends only on the file, not on the current filter, so it gives the same
            // answer on every pass of the loop.
            if (file.isDirectory() && isDirectoryEmpty(file))
                return true;
        }
        return false;
    }

    private synchronized boolean isDirectoryEmpty(File file) {
        return file.listFiles().length == 0;
    }

    /**
     * Recursion goes depth-first through the whole tree below parentDir and returns only regular
     * files, never directories.
     */
    private synchronized List<File> getListFiles(File parentDir) {
        ArrayList<File> inFiles = new ArrayList();
        File[] files = parentDir.listFiles();
        // unreadable directories return null
        if (files == null) {
            return inFiles;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                inFiles.addAll(getListFiles(file));

            } else {
                // skip files belonging to this app or the app locker
                if (!file.getPath().contains(getPackageName()) && !file.getPath().contains("nt.applocker.master"))
                    inFiles.add(file);
            }
        }
        return inFiles;
    }

    /**
     * Collects the paths of every selected entry into one list. A path shared by two selected
     * entries is listed twice.
     */
    private void cleanAllJunkSelected() {
        List<JunkInfo> junkInfos = junkExpanderAdapter.getAllJunk();
        List<String> pathTemp = new ArrayList<>();
        for (JunkInfo junkInfo : junkInfos) {
            if (junkInfo.isSelected()) {
                pathTemp.addAll(junkInfo.getPaths());
            }
        }
        new DeleteJunkTask().execute(pathTemp);
    }

    /**
     * Called by the adapter with the selected byte count. A zero or negative count disables the
     * button so an empty list is never sent for deletion.
     */
    @Override
    public void totalSelected(long total) {
        if (total > 0) {
            String formatTotal = BidiFormatter.getInstance().unicodeWrap(Formatter.formatFileSize(activity, total));
            btnClean.setText(String.format("CLEAN %s", formatTotal));
            btnClean.setEnabled(true);
        } else {
            btnClean.setEnabled(false);
            btnClean.setText("CLEAN");

        }
    }

    @Override
    public void detailsJunk(JunkInfo junkInfo) {
        // Nothing is shown when there are no paths, since the list adapter needs a list.
        if (junkInfo == null || junkInfo.getPaths() == null) return;
        ArrayAdapter arrayAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, junkInfo.getPaths());
        ConfirmUtil.showDetailsJunk(CleanActivity.this, junkInfo, arrayAdapter);
    }

    private class LoadPhoneJunk extends AsyncTask<Void, String, List<JunkInfo>> {

        @Override
        protected List<JunkInfo> doInBackground(Void[] params) {
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> list = packageManager.queryIntentActivities(mainIntent, 0);
            HashMap<String, JunkInfo> hashMapAppJunk = new HashMap<>();
            HashMap<String, JunkInfo> hashMapJunkThumbnails = new HashMap<>();
            HashMap<String, JunkInfo> hashMapResidualJunk = new HashMap<>();
            List<JunkInfo> listApkJunk = new ArrayList<>();
            long sizeApkJunk = 0;

            byte i = 0;
            // The loop body runs once: if nothing was removed it breaks, and otherwise the counter
            // reaches 1 and it breaks, so filesRemoved is never reset here.
            while (i < 1) {
                String path = Environment.getExternalStorageDirectory().toString();
                path += "/";
                foundFiles = getListFiles(new File(path));

                // Every file found sends a progress update, junk or not, so the scanning label
                // walks through all files while the total changes only on matches.
                for (File file : foundFiles) {
                    if (filter(file)) {
                        boolean foundNotExist = true;
                        // The first launcher package whose name appears anywhere in the path
                        // claims the file. It then goes to App Junk and skips the other groups.
                        for (ResolveInfo info : list) {
                            String packageName = info.activityInfo.packageName;
                            if (file.getPath().contains(packageName)) {
                                foundNotExist = false;
                                hashMapAppJunk = transferAppJunk(hashMapAppJunk, packageName, file, info);
                                break;
                            }
                        }

                        // Files not claimed by an app go to exactly one bucket, tried in this
                        // order: thumbnails, face cache, apk, residual. So a ".apk" under a
                        // "thumbs" folder is listed as a thumbnail.
                        if (foundNotExist) {
                            if (file.getPath().contains("thumbnails") || file.getPath().contains("thumbs")) {
                                hashMapJunkThumbnails = transferJunkThumbnails("thumbnails", "Thumbnails", hashMapJunkThumbnails, file);
                            } else if (file.getPath().contains(".face")) {
                                hashMapJunkThumbnails = transferJunkThumbnails("face_cache", "Face detection cache", hashMapJunkThumbnails, file);
                            } else if (file.getPath().endsWith(".apk")) {
                                JunkInfo junkInfo = transferApkJunk(file);
                                listApkJunk.add(junkInfo);
                                sizeApkJunk += file.length();

                            } else {
                                hashMapResidualJunk = processResidualJunk(hashMapResidualJunk, file);
                            }
                        }
                        // Every matching file counts toward the total, whichever group it lands
                        // in. This total alone decides between "No junk" and the normal result
                        // screen.
                        sizeJunkTotal += file.length();
                    }
                    String formatTotal = BidiFormatter.getInstance().unicodeWrap(Formatter.formatFileSize(activity, sizeJunkTotal));
                    publishProgress(file.getPath(), formatTotal);
                }
                if (filesRemoved == 0) {
                    break;
                }
                ++i;
                if (i >= 1) {
                    break;
                }
                filesRemoved = 0;
            }

            JunkGroup junkGroupAppJunk = mapJunkGroups.get(0);
            List<JunkInfo> listApp = new ArrayList<>();
            long sizeAppJunk = 0;
            for (JunkInfo junkInfo : hashMapAppJunk.values()) {
                listApp.add(junkInfo);
                sizeAppJunk += junkInfo.getSize();
            }
            junkGroupAppJunk.setChildren(listApp);
            junkGroupAppJunk.setSize(sizeAppJunk);

            JunkGroup junkGroupResidualJunk = mapJunkGroups.get(1);
            List<JunkInfo> listResidualJunk = new ArrayList<>();
            long sizeResidualJunk = 0;
            for (JunkInfo junkInfo : hashMapResidualJunk.values()) {
                listResidualJunk.add(junkInfo);
                sizeResidualJunk += junkInfo.getSize();
            }
            junkGroupResidualJunk.setSize(sizeResidualJunk);
            junkGroupResidualJunk.setChildren(listResidualJunk);

            JunkGroup junkGroupApkJunk = mapJunkGroups.get(2);
            junkGroupApkJunk.setChildren(listApkJunk);
            junkGroupApkJunk.setSize(sizeApkJunk);

            // The Ad Junk group is built from the thumbnail and face-cache map, not from
            // ad-specific paths.
            JunkGroup junkGroupAdJunk = mapJunkGroups.get(3);
            List<JunkInfo> listAdJunk = new ArrayList<>();
            long sizeAdJunk = 0;
            for (JunkInfo junkInfo : hashMapJunkThumbnails.values()) {
                listAdJunk.add(junkInfo);
                sizeAdJunk += junkInfo.getSize();
            }
            junkGroupAdJunk.setChildren(listAdJunk);
            junkGroupAdJunk.setSize(sizeAdJunk);
            // The result is left null because the groups are filled in place in mapJunkGroups.
            // onPostExecute reads them from there, not from this value.
            return null;
        }

        private void processUpdateUI(String... values) {

        }

        private HashMap<String, JunkInfo> processResidualJunk(HashMap<String, JunkInfo> hashMapResidualJunk, File file) {
            // ".tmp" is checked before cache, so a temporary file inside a cache folder is grouped
            // as "Temporary".
            String nameGroup = "";
            if (file.getPath().contains(".tmp")) {
                nameGroup = "Temporary";
            } else if (file.getPath().contains("cache") || file.getPath().contains("Cache")) {
                nameGroup = "Cache";
            } else {
                // Groups by the two folders above the file, for example
                // "/storage/emulated/0/Foo/bar/x.dat" gives "Foo/bar". Paths with three or fewer
                // parts share the empty-name group.
                String[] arr = file.getPath().split("/");
                if (arr.length > 3) {
                    nameGroup = arr[arr.length - 3] + "/" + arr[arr.length - 2];
                }
            }

            // Entries are keyed by group name, so files with the same name build up one JunkInfo
            // with a summed size and a list of all their paths.
            JunkInfo junkInfoResidualJunk = hashMapResidualJunk.get(nameGroup);
            List<String> listPathResidualJunk;
            if (junkInfoResidualJunk == null) {
                junkInfoResidualJunk = new JunkInfo();
                junkInfoResidualJunk.setName(nameGroup);
                listPathResidualJunk = new ArrayList<>();
            } else {
                listPathResidualJunk = junkInfoResidualJunk.getPaths();
            }
            listPathResidualJunk.add(file.getPath());
            junkInfoResidualJunk.setPaths(listPathResidualJunk);
            long sizeResidualJunkExit = junkInfoResidualJunk.getSize();
            junkInfoResidualJunk.setSize(sizeResidualJunkExit + file.length());
            hashMapResidualJunk.put(nameGroup, junkInfoResidualJunk);
            return hashMapResidualJunk;
        }


        private JunkInfo transferApkJunk(File file) {
            // Reads the label and icon from the archive itself. Setting both source dirs to the
            // file path lets loadLabel and loadIcon find its resources.
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(file.getPath(), 0);
            // An archive that can't be parsed is listed under its file name, with the default icon.
            if (packageInfo == null) {
                packageInfo = new PackageInfo();
                packageInfo.applicationInfo = new ApplicationInfo();
                packageInfo.applicationInfo.nonLocalizedLabel = file.getName();
            }
            packageInfo.applicationInfo.sourceDir = file.getPath();
            packageInfo.applicationInfo.publicSourceDir = file.getPath();
            JunkInfo junkInfoApkJunk = new JunkInfo();
            junkInfoApkJunk.setName(packageInfo.applicationInfo.loadLabel(packageManager).toString());
            junkInfoApkJunk.setAppIcon(packageInfo.applicationInfo.loadIcon(packageManager));
            List<String> listPathApkJunk = new ArrayList<>();
            listPathApkJunk.add(file.getPath());
            junkInfoApkJunk.setPaths(listPathApkJunk);
            long sizeApkJunk = file.length();
            junkInfoApkJunk.setSize(sizeApkJunk);
            return junkInfoApkJunk;
        }


        /**
         * The key (fileThumbnailsName) and the display name (nameGroup) are separate, so the shown
         * label can change without splitting the group.
         */
        private HashMap<String, JunkInfo> transferJunkThumbnails(String fileThumbnailsName, String nameGroup, HashMap<String, JunkInfo> hashMapJunkThumbnails, File file) {
            JunkInfo junkInfoThumbnails = hashMapJunkThumbnails.get(fileThumbnailsName);
            List<String> listPathThumbnails;
            if (junkInfoThumbnails == null) {
                junkInfoThumbnails = new JunkInfo();
                junkInfoThumbnails.setName(nameGroup);
                listPathThumbnails = new ArrayList<>();
            } else {
                listPathThumbnails = junkInfoThumbnails.getPaths();
            }
            listPathThumbnails.add(file.getPath());
            long sizeJunkThumbnailsExit = junkInfoThumbnails.getSize();
            junkInfoThumbnails.setSize(sizeJunkThumbnailsExit + file.length());
            junkInfoThumbnails.setPaths(listPathThumbnails);
            hashMapJunkThumbnails.put(fileThumbnailsName, junkInfoThumbnails);
            return hashMapJunkThumbnails;
        }

        /**
         * The label and icon are loaded only the first time a package is seen. Later files just
         * add their path and length.
         */
        private HashMap<String, JunkInfo> transferAppJunk(HashMap<String, JunkInfo> hashMapAppJunk, String packageName, File file, ResolveInfo info) {
            JunkInfo junkAppInfo = hashMapAppJunk.get(packageName);
            List<String> listPath;
            if (junkAppInfo == null) {
                junkAppInfo = new JunkInfo();
                junkAppInfo.setPackageName(packageName);
                junkAppInfo.setName(info.loadLabel(packageManager).toString());
                junkAppInfo.setAppIcon(info.loadIcon(packageManager));
                listPath = new ArrayList<>();
            } else {
                listPath = junkAppInfo.getPaths();
            }
            listPath.add(file.getPath());
            junkAppInfo.setPaths(listPath);
            long currentSize = junkAppInfo.getSize();
            currentSize += file.length();
            junkAppInfo.setSize(currentSize);
            hashMapAppJunk.put(packageName, junkAppInfo);
            return hashMapAppJunk;
        }

        @Override
        protected void onProgressUpdate(String[] values) {
            lblScanning.setText(values[0]);
            lblTotalJunk.setText(values[1]);
        }

        @Override
        protected void onPostExecute(List<JunkInfo> junkInfos) {
            scanningJunkDone();
        }

        private void scanningJunkDone() {
            junkExpanderAdapter.updateJunkGround(mapJunkGroups);
            prbScanning.setVisibility(View.GONE);
            String strFormat;
            // With no junk, the Clean button is reused as Back and its listener replaced, so it
            // finishes instead of deleting.
            if (sizeJunkTotal > 0) {
                strFormat = String.format("%s Doesn't clean any private data !", getString(R.string.app_name));
            } else {
                strFormat = "No junk";
                lblTotalJunk.setText("Congrats !");
                btnClean.setText("Back");
                btnClean.setEnabled(true);
                btnClean.setOnClickListener(v -> finish());
            }
            lblScan.setText(strFormat);
            lblScanning.setVisibility(View.GONE);
        }
    }

    private class DeleteJunkTask extends AsyncTask<List<String>, String, Boolean> {
        private long totalSizeClean;
        private long totalCleaned;

        @Override
        protected void onPreExecute() {
            radiationView.DoStart();
            relScanning.setVisibility(View.GONE);
            elvJunk.setVisibility(View.GONE);
            btnClean.setVisibility(View.GONE);
            lnlDeleting.setVisibility(View.VISIBLE);
            Animation aniRotate = AnimationUtils.loadAnimation(activity, R.anim.rote_anim);
            imgAnimationClean.startAnimation(aniRotate);
            lblProcessDeleting.setText("...");
        }

        @Override
        protected Boolean doInBackground(List<String>[] lists) {
            List<String> paths = lists[0];
            Log.e(TAG, "doInBackground: " + paths.size());
            // Sizes are summed before deleting, because length() returns 0 once a file is gone.
            // totalCleaned keeps the full amount while totalSizeClean counts down.
            for (String path : paths) {
                File fileJunk = new File(path);
                totalSizeClean += fileJunk.length();
                totalCleaned+= fileJunk.length();
            }
            String strTotal = BidiFormatter.getInstance().unicodeWrap(Formatter.formatFileSize(activity, totalSizeClean));
            publishProgress(strTotal, "...");
            // An exception ends the steps for its own file only; the loop goes on with the rest.
            for (String path : paths) {
                File fileJunk = new File(path);
                try {
                    // Zero-length or already missing files are deleted without a progress update
                    // or delay.
                    if (fileJunk.length() > 0) {
                        // The delay per file shrinks as the count grows: 60 ms under 50 files, 40
                        // under 100, 20 under 300, none from 300 up. For example, 40 files take
                        // about 2.4 s at the least.
                        if (paths.size() < 50) {
                            Thread.sleep(60); //60 millisecond
                        } else if (paths.size() < 100) {
                            Thread.sleep(40); //40 millisecond
                        } else if (paths.size() < 300) {
                            Thread.sleep(20); //20 millisecond
                        }
                        totalSizeClean -= fileJunk.length();
                        String strTotalSizeClean = BidiFormatter.getInstance().unicodeWrap(Formatter.formatFileSize(activity, totalSizeClean));
                        publishProgress(strTotalSizeClean, path);
                    }
                    // Deletion is tried three ways in turn: the path, then its canonical form
                    // (which resolves links), then, for a file in the app's own files folder,
                    // deleteFile. Each step runs only if the file still exists.
                    fileJunk.delete();
                    if (fileJunk.exists()) {
                        fileJunk.getCanonicalFile().delete();
                        if (fileJunk.exists() && getFilesDir().equals(fileJunk.getParentFile())) {
                            getApplicationContext().deleteFile(fileJunk.getName());
                        }
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "Error: " + ex.getMessage());
                }
                // A file that is still there was not cleaned.
                totalCleaned -= fileJunk.length();
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(String[] values) {
            lblTotalCleaning.setText(values[0]);
            lblProcessDeleting.setText(values[1]);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // The lifetime total in SpUtil is raised by the size of the files that were removed.
            long totalJunkClean = SpUtil.getInstance().getLong("TOTAL_JUNK_CLEAN", 0);
            if (totalJunkClean < Long.MAX_VALUE) {
                totalJunkClean += totalCleaned;
                SpUtil.getInstance().putLong("TOTAL_JUNK_CLEAN", totalJunkClean);
            }
            imgAnimationClean.clearAnimation();
            String strTotalJunkClean = BidiFormatter.getInstance().unicodeWrap(Formatter.formatFileSize(activity, totalCleaned));
            lblTotalCleaning.setText(String.format("Cleaned %s", strTotalJunkClean));
            animationDone();
        }

    }

    private void animationDone() {
        imgAnimationClean.setVisibility(View.GONE);
        imgClean.setVisibility(View.GONE);
        btnDone.setVisibility(View.VISIBLE);
        lblProcessDeleting.setVisibility(View.INVISIBLE);
        lblDelete.setVisibility(View.INVISIBLE);
        AniUtils.scaleView(btnDone, 0, 1, 0, 1);
        findViewById(R.id.img_success_clean).setVisibility(View.VISIBLE);
        // Spins the success image one full turn on the Y axis over 2 s, passing through each
        // quarter turn.
        ObjectAnimator animatorRoted = ObjectAnimator.ofFloat(findViewById(R.id.img_success_clean), "rotationY", 0.0f, 90.0f, 180.0f, 270.0f, 360.0f);
        animatorRoted.setDuration(2000);
        animatorRoted.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_WRITE_STORAGE: {
                // An empty grantResults, as when the request is cancelled, is handled as a denial
                // and closes the screen.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new LoadPhoneJunk().execute();

                } else {
                    ConfirmUtil.toastMessage(CleanActivity.this, "Storage permission denied");
                    CleanActivity.this.finish();
                }
                break;
            }
        }
    }
}
