package nt.cleanmydevice.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nt.cleanmydevice.R;
import nt.cleanmydevice.models.IntruderImage;

/**
 * Shows intruder photos, each with the icon of the app it belongs to.
 */
public class IntruderAdapter extends RecyclerView.Adapter<IntruderAdapter.MyHolder> {
    private Context           context;
    private List<IntruderImage>            intruderImages;
    private IntruderCallback  intruderCallback;
    private PackageManager    packageManager;

    public IntruderAdapter(Context context, List<IntruderImage> intruderImages, PackageManager packageManager) {
        this.context = context;
        this.intruderImages = intruderImages;
        this.packageManager = packageManager;
    }

    public void updateData(List<IntruderImage> intruderImages) {
        this.intruderImages = intruderImages;
        notifyDataSetChanged();
    }


    /**
     * Replaces the list with a new empty one rather than clearing it, so a list the caller passed
     * in is left unchanged.
     */
    public void cleanData() {
        this.intruderImages = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setIntruderCallback(IntruderCallback intruderCallback) {
        this.intruderCallback = intruderCallback;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_intruder, parent, false);
        return new MyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyHolder holder, int position) {
        holder.setData(intruderImages.get(position));
    }

    @Override
    public int getItemCount() {
        return intruderImages != null ? intruderImages.size() : 0;
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        private RelativeLayout relIntruder;
        private ImageView      imgIntruder;
        private ImageView      imgApp;
        private TextView       lblTime;

        public MyHolder(View itemView) {
            super(itemView);
            relIntruder = itemView.findViewById(R.id.rel_intruder);
            imgIntruder = itemView.findViewById(R.id.img_intruder);
            imgApp = itemView.findViewById(R.id.img_app);
            lblTime = itemView.findViewById(R.id.lbl_time);
        }

        private void setData(final IntruderImage obj) {
            relIntruder.setOnClickListener(v -> {
                if (intruderCallback != null) {
                    intruderCallback.gotoScreen(obj);
                }
            });

            lblTime.setText(obj.getTime());
            // The photo is loaded from its file path on local storage.
            Glide.with(context).load(new File(obj.getPathImage())).into(imgIntruder);

            // If the package is no longer installed, the stack trace is printed and the app icon
            // is cleared, so a recycled holder shows no other row's icon.
            try {
                Drawable icon = packageManager.getApplicationIcon(obj.getPackageName());
                Glide.with(context).load(icon).into(imgApp);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                Glide.with(context).clear(imgApp);
            }
        }
    }

    public interface IntruderCallback {
        void gotoScreen(IntruderImage intruderImage);
    }
}
