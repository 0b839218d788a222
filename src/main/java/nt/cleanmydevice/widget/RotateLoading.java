package nt.cleanmydevice.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * PLACEHOLDER so AppLockActivity compiles; issue 3 writes the real spinning indicator. Drop at merge.
 */
public class RotateLoading extends View {

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
    }
}
