/*
 * Adds two String values, event_type and room, to a Queue, and both start null. Here room is plain
 * text, not a Room object.
 */
package queq.hospital.room.datamodel;

import java.io.Serializable;

public class QueueEvent extends Queue implements Serializable {

    private String event_type;
    private String room;

    public String getEvent_type() {
        return event_type;
    }
    public void setEvent_type(String event_type) {
        this.event_type = event_type;
    }
    public String getRoom() {
        return room;
    }
    public void setRoom(String room) {
        this.room = room;
    }

}
