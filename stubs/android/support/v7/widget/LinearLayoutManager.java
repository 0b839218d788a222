/*
 * Stand-in for the Android Support Library's LinearLayoutManager, which is not served: hands on to
 * AndroidX's LinearLayoutManager.
 */
package android.support.v7.widget;

import android.content.Context;

/**
 * Only the Context constructor is offered; the library class also takes an orientation and a
 * reverseLayout flag.
 */
public class LinearLayoutManager extends androidx.recyclerview.widget.LinearLayoutManager {
    public LinearLayoutManager(Context context) {
        super(context);
    }
}
