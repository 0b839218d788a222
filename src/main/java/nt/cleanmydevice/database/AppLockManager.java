package nt.cleanmydevice.database;

import android.content.ContentValues;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

import nt.cleanmydevice.models.AppLock;

import org.litepal.LitePal;
import org.litepal.crud.callback.UpdateOrDeleteCallback;

/**
 * Singleton gateway to the LitePal AppLock table; most methods synchronize on this one instance.
 */
public class AppLockManager {
    private static volatile AppLockManager instance;

    public static AppLockManager getInstance() {
        // Double-checked locking; the volatile field keeps other threads from seeing a half-built
        // instance.
        if (instance == null) {
            synchronized (AppLockManager.class) {
                if (instance == null) {
                    instance = new AppLockManager();
                }
            }
        }

        return instance;
    }

    public synchronized List<AppLock> getAllAppLock() {
        return LitePal.findAll(AppLock.class);
    }

    public synchronized void saveAppLockList(List<AppLock> models) {
        LitePal.saveAll(models);
    }

    /**
     * Matches packageName as a substring of appName, not of packageName; an empty string matches
     * every row.
     */
    public List<AppLock> queryBlurryList(String packageName) {
        return LitePal.where("appName like ?", "%" + packageName + "%")
                .find(AppLock.class);
    }

    /**
     * Deletes one row per entry by id, so entries never saved are not removed.
     */
    public synchronized void deleteAppList(List<AppLock> appLockList) {
        for (AppLock app :
                appLockList) {
            LitePal.delete(AppLock.class, app.getId());
        }
    }

    /**
     * Clears every temporary unlock. The update runs asynchronously, so it may not be done when
     * this returns.
     */
    public synchronized void resetAppLockTemp(){
        ContentValues values = new ContentValues();
        values.put("isUnlockTemp", false);
        // Booleans are stored as 1/0, hence the string "1" in the condition.
        LitePal.updateAllAsync(AppLock.class, values, "isUnlockTemp = ? ", "1").listen(new UpdateOrDeleteCallback() {
            @Override
            public void onFinish(int rowsAffected) {
                Log.e("resetAppLockTemp", "row: " + rowsAffected);
            }
        });
    }

    /**
     * Marks all rows for this package as temporarily unlocked; asynchronous, so an isLocking call
     * right after may still see the old value.
     */
    public synchronized void updateUnlockTemp(String packageName) {
        ContentValues values = new ContentValues();
        values.put("isUnlockTemp", true);
        LitePal.updateAllAsync(AppLock.class, values, "packageName = ? ", packageName).listen(new UpdateOrDeleteCallback() {
            @Override
            public void onFinish(int rowsAffected) {
                Log.e("updateUnlockTemp", "row: " + rowsAffected);
            }
        });
    }

    /**
     * With isCheckedTemp, a package that is temporarily unlocked counts as not locked. Without it,
     * any row for the package counts as locked.
     */
    public synchronized boolean isLocking(String packageName, boolean isCheckedTemp) {
        List<AppLock> list;
        if (isCheckedTemp) {
            list = LitePal.where("packageName = ? and isUnlockTemp = ?", packageName, "0")
                    .find(AppLock.class);
        } else {

            list = LitePal.where("packageName = ?", packageName)
                    .find(AppLock.class);
        }

        return list != null && list.size() > 0;
    }

    /**
     * An unlocked model is removed rather than stored, so only locked apps keep a row.
     */
    public synchronized void deleteOrSave(AppLock model) {
        if (!model.isLocked()) {
            model.delete();
        } else {
            model.save();
        }
    }
}
