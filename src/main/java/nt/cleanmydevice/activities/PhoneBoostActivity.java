package nt.cleanmydevice.activities;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.text.BidiFormatter;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nt.cleanmydevice.R;
import nt.cleanmydevice.admob.InterstitialUtils;
import nt.cleanmydevice.base.BaseActivity;
import nt.cleanmydevice.models.AppBoost;
import nt.cleanmydevice.utils.SpUtil;
import nt.cleanmydevice.widget.PowerSavingClearingView;
import nt.cleanmydevice.widget.Utils;

/**
 * Scans usage stats from the last day, kills each recently used app's background processes and
 * lists those that freed more than the threshold. It then plays one move-animation pass per listed
 * app before showing the result.
 */
public class  PhoneBoostActivity extends BaseActivity {

    private static final String TAG = PhoneBoostActivity.class.getName();
    private TextView lblProcess, lblTotal, lblScanning;
    private Button btnDone;
    private ImageView imgApp, imgAnimation, imgRocket;
    private LinearLayout lnlProcess;
    private Activity activity;
    private List<AppBoost> appBoosts;
    private int i;
    private long totalRamFreeUp;
    /**
     * 5 MiB (1024 * 1024 * 5 = 5,242,880 bytes). An app is listed only if killing it lowered used
     * RAM by more than this.
     */
    private static final long MIN_RAM_FREE_UP = 1024 * 1024 * 5;
    private PowerSavingClearingView radiationView;

    @Override
    public String setTitle() {
        return " Phone Boost";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_phone_boost;
    }

    @Override
    public boolean hasBack() {
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        lblProcess = findViewById(R.id.lbl_process);
        lblTotal = findViewById(R.id.lbl_total);
        imgApp = findViewById(R.id.img_app);
        lnlProcess = findViewById(R.id.lnl_process);
        lblScanning = findViewById(R.id.lbl_scanning);
        btnDone = findViewById(R.id.btn_done);
        imgAnimation = findViewById(R.id.img_animation_clean);
        imgRocket = findViewById(R.id.img_rocket);

        radiationView = findViewById(R.id.radiation_view);
    }

    @Override
    protected void initData() {
        activity = this;
        boolean isCheckTime = true;
        String timeBoosted = SpUtil.getInstance().getString("KEY_SAVED_TIME_BOOST", "");
        String today = Utils.getCurrentDate("yy/MM/dd HH:mm:ss");
        SimpleDateFormat format = new SimpleDateFormat("yy/MM/dd HH:mm:ss");

        // Boost again only when more than a minute has passed since the last boost
        if (!timeBoosted.equals("")) {
            try {
                // Integer division by 60000 truncates, so the boost runs only from two whole
                // minutes apart, e.g. 119,000 ms gives 1 and is skipped. Abs also lets a saved
                // time in the future count.
                long millis = 60000;
                Date dateSaved = format.parse(timeBoosted);
                Date dateToday = format.parse(today);
                long time = dateToday.getTime() - dateSaved.getTime();
                isCheckTime = Math.abs(time / millis) > 1;
                Log.i(TAG, "TIME_calculator: " + time + " " + (time / millis));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (isCheckTime) {
            new PhoneBoostAsync().execute();
        } else {
            animationDone(false);
        }
    }

    /**
     * Used RAM in bytes: total minus available, as reported by ActivityManager.
     */
    public long currentRam(Context context) {
        final ActivityManager.MemoryInfo memoryInfo = memoryCurrent(context);
        return memoryInfo.totalMem - memoryInfo.availMem;
    }

    private ActivityManager.MemoryInfo memoryCurrent(Context context) {
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memInfo);
        return memInfo;
    }

    private class PhoneBoostAsync extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            radiationView.DoStart();
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.scanning_anim);
            imgAnimation.startAnimation(animation);
            lblProcess.setText(" \n ");
        }

        @Override
        protected Void doInBackground(Void... voids) {

            PackageManager packageManager = getPackageManager();
            appBoosts = new ArrayList<>();
            UsageStatsManager usm = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();
            if (usm != null) {
                // The window covers the last 24 hours (86,400,000 ms) ending now.
                List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 24 * 3600, time);
                if (appList.size() != 0) {
                    for (UsageStats usageStats : appList) {
                        String packageName = usageStats.getPackageName();
                        // Skips this app's own package so it doesn't kill itself.
                        if (!packageName.equals(getPackageName())) {
                            long ramCurrent = currentRam(activity);
                            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                            if (activityManager != null) {
                                activityManager.killBackgroundProcesses(usageStats.getPackageName());
                                // The freed amount is the drop in used RAM measured right around
                                // one kill. Memory changes from other processes in between are
                                // counted too and can make this negative.
                                long ramAvailable = ramCurrent - currentRam(activity);
                                if (ramAvailable > MIN_RAM_FREE_UP) {
                                    totalRamFreeUp = totalRamFreeUp + ramAvailable;
                                    AppBoost appBoost = new AppBoost();
                                    appBoost.setPackageName(packageName);
                                    appBoost.setFreeUpRam(ramAvailable);
                                    // The entry is added in finally, so an app whose info lookup
                                    // fails is still listed, but without a name or icon.
                                    try {
                                        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                                        appBoost.setAppName(applicationInfo.loadLabel(packageManager).toString());
                                        appBoost.setIconApp(applicationInfo.loadIcon(packageManager));
                                    } catch (PackageManager.NameNotFoundException e) {
                                        Log.e(TAG, "Error: " + e.getMessage());
                                    } finally {
                                        // Runs on the background thread, and the list is read only
                                        // after onPostExecute.
                                        appBoosts.add(appBoost);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            lnlProcess.setVisibility(View.VISIBLE);
            processBoost();
        }
    }

    @Override
    protected void initAction() {
        btnDone.setOnClickListener(v -> callAdsFull());
    }

    private void callAdsFull() {
        InterstitialUtils.getSharedInstance().showInterstitialAd(this::finish);
    }


    private void processBoost() {
        // Resets the counters because the loop in doInBackground has already summed
        // totalRamFreeUp. The total is rebuilt here one app per repeat, so the label counts up.
        i = 0;
        totalRamFreeUp = 0;
        int appSize = appBoosts.size();
        if (appSize > 0) {
            TranslateAnimation moveAnimation = new TranslateAnimation(0f, -1000f, 0f, 0f);
            moveAnimation.setDuration(600);
            // The repeat count equals the list size, giving size + 1 passes. onAnimationRepeat
            // fires exactly size times, so index i covers 0 to size - 1 and never runs past the
            // list.
            moveAnimation.setRepeatCount(appSize);
            moveAnimation.setFillAfter(true);
            moveAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    imgRocket.setImageResource(R.drawable.ic_rocket);
                    Animation rollAnimation = AnimationUtils.loadAnimation(activity, R.anim.rocket_anim);
                    imgRocket.setAnimation(rollAnimation);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Only a run that finished its animation stores the boost time. The
                    // "Optimized" path leaves the saved time unchanged.
                    animationDone(true);
                }

                @SuppressLint("SetTextI18n")
                @Override
                public void onAnimationRepeat(Animation animation) {
                    AppBoost appBoost = appBoosts.get(i);
                    if (appBoost != null) {
                        lblProcess.setText("Cleaning running apps...\n" + String.format("%s/%s", i + 1, appBoosts.size()));
                        imgApp.setImageDrawable(appBoost.getIconApp());
                        totalRamFreeUp = totalRamFreeUp + appBoost.getFreeUpRam();
                        lblScanning.setText("Freeing Up");
                        String ramFreeUpStr = BidiFormatter.getInstance().unicodeWrap(Formatter.formatFileSize(activity, totalRamFreeUp));
                        // ramFreeUpStr is used as a format string, so a '%' in the formatted size
                        // would be read as a format specifier.
                        lblTotal.setText(String.format(ramFreeUpStr));
                    }
                    i = i + 1;
                }
            });
            imgApp.startAnimation(moveAnimation);
        } else {
            animationDone(false);
        }
    }

    @SuppressLint("SetTextI18n")
    private void animationDone(boolean isAnimationDone) {
        if (isAnimationDone) {
            lblScanning.setText("RAM Freed");
            String today = Utils.getCurrentDate("yy/MM/dd HH:mm:ss");
            SpUtil.getInstance().putString("KEY_SAVED_TIME_BOOST", today);
        } else {
            radiationView.DoStart();
            lblScanning.setText("Optimized");
            lblTotal.setVisibility(View.INVISIBLE);
        }
        imgRocket.clearAnimation();
        imgAnimation.clearAnimation();
        imgAnimation.setVisibility(View.GONE);
        imgRocket.setVisibility(View.GONE);
        btnDone.setVisibility(View.VISIBLE);
        lnlProcess.setVisibility(View.INVISIBLE);
        findViewById(R.id.img_success_clean).setVisibility(View.VISIBLE);
        // One full 360 degree turn about Y over 2 s, passing through 90-degree steps.
        ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(findViewById(R.id.img_success_clean), "rotationY", 0f, 90f, 180f, 270f, 360f);
        rotationAnim.setDuration(2000);
        rotationAnim.start();
    }
}
