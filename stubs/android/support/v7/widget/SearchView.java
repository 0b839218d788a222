/*
 * Stand-in for the Android Support Library's SearchView: AppCompat needs its own theme and
 * resources, which aapt v1 cannot build, so this hands on to the framework's SearchView (and its
 * OnQueryTextListener, inherited).
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SearchView extends android.widget.SearchView {
    public SearchView(Context context) {
        super(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
