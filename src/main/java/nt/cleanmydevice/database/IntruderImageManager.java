package nt.cleanmydevice.database;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import java.util.List;

import nt.cleanmydevice.models.IntruderImage;

import org.litepal.LitePal;
import org.litepal.crud.callback.UpdateOrDeleteCallback;

/**
 * Reads and marks intruder images through LitePal.
 */
public class IntruderImageManager {
    private static final String TAG = IntruderImageManager.class.getName();
    private Context context;

    public IntruderImageManager(Context context) {
        this.context = context;
    }


    public List<IntruderImage> getAllIntruderImages() {
        // Newest first, assuming ids grow with insertion.
        return LitePal.order("id desc").find(IntruderImage.class);
    }

    public synchronized IntruderImage getIntruderById(long id){
       return LitePal.find(IntruderImage.class, id);
    }

    /**
     * Returns 0 if the query throws, so errors look the same as no unseen images.
     */
    public synchronized int getTotalUnseen() {
        try {
            return LitePal.where("isSeen = ? ", "0")
                    .count(IntruderImage.class);
        } catch (Exception e) {
            Log.e("IntruderImageManager", "Error getTotalUnseen: " + e.getMessage());
        }
        return 0;
    }

    /**
     * Asynchronous; getTotalUnseen may still count old rows until onFinish runs.
     */
    public void updateSeenAll() {
        ContentValues values = new ContentValues();
        values.put("isSeen", true);

        LitePal.updateAllAsync(IntruderImage.class, values, "isSeen = ? ", "0").listen(new UpdateOrDeleteCallback() {
            @Override
            public void onFinish(int rowsAffected) {
                Log.e(TAG, "updateSeenAll: " + rowsAffected);
            }
        });
    }

}
