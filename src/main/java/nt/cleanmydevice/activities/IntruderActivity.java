package nt.cleanmydevice.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import nt.cleanmydevice.R;
import nt.cleanmydevice.adapters.IntruderAdapter;
import nt.cleanmydevice.base.BaseActivity;
import nt.cleanmydevice.database.IntruderImageManager;
import nt.cleanmydevice.models.IntruderImage;

/**
 * Lists the intruder photos, newest first; opening the list counts them all as seen.
 */
public class IntruderActivity extends BaseActivity implements IntruderAdapter.IntruderCallback {
    private RecyclerView rcvIntruder;

    @Override
    public String setTitle() {
        return "Intruders";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_intruder;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        rcvIntruder = findViewById(R.id.rcv_intruder);
    }

    @Override
    protected void initData() {
        IntruderImageManager intruderImageManager = new IntruderImageManager(this);
        // The adapter is given the list before the rows are marked seen below.
        IntruderAdapter adapter = new IntruderAdapter(this, intruderImageManager.getAllIntruderImages(), getPackageManager());
        adapter.setIntruderCallback(this);
        rcvIntruder.setLayoutManager(new LinearLayoutManager(this));
        rcvIntruder.setAdapter(adapter);
        // Runs each time this screen is created, so every photo stored by then counts as seen.
        intruderImageManager.updateSeenAll();
    }

    @Override
    protected void initAction() {
    }

    @Override
    public void gotoScreen(IntruderImage intruderImage) {
        Intent intent = new Intent(this, IntruderDetailActivity.class);
        // Only the id is passed; the detail screen reloads the row itself.
        intent.putExtra("KEY_INTRUDER_ID", intruderImage.getId());
        startActivity(intent);
    }
}
