package queq.hospital.room.dataresponse;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import queq.hospital.room.datamodel.QueueInfo;

public class Response_QueueInfo extends ResponseReturn implements Serializable {

    /**
     * Gson reads and writes this field under the JSON key queue_list. The Java name can change,
     * but the annotation value must stay.
     */
    @SerializedName("queue_list")
    private ArrayList<QueueInfo> queueList;

    public ArrayList<QueueInfo> getQueueList() {
        return queueList;
    }

    public void setQueueList(ArrayList<QueueInfo> queueList) {
        this.queueList = queueList;
    }
}
