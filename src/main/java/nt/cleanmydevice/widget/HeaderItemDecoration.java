package nt.cleanmydevice.widget;

import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Draws a copy of the current section's header over the top of the list, and pushes it up as the
 * next section's header reaches it.
 */
public class HeaderItemDecoration extends RecyclerView.ItemDecoration {

  private StickyHeaderInterface listener;
  private int stickyHeaderHeight = 0;
  private int currentPosition;

  public HeaderItemDecoration(int stickyHeaderWidth, RecyclerView recyclerView, @NonNull StickyHeaderInterface listener) {
    this.listener = listener;
    recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
      @Override
      public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        boolean flag = false;
        // The top band is as tall as the last measured header. Until the first draw,
        // stickyHeaderHeight is 0, so only touches at y <= 0 fall in it.
        if(e.getY()<=stickyHeaderHeight) {
          // Touches left of stickyHeaderWidth pass through to the list. Touches right of it are
          // consumed and reported with the header position from the last draw.
          if(e.getX()<stickyHeaderWidth) {
            return false;
          } else {
            flag = true;
            listener.onClickButtonHeader(currentPosition);
          }
        }
        return flag;
      }

      @Override
      public void onTouchEvent(RecyclerView rv, MotionEvent e) {

      }

      @Override
      public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

      }
    });
  }

  @Override
  public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
    // The header view is inflated, bound and measured again on every frame, so adapter changes
    // show up without any caching.
    super.onDrawOver(c, parent, state);
    View topChild = parent.getChildAt(0);
    if (topChild == null) {
      return;
    }

    int topChildPosition = parent.getChildAdapterPosition(topChild);
    if (topChildPosition == RecyclerView.NO_POSITION) {
      return;
    }

    View headerView = getHeaderViewForItem(topChildPosition, parent);
    fixLayoutSize(parent, headerView);

    // Contact is tested at the header's bottom edge, which lies in the list's coordinates because
    // the header is laid out at (0,0).
    int childInContact = getChildInContact(parent, headerView.getBottom());

    if (childInContact == -1) {
      return;
    }

    // If the child under the header's bottom edge is itself a header, the sticky copy is drawn
    // shifted up instead of pinned.
    if (listener.isHeader(parent.getChildAdapterPosition(parent.getChildAt(childInContact)))) {
      moveHeader(c, headerView, parent.getChildAt(childInContact));
      return;
    }

    drawHeader(c, headerView);
  }

  /**
   * Inflates and binds the header view for the section that contains the given item.
   *
   * @param itemPosition adapter position of the item
   * @param parent       the parent RecyclerView
   * @return the bound header view
   */
  private View getHeaderViewForItem(int itemPosition, RecyclerView parent) {
    int headerPosition = listener.getHeaderPositionForItem(itemPosition);
    // Kept so the touch listener can report which header the click belongs to.
    currentPosition = headerPosition;
    int layoutResId = listener.getHeaderLayout(headerPosition);
    View header = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
    listener.bindHeaderData(header, headerPosition);
    return header;
  }

  private void drawHeader(Canvas c, View header) {
    c.save();
    c.translate(0, 0);
    header.draw(c);
    c.restore();
  }

  private void moveHeader(Canvas c, View currentHeader, View nextHeader) {
    c.save();
    // For example, a next header whose top is at 30 and a sticky height of 48 translate by -18.
    // The old header's bottom then touches the new one.
    c.translate(0, nextHeader.getTop() - currentHeader.getHeight());
    currentHeader.draw(c);
    c.restore();
  }

  /**
   * Gets the position of the RecyclerView item that is in contact with the
   * header that is currently at the provided y-position.
   *
   * @param parent the parent RecyclerView
   * @param y      the y-position where the header is currently located they are searching contact for
   * @return position of the RecyclerView item in contact with the header, -1 if there is none
   */
  private int getChildInContact(RecyclerView parent, int y) {
    int childInContact = -1;
    for (int i = 0; i < parent.getChildCount(); i++) {
      View child = parent.getChildAt(i);
      // Half-open test, top <= y < bottom. The first child in child order that matches wins.
      if (child.getBottom() > y && child.getTop() <= y) {
        childInContact = i;
        break;
      }
    }
    return childInContact;
  }

  /**
   * Properly measures and layouts the top sticky header.
   *
   * @param parent ViewGroup: RecyclerView in this case.
   */
  private void fixLayoutSize(ViewGroup parent, View view) {

    // Specs for parent (RecyclerView)
    int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
    // UNSPECIFIED height lets the header take its natural height. Its width is fixed to the list
    // width minus horizontal padding.
    int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

    // Specs for children (headers)
    int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
        parent.getPaddingLeft() + parent.getPaddingRight(),
        view.getLayoutParams().width);
    int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
        parent.getPaddingTop() + parent.getPaddingBottom(),
        view.getLayoutParams().height);

    view.measure(childWidthSpec, childHeightSpec);

    // Also stores the height that the touch listener uses as the header band.
    view.layout(0, 0, view.getMeasuredWidth(), stickyHeaderHeight = view.getMeasuredHeight());
  }

  public interface StickyHeaderInterface {

    /**
     * This method gets called by {@link HeaderItemDecoration} to fetch the position of the header item in the adapter
     * that is used for (represents) item at specified position.
     *
     * @param itemPosition int. Adapter's position of the item for which to do the search of the position of the header item.
     * @return int. Position of the header item in the adapter.
     */
    int getHeaderPositionForItem(int itemPosition);

    /**
     * This method gets called by {@link HeaderItemDecoration} to get layout resource id for the header item at specified adapter position.
     *
     * @param headerPosition int. Position of the header item in the adapter.
     * @return int. Layout resource id.
     */
    int getHeaderLayout(int headerPosition);

    /**
     * This method gets called by {@link HeaderItemDecoration} to setup the header View.
     *
     * @param header         View. Header to set the data on.
     * @param headerPosition int. Position of the header item in the adapter.
     */
    void bindHeaderData(View header, int headerPosition);

    /**
     * This method gets called by {@link HeaderItemDecoration} to verify whether the item represents a list header
     *
     * @param itemPosition the position of the checking item
     * @return true in case the item represents the section header
     */
    boolean isHeader(int itemPosition);

    void onClickButtonHeader(int position);
  }
}
