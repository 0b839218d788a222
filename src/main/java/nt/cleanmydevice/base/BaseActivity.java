package nt.cleanmydevice.base;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * Sets the layout and the action bar's title (with Up when hasBack), then runs initViews,
 * initData and initAction in that order.
 */
public abstract class BaseActivity extends Activity {

    public abstract String setTitle();

    public abstract int getLayoutId();

    protected abstract void initViews(Bundle savedInstanceState);

    protected abstract void initData();

    protected abstract void initAction();

    public boolean hasBack() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            String title = setTitle();
            // A null title hides the title area.
            actionBar.setDisplayShowTitleEnabled(title != null);
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(hasBack());
        }
        // Views first, since initData fills them; listeners last, once the data is in place.
        initViews(savedInstanceState);
        initData();
        initAction();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up acts as Back, returning to the screen that opened this one.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
