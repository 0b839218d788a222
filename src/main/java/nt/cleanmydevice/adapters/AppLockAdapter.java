package nt.cleanmydevice.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import nt.cleanmydevice.R;
import nt.cleanmydevice.database.AppLockManager;
import nt.cleanmydevice.models.AppLock;

/**
 * Lists apps that can be locked, mixed with header rows and a function row, and supports filtering
 * by app name.
 */
public class AppLockAdapter extends RecyclerView.Adapter<AppLockAdapter.MyHolder> implements Filterable {
    private Context               context;
    private List<AppLock>         appLocks;
    private AppLockManager        appLockManager;
    /**
     * The unfiltered list; searches always run against it, while appLocks holds what is shown.
     */
    private List<AppLock>         appLocksOrigin;
    private ItemFilter            filter;
    private int                   totalUnseen;
    private static final int      ROW_APP = 0;
    private static final int      ROW_HEADER = 1;
    private static final int      ROW_FUNCTION = 2;
    private FunctionAdvance       functionAdvance;

    public AppLockAdapter(Context context, List<AppLock> appLocks) {
        this.context = context;
        this.appLocksOrigin = appLocks;
        this.appLocks = appLocks;
        this.appLockManager = AppLockManager.getInstance();
        this.filter = new ItemFilter();
    }

    /**
     * Resets both the shown and the unfiltered list, so any active filter is dropped until it is
     * run again.
     */
    public void updateData(List<AppLock> appLocks, int totalUnseen) {
        this.totalUnseen = totalUnseen;
        this.appLocks = appLocks;
        this.appLocksOrigin = appLocks;
        notifyDataSetChanged();
    }

    public void updateTotalSeen(int totalUnseen) {
        this.totalUnseen = totalUnseen;
        notifyDataSetChanged();
    }

    /**
     * The flag is not stored; this only forces a rebind of all rows.
     */
    public void updatePermissionCamera(boolean isGrant) {
        notifyDataSetChanged();
    }

    public void setFunctionAdvance(FunctionAdvance functionAdvance) {
        this.functionAdvance = functionAdvance;
    }

    @Override
    public int getItemViewType(int position) {
        AppLock obj = appLocks.get(position);
        if (obj.isHeader()) {
            return ROW_HEADER;
        } else if (obj.isFunction()) {
            return ROW_FUNCTION;
        } else {
            return ROW_APP;
        }
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        switch (viewType) {
            case ROW_HEADER:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_header, parent, false);
                break;
            case ROW_FUNCTION:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_function, parent, false);
                break;
            default:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false);
                break;
        }
        return new MyHolder(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyHolder holder, int position) {
        holder.setData(appLocks.get(position));
    }

    @Override
    public int getItemCount() {
        return appLocks != null ? appLocks.size() : 0;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    private class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Matching ignores case; an empty query matches every app, since every name contains
            // the empty string.
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            final List<AppLock> list = appLocksOrigin;
            int count = list.size();
            final ArrayList<AppLock> nList = new ArrayList<>(count);
            AppLock filterableObj;
            for (int i = 0; i < count; i++) {
                filterableObj = list.get(i);
                // Headers and the function row always pass the filter, so sections and shortcuts
                // stay visible even when no app in them matches.
                if (filterableObj.isHeader() || filterableObj.isFunction()) {
                    nList.add(filterableObj);
                } else if (filterableObj.getAppName().toLowerCase().contains(filterString)) {
                    nList.add(filterableObj);
                }
            }
            results.values = nList;
            results.count = nList.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread; the filtered list replaces appLocks, while appLocksOrigin
            // stays as it was.
            appLocks = (ArrayList<AppLock>) results.values;
            notifyDataSetChanged();
        }
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        private TextView       lblName;
        private ImageView      imgApp;
        private RelativeLayout relApp;
        private CheckBox       chkLock;
        private TextView       lblIntruderAlert;
        private RelativeLayout lnlIntruder;
        private RelativeLayout lnlDisguiseLock;
        private RelativeLayout lnlPhotoVault;

        /**
         * Lookups of views missing from the layout for a given view type leave those fields null;
         * setData only touches the fields that belong to the row type.
         */
        public MyHolder(View itemView, int viewType) {
            super(itemView);
            lblName = itemView.findViewById(R.id.lbl_name);
            imgApp = itemView.findViewById(R.id.img_app);
            relApp = itemView.findViewById(R.id.rel_app);
            chkLock = itemView.findViewById(R.id.chk_lock);

            lblIntruderAlert = itemView.findViewById(R.id.lbl_intruder_alert);
            lnlIntruder = itemView.findViewById(R.id.rel_intruder);
            lnlDisguiseLock = itemView.findViewById(R.id.rel_disguise_lock);
            lnlPhotoVault = itemView.findViewById(R.id.rel_photo_vault);
        }

        private void setData(final AppLock obj) {
            if (obj.isFunction()) {
                setFunction();
            } else {
                lblName.setText(obj.getAppName());
                if (!obj.isHeader()) {
                    setDataApp(obj);
                }
            }
        }

        private void setDataApp(final AppLock obj) {
            chkLock.setChecked(obj.isLocked());
            if (obj.getIconApp() != null) {
                Glide.with(context).load(obj.getIconApp()).into(imgApp);
            } else {
                Glide.with(context).clear(imgApp);
            }
            chkLock.setOnClickListener(v -> {
                // The checkbox is set from the item's old state before it is toggled, so the view
                // and the item show the same new value; saving then follows the toggled state.
                chkLock.setChecked(!obj.isLocked());
                obj.setLocked(!obj.isLocked());
                appLockManager.deleteOrSave(obj);
            });
            // Tapping anywhere on the row does the same as tapping the checkbox.
            relApp.setOnClickListener(v -> {
                chkLock.setChecked(!obj.isLocked());
                obj.setLocked(!obj.isLocked());
                appLockManager.deleteOrSave(obj);
            });
        }

        private void setFunction() {
            if (totalUnseen > 0) {
                lblIntruderAlert.setVisibility(View.VISIBLE);
                // The badge is capped: 5 shows "5", 150 shows "99+".
                String intruderAlert = totalUnseen < 100 ? String.valueOf(totalUnseen) : "99+";
                lblIntruderAlert.setText(intruderAlert);
            } else {
                lblIntruderAlert.setVisibility(View.GONE);
            }

            lnlIntruder.setOnClickListener(view -> {
                if (functionAdvance != null) {
                    functionAdvance.intruderCallback();
                }
            });

            lnlDisguiseLock.setOnClickListener(view -> {
                if (functionAdvance != null) {
                    functionAdvance.disguiseLockCallback();
                }
            });

            lnlPhotoVault.setOnClickListener(view -> {
                if (functionAdvance != null) {
                    functionAdvance.photoVaultCallback();
                }
            });
        }
    }

    public interface FunctionAdvance {
        void intruderCallback();

        void disguiseLockCallback();

        void photoVaultCallback();
    }
}
