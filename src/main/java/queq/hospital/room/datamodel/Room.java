/*
 * Plain Serializable bean with a getter for every field and setters for all fields but s_id.
 */
package queq.hospital.room.datamodel;

import java.io.Serializable;

/**
 * A room as the websocket sends it, in the INIT frame and in ROM events. status 1 is open;
 * reason_text is the reason given for closing.
 */
public class Room implements Serializable {

    /**
     * Each field starts at 0 or an empty string, so a room built without data reads as status 0,
     * not open, with an empty name and reason rather than null.
     */
    private int r_id = 0;
    private String r_name = "";
    private int s_id = 0;
    private int status = 0;
    private String reason_text = "";

    public int getR_id() {
        return r_id;
    }
    public void setR_id(int r_id) {
        this.r_id = r_id;
    }
    public String getR_name() {
        return r_name;
    }
    public void setR_name(String r_name) {
        this.r_name = r_name;
    }
    public int getS_id() {
        return s_id;
    }
    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public String getReason_text() {
        return reason_text;
    }
    public void setReason_text(String reason_text) {
        this.reason_text = reason_text;
    }
}
