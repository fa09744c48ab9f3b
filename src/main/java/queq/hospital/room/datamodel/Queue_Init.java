/*
 * Groups a room list, a single Room and three Queue lists into one Serializable object. Each field
 * starts as an empty list or a new Room, so the getters return non-null values until a setter
 * stores null. The setters keep the list they are given, and the getters hand back that same list,
 * so changes callers make to it show up here.
 */
package queq.hospital.room.datamodel;

import java.io.Serializable;
import java.util.ArrayList;

public class Queue_Init implements Serializable {

    private ArrayList<Room> room_list = new ArrayList<Room>();
    private Room room = new Room();
    private ArrayList<Queue> queue_list = new ArrayList<Queue>();
    private ArrayList<Queue> no_room_queue_list = new ArrayList<Queue>();
    private ArrayList<Queue> waiting_queue_list = new ArrayList<Queue>();

    public ArrayList<Room> getRoom_list() {
        return room_list;
    }
    public void setRoom_list(ArrayList<Room> room_list) {
        this.room_list = room_list;
    }
    public Room getRoom() {
        return room;
    }
    public void setRoom(Room room) {
        this.room = room;
    }
    /**
     * getRooms and setRooms read and write room_list, the same field as getRoom_list and
     * setRoom_list. Setting a list through either pair changes what both getters return.
     */
    public ArrayList<Room> getRooms() {
        return room_list;
    }
    public void setRooms(ArrayList<Room> room_list) {
        this.room_list = room_list;
    }
    public ArrayList<Queue> getNo_room_queue_list() {
        return no_room_queue_list;
    }
    public void setNo_room_queue_list(ArrayList<Queue> no_room_queue_list) {
        this.no_room_queue_list = no_room_queue_list;
    }
    public ArrayList<Queue> getQueue_list() {
        return queue_list;
    }
    public ArrayList<Queue> getWaiting_queue_list() {
        return waiting_queue_list;
    }
    public void setWaiting_queue_list(ArrayList<Queue> waiting_queue_list) {
        this.waiting_queue_list = waiting_queue_list;
    }
    public void setQueue_list(ArrayList<Queue> queue_list) {
        this.queue_list = queue_list;
    }

}
