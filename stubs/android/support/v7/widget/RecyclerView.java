/*
 * Stand-in for the Android Support Library's RecyclerView, which is not served: hands on to
 * AndroidX's RecyclerView. Adapter, ViewHolder, State and NO_POSITION are inherited; ItemDecoration
 * and OnItemTouchListener are declared here with this RecyclerView as their parameter type and
 * bridged to AndroidX's.
 */
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class RecyclerView extends androidx.recyclerview.widget.RecyclerView {

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addItemDecoration(ItemDecoration decor) {
        addItemDecoration(new androidx.recyclerview.widget.RecyclerView.ItemDecoration() {
            @Override
            public void onDrawOver(Canvas c, androidx.recyclerview.widget.RecyclerView parent, State state) {
                decor.onDrawOver(c, (RecyclerView) parent, state);
            }
        });
    }

    public void addOnItemTouchListener(OnItemTouchListener listener) {
        addOnItemTouchListener(new androidx.recyclerview.widget.RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(androidx.recyclerview.widget.RecyclerView rv, MotionEvent e) {
                return listener.onInterceptTouchEvent((RecyclerView) rv, e);
            }

            @Override
            public void onTouchEvent(androidx.recyclerview.widget.RecyclerView rv, MotionEvent e) {
                listener.onTouchEvent((RecyclerView) rv, e);
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                listener.onRequestDisallowInterceptTouchEvent(disallowIntercept);
            }
        });
    }

    /**
     * Only onDrawOver exists here and is bridged, unlike the Support Library class, which also has
     * onDraw and getItemOffsets.
     */
    public abstract static class ItemDecoration {
        public void onDrawOver(Canvas c, RecyclerView parent, State state) {
        }
    }

    public interface OnItemTouchListener {
        boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e);

        void onTouchEvent(RecyclerView rv, MotionEvent e);

        void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept);
    }
}
