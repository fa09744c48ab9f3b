package queq.hospital.room.dataresponse;

import java.util.ArrayList;

import queq.hospital.room.datamodel.StationData;

/**
 * Carries a list of station data entries that starts empty, so readers get a non-null list unless
 * setStation_list was given null.
 */
public class Response_StationList extends ResponseReturn {

    private ArrayList<StationData> station_list = new ArrayList<>();

    public ArrayList<StationData> getStation_list() {
        return station_list;
    }

    public void setStation_list(ArrayList<StationData> station_list) {
        this.station_list = station_list;
    }
}
