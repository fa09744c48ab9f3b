/*
 * Decides whether rows may move and forwards each move, drag start and drag end to an
 * ItemTouchListener, which owns the data and the look of the rows. dragEnabled is read on each
 * getMovementFlags call, so toggling it applies from the next drag without a new helper.
 */
package queq.hospital.room.helper;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Up/down drag for the rows of an OrderItemRecyclerView, only while drag is enabled. There is no
 * long-press or swipe; a row starts dragging through ItemTouchHelper.startDrag.
 */
public class OrderingItemTouchHelperCallback extends ItemTouchHelper.Callback {

    public interface ItemTouchListener {
        boolean onItemOrderingMove(int fromPosition, int toPosition);

        void onItemOrderingSelectedView(RecyclerView.ViewHolder holder);

        void onItemOrderingClearView(RecyclerView.ViewHolder holder);
    }

    private final ItemTouchListener listener;
    private boolean dragEnabled;

    public OrderingItemTouchHelperCallback(ItemTouchListener listener, boolean dragEnabled) {
        this.listener = listener;
        this.dragEnabled = dragEnabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Up and down for drag, none for swipe; returning 0 when disabled keeps startDrag from
        // moving the row.
        return dragEnabled ? makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) : 0;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // The listener's answer tells ItemTouchHelper whether the move happened. For example,
        // dragging row 2 over row 3 passes 2 and 3, and a false answer leaves the row in place.
        return listener.onItemOrderingMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    /**
     * The row being dragged gets the selected look until clearView.
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // A drag's end arrives with a null holder and the idle state, so only drag starts reach
        // the listener here.
        if (viewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            listener.onItemOrderingSelectedView(viewHolder);
        }
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Runs after the base resets the row, so the listener's changes come last.
        listener.onItemOrderingClearView(viewHolder);
    }
}
