package queq.hospital.room.dataresponse;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;


/**
 * Carries a list of queue-info entries alongside whatever ResponseReturn holds, for reading with
 * Gson.
 */
public class Response_QueueInfo extends ResponseReturn implements Serializable {

    /**
     * Gson maps this field to the JSON key queue_list rather than its Java name; when that key is
     * absent the list stays null.
     */
    @SerializedName("queue_list")
    private ArrayList<Response_QueueInfoList> queueList;

    public ArrayList<Response_QueueInfoList> getQueueList() {
        return queueList;
    }

    public void setQueueList(ArrayList<Response_QueueInfoList> queueList) {
        this.queueList = queueList;
    }
}
