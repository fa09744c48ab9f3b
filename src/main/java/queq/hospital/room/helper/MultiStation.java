/*
 * Keeps station ids, station names, room ids and room names in in-memory lists and mirrors them
 * into the private QUEQ_STAFF preferences file. Each add method appends to its list and then saves
 * it. Station ids and both name lists are written as a Gson JSON array of the whole list, but only
 * the latest room id is written, as a single int. The lists start empty in each instance and are
 * never read back, so the first add on a new instance replaces the array stored before. The
 * getters read only the preferences.
 */
package queq.hospital.room.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;

public class MultiStation {
    private static String prefName = "QUEQ_STAFF";
    /**
     * Not loaded from preferences, so it holds only the ids added through this instance.
     */
    private ArrayList<Integer> station = new ArrayList<>();
    private ArrayList<String> stationName = new ArrayList<>();
    private ArrayList<Integer> room = new ArrayList<>();
    private ArrayList<String> roomName = new ArrayList<>();
    private static String PREF_STATION_ID = "PREF_STATION_ID";
    private static String PREF_ROOM_ID = "PREF_ROOM_ID";
    private static String PREF_STATION_NAME = "PREF_STATION_NAME";
    private static String PREF_ROOM_NAME = "PREF_ROOM_NAME";
    private Context context;
    private SharedPreferences preferences;

    public MultiStation(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    /**
     * The full list is serialized each time, so addStation(3) followed by addStation(5) stores the
     * text [3,5].
     */
    public void addStation(int id) {
        Gson gson = new Gson();
        this.station.add(id);
        this.setStationID(gson.toJson(this.station));
    }

    /**
     * The list keeps every id, but only this latest one is persisted, and it overwrites the
     * previous one.
     */
    public void addRoomID(int id) {
        this.room.add(id);
        this.setRoomID(id);
    }

    public void addStationName(String name) {
        Gson gson = new Gson();
        this.stationName.add(name);
        this.setStationName(gson.toJson(this.stationName));
    }

    public void addRoomName(String name) {
        Gson gson = new Gson();
        this.roomName.add(name);
        this.setRoomName(gson.toJson(this.roomName));
    }

    /**
     * Returns the stored JSON array text, or an empty string when nothing has been stored.
     */
    public String getStationID() {
        return this.preferences.getString(PREF_STATION_ID, "");
    }

    /**
     * apply writes in the background and reports no outcome, so the true result always comes back
     * whether or not the write succeeds.
     */
    public Boolean setStationID(String id) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_STATION_ID, id);
        editor.apply();
        return true;
    }

    /**
     * Returns 0 when no room id has been stored.
     */
    public int getRoomID() {
        return this.preferences.getInt(PREF_ROOM_ID, 0);
    }

    public Boolean setRoomID(int id) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREF_ROOM_ID, id);
        editor.apply();
        return true;
    }

    public String getStationName() {
        return this.preferences.getString(PREF_STATION_NAME, "");
    }

    public Boolean setStationName(String name) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_STATION_NAME, name);
        editor.apply();
        return true;
    }

    public String getRoomName() {
        return this.preferences.getString(PREF_ROOM_NAME, "");
    }

    public Boolean setRoomName(String name) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_ROOM_NAME, name);
        editor.apply();
        return true;
    }
}
