package nt.cleanmydevice.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.text.BidiFormatter;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import nt.cleanmydevice.R;
import nt.cleanmydevice.models.AppInfo;
import nt.cleanmydevice.widget.HeaderItemDecoration;

/**
 * Shows app rows split into sections by header entries in the same list, and supplies sticky
 * header data to HeaderItemDecoration.
 */
public class AppInfoAdapter extends RecyclerView.Adapter<AppInfoAdapter.MyHolder> implements HeaderItemDecoration.StickyHeaderInterface {
    private Context           context;
    private List<AppInfo>     appsInfo;
    private static final int HEADER = 1;
    private static final int ROW = 2;
    private DeleteCallback    deleteCallback;

    public AppInfoAdapter(Context context, List<AppInfo> appsInfo) {
        this.context = context;
        this.appsInfo = appsInfo;
    }

    public void updateData(List<AppInfo> appsInfo) {
        this.appsInfo = appsInfo;
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public List<AppInfo> getAppsInfo() {
        return appsInfo;
    }

    public void setDeleteCallback(DeleteCallback deleteCallback) {
        this.deleteCallback = deleteCallback;
    }

    @Override
    public int getItemViewType(int position) {
        // Unlike isHeader, this has no bounds or null check; RecyclerView only asks for positions
        // below getItemCount.
        if (appsInfo.get(position).isHeader()) {
            return HEADER;
        } else {
            return ROW;
        }
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        switch (viewType) {
            case HEADER:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_info_header, parent, false);
                break;
            default:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_info, parent, false);
                break;
        }
        return new MyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyHolder holder, int position) {
        holder.setData(appsInfo.get(position));
    }

    @Override
    public int getItemCount() {
        return appsInfo != null ? appsInfo.size() : 0;
    }

    /**
     * Walks back from the item to the nearest header; e.g. headers at 0 and 5 give 5 for item 7
     * and 0 for item 3. With no header above, it returns 0 even when position 0 is not a header.
     */
    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        int headerPosition = itemPosition;
        do {
            if (this.isHeader(headerPosition)) {
                break;
            }
            headerPosition--;
        } while (headerPosition >= 0);

        if (headerPosition < 0) {
            headerPosition = 0;
        }
        return headerPosition;
    }

    @Override
    public void bindHeaderData(View header, int headerPosition) {
        TextView lblName = header.findViewById(R.id.lbl_name);
        lblName.setText(appsInfo.get(headerPosition).getAppName());
    }

    @Override
    public boolean isHeader(int itemPosition) {
        if (itemPosition < 0) {
            return false;
        }
        // Out-of-range positions count as non-headers, so the backward search above can start
        // anywhere without throwing.
        if (appsInfo == null || appsInfo.size() < itemPosition + 1) {
            return false;
        }
        return appsInfo.get(itemPosition).isHeader();
    }

    @Override
    public int getHeaderLayout(int headerPosition) {
        return R.layout.item_app_info_header;
    }

    @Override
    public void onClickButtonHeader(int headerPosition) {
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        private TextView  lblName;
        private TextView  lblDetails;
        private ImageView imgApp;
        private Button    btnDelete;

        public MyHolder(View itemView) {
            super(itemView);
            lblName = itemView.findViewById(R.id.lbl_name);
            lblDetails = itemView.findViewById(R.id.lbl_details);
            imgApp = itemView.findViewById(R.id.img_app);
            btnDelete = itemView.findViewById(R.id.btn_delete);
        }

        private void setData(final AppInfo obj) {
            lblName.setText(obj.getAppName());
            // Header rows only set the name; their layout is bound by the name view alone.
            if (!obj.isHeader()) {
                // The size is wrapped for bidirectional text so that, for example, "12 MB" keeps
                // its order in a right-to-left layout.
                String formatCacheSize = BidiFormatter.getInstance().unicodeWrap(Formatter.formatShortFileSize(context, obj.getSizeApk()));
                lblDetails.setText(formatCacheSize);
                Glide.with(context).load(obj.getAppIcon()).into(imgApp);
                // System apps get no delete button.
                btnDelete.setVisibility(obj.isSystem() ? View.GONE : View.VISIBLE);
                btnDelete.setOnClickListener(v -> {
                    if (deleteCallback != null) {
                        deleteCallback.deleteApp(obj.getPackageName());
                    }
                });
            }
        }
    }

    public interface DeleteCallback {
        void deleteApp(String packageName);
    }
}
