/*
 * Holds a station record whose fields Gson fills from snake_case JSON keys through SerializedName.
 * It also implements OrderItemRecyclerView.ItemDrag, so a reorderable list can treat a station as
 * a draggable item. The interface methods map onto station data: the primary id is stationId, the
 * current queue is queueWaiting and the closed state comes from status. index is the only ItemDrag
 * value that this class stores separately.
 */
package queq.hospital.room.datamodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import queq.hospital.room.common.OrderItemRecyclerView;

public class StationData implements OrderItemRecyclerView.ItemDrag, Serializable {

    @SerializedName("station_id")
    private int stationId;
    @SerializedName("station_code")
    private String stationCode;
    @SerializedName("station_name")
    private String stationName;
    @SerializedName("queue_prefix")
    private String queuePrefix;
    @SerializedName("hospital_id")
    private int hospitalId;
    @SerializedName("queue_number_type")
    private int queueNumberType;
    @SerializedName("station_mode")
    private int stationMode;
    @SerializedName("queue_waiting")
    private int queueWaiting;
    @SerializedName("status")
    private int status; // 0 open, above 0 closed
    /**
     * If is_hide_item is missing from the JSON, Gson leaves this at false.
     */
    @SerializedName("is_hide_item")
    private boolean isHideItem;


    public int getStationId() {
        return stationId;
    }

    public void setStationId(int stationId) {
        this.stationId = stationId;
    }

    public String getStationCode() {
        return stationCode;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getQueuePrefix() {
        return queuePrefix;
    }

    public void setQueuePrefix(String queuePrefix) {
        this.queuePrefix = queuePrefix;
    }

    public int getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(int hospitalId) {
        this.hospitalId = hospitalId;
    }

    public int getQueueNumberType() {
        return queueNumberType;
    }

    public void setQueueNumberType(int queueNumberType) {
        this.queueNumberType = queueNumberType;
    }

    public int getStationMode() {
        return stationMode;
    }

    public void setStationMode(int stationMode) {
        this.stationMode = stationMode;
    }

    public int getQueueWaiting() {
        return queueWaiting;
    }

    public void setQueueWaiting(int queueWaiting) {
        this.queueWaiting = queueWaiting;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * index has no SerializedName, but Gson still matches it by field name, so a JSON key "index"
     * would fill it. Otherwise it starts at 0 and changes through setIndex.
     */
    private int index = 0;

    @Override public int getPrimaryId() {
        return stationId;
    }

    @Override public int getIndex() {
        return index;
    }

    @Override public void setIndex(int index) {
        this.index = index;
    }

    /**
     * The value passed here is discarded. getCurrentQue keeps returning queueWaiting, so change
     * that through setQueueWaiting.
     */
    @Override public void setCurrentQue(int currentQue) {

    }

    @Override public int getCurrentQue() {
        return queueWaiting;
    }

    /**
     * The argument is ignored. The closed state can only change through setStatus.
     */
    @Override public void setCloseRoom(boolean closeRoom) {

    }

    /**
     * The check is status > 0. For example, status 0 gives false, status 2 gives true and a
     * negative status gives false.
     */
    @Override public boolean getCloseRoom() {
        return status > 0;
    }

    public boolean isHideItem() {
        return isHideItem;
    }

    public void setHideItem(boolean hideItem) {
        isHideItem = hideItem;
    }
}
