/*
 * Holds the data returned after a login: user and hospital display values, a token, receipt and
 * queue-number settings, a language, a parameter string, three link strings and a list of station
 * and room pairs. It extends ResponseReturn and is Serializable, and its nested station entry is
 * Serializable as well. Every string field starts as an empty string and every int as 0, so unset
 * values read as empty rather than null; the station list is the one exception.
 */
package queq.hospital.room.dataresponse;

import java.io.Serializable;
import java.util.ArrayList;

public class ResponseLogin_V2 extends ResponseReturn implements Serializable {

    /**
     * With empty-string defaults, these getters return non-null values unless a setter was given
     * null.
     */
    private String user_name = "";
    private String hospital_name = "";
    private String user_token = "";
    private String hospital_logo = "";
    private String print_logo = "";
    private int receipt_amount = 0;
    private int queue_number_type = 0;
    private String lang = "";

    /**
     * The parameter and the three zone link strings are stored and returned exactly as given, with
     * no parsing or checking.
     */
    private String parameter = "";
    private String zone_links = "";
    private String zone_links_api = "";
    private String zone_links_socket = "";

    /**
     * Unlike the other fields, the list starts as null, so code that reads it before
     * setStation_list is called must check for null before iterating.
     */
    private ArrayList<ResponseLogin_V2_Station_list> station_list = null;

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getHospital_name() {
        return hospital_name;
    }

    public String getPrint_logo() {
        return print_logo;
    }

    public void setPrint_logo(String print_logo) {
        this.print_logo = print_logo;
    }

    public int getReceipt_amount() {
        return receipt_amount;
    }

    public void setReceipt_amount(int receipt_amount) {
        this.receipt_amount = receipt_amount;
    }

    public int getQueue_number_type() {
        return queue_number_type;
    }

    public void setQueue_number_type(int queue_number_type) {
        this.queue_number_type = queue_number_type;
    }

    /**
     * Returns the stored list itself, so a caller that edits it changes this object's contents.
     */
    public ArrayList<ResponseLogin_V2_Station_list> getStation_list() {
        return station_list;
    }

    public void setStation_list(ArrayList<ResponseLogin_V2_Station_list> station_list) {
        this.station_list = station_list;
    }

    public void setHospital_name(String hospital_name) {
        this.hospital_name = hospital_name;
    }

    public String getUser_token() {
        return user_token;
    }

    public void setUser_token(String user_token) {
        this.user_token = user_token;
    }

    public String getHospital_logo() {
        return hospital_logo;
    }

    public void setHospital_logo(String hospital_logo) {
        this.hospital_logo = hospital_logo;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getZone_links() {
        return zone_links;
    }

    public void setZone_links(String zone_links) {
        this.zone_links = zone_links;
    }

    public String getZone_links_api() {
        return zone_links_api;
    }

    public void setZone_links_api(String zone_links_api) {
        this.zone_links_api = zone_links_api;
    }

    public String getZone_links_socket() {
        return zone_links_socket;
    }

    public void setZone_links_socket(String zone_links_socket) {
        this.zone_links_socket = zone_links_socket;
    }

    /**
     * Each entry pairs a station id and name with a room id and name, with ids defaulting to 0 and
     * names to empty strings. It must stay Serializable because the outer class holds a list of
     * these entries, and Java serialization of the outer object throws NotSerializableException
     * when it reaches an element that is not serializable.
     */
    public static class ResponseLogin_V2_Station_list implements Serializable {
        private int station_id = 0;
        private String station_name = "";
        private int room_id = 0;
        private String room_name = "";

        public String getStation_name() {
            return station_name;
        }

        public void setStation_name(String station_name) {
            this.station_name = station_name;
        }

        public String getRoom_name() {
            return room_name;
        }

        public int getStation_id() {
            return station_id;
        }

        public void setStation_id(int station_id) {
            this.station_id = station_id;
        }

        public int getRoom_id() {
            return room_id;
        }

        public void setRoom_id(int room_id) {
            this.room_id = room_id;
        }

        public void setRoom_name(String room_name) {
            this.room_name = room_name;
        }
    }
}
