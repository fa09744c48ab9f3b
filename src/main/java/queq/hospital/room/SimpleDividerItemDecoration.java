/*
 * Draws a horizontal divider drawable under every visible row of a RecyclerView, spanning the
 * list's padded width.
 */
package queq.hospital.room;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

  private Drawable mDivider;

  public SimpleDividerItemDecoration(Context context) {
    mDivider = ContextCompat.getDrawable(context, R.drawable.draw_line_divider);
  }

  /**
   * Drawn after the rows, so each line sits on top of the row content.
   */
  @Override
  public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
    int left = parent.getPaddingLeft();
    int right = parent.getWidth() - parent.getPaddingRight();

    int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      View child = parent.getChildAt(i);

      RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

      // Each divider starts just below the child's bottom margin, and its height is the drawable's
      // intrinsic height.
      int top = child.getBottom() + params.bottomMargin;
      int bottom = top + mDivider.getIntrinsicHeight();

      mDivider.setBounds(left, top, right, bottom);
      mDivider.draw(c);
    }
  }
}
