/*
 * Room row parsed by Gson from snake_case keys; it also serves as an ItemDrag in an
 * OrderItemRecyclerView. roomId, roomName and roomStatus have no setters, so after parsing they
 * stay as received. Only the waiting count, the hide flag and the list position change through
 * setters.
 */
package queq.hospital.room.datamodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import queq.hospital.room.common.OrderItemRecyclerView;

public class RoomData implements OrderItemRecyclerView.ItemDrag, Serializable {

    /**
     * An absent room_name leaves roomName null, unlike the int fields, which fall back to 0.
     */
    @SerializedName("room_id")
    private int roomId;
    @SerializedName("room_name")
    private String roomName;
    @SerializedName("room_status")
    private int roomStatus; // 1 open
    @SerializedName("queue_waiting")
    private int queueWaiting;
    /**
     * If is_hide_item is absent from the JSON, this keeps false.
     */
    @SerializedName("is_hide_item")
    private boolean isHideItem;

    public int getRoomId() {
        return roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public int getRoomStatus() {
        return roomStatus;
    }

    public int getQueueWaiting() {
        return queueWaiting;
    }

    public void setQueueWaiting(int queueWaiting) {
        this.queueWaiting = queueWaiting;
    }

    public boolean isHideItem() {
        return isHideItem;
    }

    public void setHideItem(boolean hideItem) {
        isHideItem = hideItem;
    }

    /**
     * List position, kept apart from the room data; it starts at 0 and follows setIndex.
     */
    private int index = 0;

    /**
     * Items are identified by room id.
     */
    @Override public int getPrimaryId() {
        return roomId;
    }

    @Override public int getIndex() {
        return index;
    }

    @Override public void setIndex(int index) {
        this.index = index;
    }

    @Override public void setCurrentQue(int currentQue) {

    }

    /**
     * Reports the waiting count, so setQueueWaiting is what changes this value.
     */
    @Override public int getCurrentQue() {
        return queueWaiting;
    }

    @Override public void setCloseRoom(boolean closeRoom) {

    }

    /**
     * As in StationData, this follows the status alone: any positive roomStatus gives true.
     */
    @Override public boolean getCloseRoom() {
        return roomStatus > 0;
    }
}
