package nt.cleanmydevice.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import nt.cleanmydevice.R;
import nt.cleanmydevice.models.AppBoost;

/**
 * Lists installed apps with a checkbox each; selection is stored on the AppBoost items themselves,
 * so the list passed in is read and changed in place.
 */
public class AppBoostAdapter extends RecyclerView.Adapter<AppBoostAdapter.MyHolder> {

    private Context           context;
    private List<AppBoost>    appBoosts;
    private AppBoostCallback  appBoostCallback;

    public AppBoostAdapter(Context context, List<AppBoost> appBoosts) {
        this.context = context;
        this.appBoosts = appBoosts;
    }

    public void updateData(List<AppBoost> appBoosts) {
        this.appBoosts = appBoosts;
        notifyDataSetChanged();
    }

    public void setAppBoostCallback(AppBoostCallback appBoostCallback) {
        this.appBoostCallback = appBoostCallback;
    }

    /**
     * Returns a new list holding the selected items in display order; throws if no list was ever
     * set.
     */
    public List<AppBoost> getAppsBoostSelected() {
        List<AppBoost> selected = new ArrayList<>();
        for (AppBoost item : appBoosts) {
            if (item.isSelected()) {
                selected.add(item);
            }
        }
        return selected;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_boost, parent, false);
        return new MyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyHolder holder, int position) {
        holder.setData(appBoosts.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty rather than failing.
        return appBoosts != null ? appBoosts.size() : 0;
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        private TextView  lblName;
        private TextView  lblDetails;
        private ImageView imgApp;
        private CheckBox  chkBoost;

        public MyHolder(View itemView) {
            super(itemView);
            lblName = itemView.findViewById(R.id.lbl_name);
            lblDetails = itemView.findViewById(R.id.lbl_details);
            imgApp = itemView.findViewById(R.id.img_app);
            chkBoost = itemView.findViewById(R.id.chk_boost);
        }

        private void setData(final AppBoost obj) {
            lblName.setText(obj.getAppName());
            Glide.with(context).load(obj.getIconApp()).into(imgApp);
            // Rebinding a recycled holder must restore both the checkbox and the detail label,
            // since the previous item's state is still on the views.
            chkBoost.setChecked(obj.isSelected());
            // Only this one package gets the extra hint; every other row hides the label so a
            // recycled row does not keep it.
            if (obj.getPackageName().equals("com.facebook.orca")) {
                lblDetails.setVisibility(View.VISIBLE);
                lblDetails.setText("Recommend keep awake");
            } else {
                lblDetails.setVisibility(View.GONE);
            }
            // The listener is replaced on every bind so it always toggles the item currently
            // shown, not one bound earlier.
            chkBoost.setOnClickListener(v -> {
                obj.setSelected(!obj.isSelected());
                checkEnableButton();
            });
        }

        /**
         * Enables the boost action while at least one item is selected; it stops at the first
         * selected item found.
         */
        private void checkEnableButton() {
            if (appBoostCallback != null) {
                boolean isEnable = false;
                for (AppBoost item : appBoosts) {
                    if (item.isSelected()) {
                        isEnable = true;
                        break;
                    }
                }
                appBoostCallback.enableButtonBoost(isEnable);
            }
        }
    }

    public interface AppBoostCallback {
        void enableButtonBoost(boolean isEnable);
    }
}
