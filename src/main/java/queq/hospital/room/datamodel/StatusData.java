/*
 * Status row that also serves as an ItemDrag in an OrderItemRecyclerView. Its id is the status
 * code, so two entries with the same code report the same id. It always reports 0 as its current
 * queue and false for its close state.
 */
package queq.hospital.room.datamodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import queq.hospital.room.common.OrderItemRecyclerView;

/**
 * One queue status. The app adds its own entries with negative codes (-2 to -5) for the actions on
 * another room's queue, and 1 for calling.
 */
public class StatusData implements OrderItemRecyclerView.ItemDrag, Serializable {

    private int status;
    private String status_name;
    private int is_transfer; // 1: choosing this status transfers the queue
    /**
     * Only isHideItem names its JSON key; the other fields map by their own names, so renaming
     * them changes the keys they read.
     */
    @SerializedName("is_hide_item")
    private boolean isHideItem;

    /**
     * is_transfer and isHideItem are left at 0 and false here; only parsing or setHideItem changes
     * them.
     */
    public StatusData(int status, String status_name) {
        this.status = status;
        this.status_name = status_name;
    }

    public int getStatus() {
        return status;
    }

    public String getStatus_name() {
        return status_name;
    }

    public void setStatus_name(String status_name) {
        this.status_name = status_name;
    }

    public int getIs_transfer() {
        return is_transfer;
    }

    public boolean isHideItem() {
        return isHideItem;
    }

    public void setHideItem(boolean hideItem) {
        isHideItem = hideItem;
    }

    private int index = 0;

    /**
     * Items are identified by status code.
     */
    @Override public int getPrimaryId() {
        return status;
    }

    @Override public int getIndex() {
        return index;
    }

    @Override public void setIndex(int index) {
        this.index = index;
    }

    @Override public void setCurrentQue(int currentQue) {

    }

    @Override public int getCurrentQue() {
        return 0;
    }

    @Override public void setCloseRoom(boolean closeRoom) {

    }

    @Override public boolean getCloseRoom() {
        return false;
    }
}
