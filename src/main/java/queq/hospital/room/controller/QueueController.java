/*
 * Keeps a room's queue list in step with a server snapshot and live queue events, and drives the
 * on-screen adapter from it. queueInit rebuilds everything from a snapshot, and queueEvent then
 * routes each event by type to add, remove, update or mark a queue as called. The queues list and
 * the q_id-keyed dictionaryQueue hold the same entries and are changed together. After changes the
 * adapter is re-filtered with the last search text. Ids of queues with status_id 1 are mirrored
 * into GlobalVar's check list, and count changes go to the listener.
 */
package queq.hospital.room.controller;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import queq.hospital.room.GlobalVar;
import queq.hospital.room.R;
import queq.hospital.room.adapter.QueueAdapter;
import queq.hospital.room.datamodel.Queue;
import queq.hospital.room.datamodel.QueueEvent;
import queq.hospital.room.datamodel.Queue_Init;
import queq.hospital.room.dataresponse.ResponseReturn;
import queq.hospital.room.helper.PreferencesManager;
import queq.hospital.room.helper.WriteLogs;
import queq.hospital.room.utils.UtilKt;

import service.library.connection.listener.CallBack;
import service.library.util.ValidateUtils;

import timber.log.Timber;

public class QueueController implements Serializable {
    private ArrayList<Queue> queues = new ArrayList<>();
    /**
     * Lookup by q_id for the same Queue objects held in queues; the LinkedHashMap keeps insertion
     * order.
     */
    private HashMap<Integer, Queue> dictionaryQueue = new LinkedHashMap<Integer, Queue>();
    private onQueueListener onQueueListener;
    private QueueAdapter queueItemAdapter;
    /**
     * The queue currently shown as being called, or null. It is changed only through
     * setQueueCalling.
     */
    private Queue queueCalling;

    private WriteLogs wLogs = new WriteLogs();
    private String appType;
    /**
     * Room id set by updateQueueSwitchRoom. eventQueueNew compares it with an event's r_id to pick
     * which acceptance rule to use. It starts at 0.
     */
    private int queueUpdateChangeRoom;

    /**
     * Set from outside through setClickChangeRoom; only setQueueCalling reads it, and only the
     * value 1 changes its behaviour.
     */
    private int isClickChangeRoom = 0;
    private EditText editText;
    private PreferencesManager pref;
    private Context context;

    /**
     * Local list of q_id strings that is pushed whole into GlobalVar's check list on each change,
     * so the global list ends up matching this list.
     */
    private ArrayList<String> callQueue = new ArrayList<String>();

    /**
     * This form leaves editText, pref and context unset. Only the four-argument constructor sets
     * them and attaches the search watcher.
     */
    public QueueController(QueueController.onQueueListener listener, QueueAdapter adapter) {
        this.onQueueListener = listener;
        this.queueItemAdapter = adapter;
        this.queueItemAdapter.setQueue_list(getQueues());
    }

    public QueueController(QueueController.onQueueListener listener, QueueAdapter adapter, EditText editText, Context context) {
        this.onQueueListener = listener;
        this.queueItemAdapter = adapter;
        this.editText = editText;
        this.queueItemAdapter.setQueue_list(getQueues());
        this.editText.addTextChangedListener(filterQueueNoWatcher);

        pref = new PreferencesManager(context);
        this.context = context;
    }

    /**
     * Last search text typed into the box. Re-applied to the adapter filter after list changes so
     * the shown rows stay filtered.
     */
    private String textSearch = "";
    private TextWatcher filterQueueNoWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            textSearch = s.toString();
            getAdapter().getFilter().filter(s.toString());
        }
    };


    /**
     * Runs only when queue_init is non-null, even when isList is true and the rows come from
     * queus. Clearing the lists, the search box and both call-id lists first means the snapshot
     * fully replaces the earlier state.
     */
    public void queueInit(ArrayList<Queue> queus, Queue_Init queue_init, Boolean isList, String apptype, Context context) {
        if (queue_init != null) {
            clearQueue();
            appType = apptype;
            // Setting the box to empty fires the watcher, which also resets textSearch and the
            // adapter filter.
            setEditText("");
            callQueue.clear();
            GlobalVar.INSTANCE.clearCheckCallQueue();
            Queue queue;

            // The list path does not set queueCalling. Only the queue_init path marks as calling
            // the queues whose status text equals the calling string resource.
            if (isList) {
                for (int i = 0; i < queus.size(); i++) {
                    queue = queus.get(i);

                    getDictionaryQueue().put(queue.getQ_id(), queue);
                    queue.setInit(true);

                    UtilKt.setPriorityNumber(queue,context);
                    getQueues().add(queue);
                    checkCallQueue(queue);
                }

                initQueueAmount(queus);
            } else {
                for (int i = 0; i < queue_init.getQueue_list().size(); i++) {

                    queue = queue_init.getQueue_list().get(i);
                    getDictionaryQueue().put(queue.getQ_id(), queue);

                    queue.setInit(true);
                    UtilKt.setPriorityNumber(queue,context);
                    getQueues().add(queue);
                    checkCallQueue(queue);

                    if(queue.getStatus().equals(context.getString(R.string.text_queue_calling))){
                        setQueueCalling(queue,true);
                    }
                }
                initQueueAmount(queue_init.getQueue_list());
            }


            // Sorted once after all rows are added, then handed to the adapter.
            UtilKt.sortByTime(getQueues());
            getAdapter().setQueue_list(getQueues());

        }
    }

    /**
     * Reports the count for both empty and non-empty lists. The non-empty branch only logs when no
     * listener is set.
     */
    private void initQueueAmount(ArrayList<Queue> value){
        if(!ValidateUtils.isEmpty(value)) {
            if (onQueueListener != null) {
                onQueueListener.onAmountChange(value);
            }else {
                Timber.e("initQueueAmount2 : " + value.size());
            }
        }else {
            Timber.e("initQueueAmount3 : " + value.size());
            onQueueListener.onAmountChange(value);
        }
    }

    /**
     * Plays the default notification ringtone using the context from the four-argument
     * constructor. Any exception is printed and swallowed.
     */
    public void alertSound() {
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(context, notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The given box replaces the stored one, and the watcher moves over with it. Event codes are
     * matched exactly; codes not listed in the switch are ignored.
     */
    public void queueEvent(QueueEvent qEvent, boolean isLog, Context context, int RoomId, boolean IsJoinStation, int stationId, EditText editText) {
        if (qEvent != null) {

            // The watcher is taken off the old box first, so each box holds it once.
            if (this.editText != null) {
                this.editText.removeTextChangedListener(filterQueueNoWatcher);
            }
            this.editText = editText;
            this.editText.addTextChangedListener(filterQueueNoWatcher);

            getAdapter().getFilter();

            switch (qEvent.getEvent_type()) {
                case "NEW":
                    Timber.d("queueEvent 1");
                    eventQueueNew(qEvent, isLog, IsJoinStation);
                    break;
                case "MVI":
                    Timber.d("queueEvent 2");
                    eventQueueNew(qEvent, isLog, IsJoinStation);
                    break;
                case "APMVI":
                    Timber.d("queueEvent 3");
                    eventQueueNew(qEvent, isLog, IsJoinStation);
                    break;
                case "MVO":
                    Timber.d("queueEvent 4");
                    eventQueueMoveRoom(qEvent);
                    break;
                case "FIN":
                    Timber.d("queueEvent 5");

                    eventQueueFinish(qEvent);
                    break;
                case "WAI":
                    Timber.d("queueEvent 6");
                    eventQueueFinish(qEvent);
                    break;
                // eventQueueCall sets the calling queue only when the id is already known. The
                // following call sets it from the event in every case.
                case "CAL":
                    eventQueueCall(qEvent);
                    Timber.d("queueEvent 7");
                    setQueueCalling(qEvent, true);
                    break;

                // Updates an existing queue in place. An unknown id is handed to eventQueueNew,
                // with the no-room-queue preference standing in for the joined-station flag.
                case "QUE":
                    Timber.d("queueEvent 8 : " + qEvent.getR_id());

                    eventQueueUpdateStatus(qEvent);
                    break;

                // Removes the queue only when the event is for this room and the station is
                // joined.
                case "BRO":
                    if(RoomId == qEvent.getR_id()){
                        if(IsJoinStation){
                            eventQueueMoveRoom(qEvent);
                            Timber.d("queueEvent 9");
                        }
                    }else{
                        Timber.d("queueEvent 10");
                    }
                    break;

                // Adds the queue only when the no-room-queue preference is on.
                case "BCR":
                    if (pref.getNoRoomQueue()) {
                        Timber.d("queueEvent 11");
                        eventQueueNew(qEvent, isLog, IsJoinStation);
                    } else {
                        Timber.d("queueEvent 13");
                    }
                    break;

                case "FAP":
                    Timber.d("queueEvent 14");
                    eventQueueMoveRoom(qEvent);
                    break;
            }
        }
    }

    public void updateQueueSwitchRoom(int q_id){
        queueUpdateChangeRoom = q_id;
    }

    /**
     * Drops events whose q_id is already in queues. A new queue is accepted in two cases. In the
     * first, its r_id equals queueUpdateChangeRoom and also the current room. In the second, the
     * station is joined, its s_id matches the saved station and its r_id is 0. For example, while
     * queueUpdateChangeRoom is still 0, an event with r_id 0 takes the first branch and is added
     * only if the current room id is also 0.
     */
    private void eventQueueNew(Queue queue, boolean isLog,boolean IsJoinedStation) {
        boolean is_dup = isDup(queue);
        if (!is_dup) {
            // No Dup
            if(queueUpdateChangeRoom == queue.getR_id()){
                if(pref.getCurrentRoomID() == queue.getR_id()){
                    wLogs.write(String.format("%s %s %s", "No Dup", queue.getQ_id(), queue.getQ_no()),isLog);

                    UtilKt.setPriorityNumber(queue,context);

                    getDictionaryQueue().put(queue.getQ_id(), queue);
                    // The queue goes in through the adapter, and the dictionary is updated
                    // directly.
                    getAdapter().addedQueue(queue);
                    UtilKt.sortByTime(getQueues());

                    changeAmount(queue,false);

                    getAdapter().getFilter().filter(textSearch);
                    Timber.d("BRC : 1");
                }
            }else {

                if (IsJoinedStation) {
                    if (queue.getS_id() == pref.getStationID()
                            && queue.getR_id() == 0
                            ) {

                        wLogs.write(String.format("%s %s %s", "No Dup", queue.getQ_id(), queue.getQ_no()),isLog);

                        UtilKt.setPriorityNumber(queue,context);

                        getDictionaryQueue().put(queue.getQ_id(), queue);
                        getAdapter().addedQueue(queue);
                        UtilKt.sortByTime(getQueues());

                        changeAmount(queue,false);

                        getAdapter().getFilter().filter(textSearch);
                        Timber.d("BRC : 2");
                    } else {
                        Timber.d("BRC : 3");
                    }
                }
            }
        }
        else {
            Timber.d("BRC : 4");
            wLogs.write(String.format("%s %s %s", "Dup", queue.getQ_id(), queue.getQ_no()),isLog);
        }
    }

    /**
     * Linear scan of queues by q_id; the dictionary is not consulted.
     */
    private boolean isDup(Queue queue) {
        boolean is_dup = false;
        for (int i = 0; i < queues.size(); i++) {
            Queue q2 = queues.get(i);
            if (q2.getQ_id() == queue.getQ_id()) {
                is_dup = true;
                break;
            }
        }
        return is_dup;
    }

    private void setEditText(String value) {
        if (editText != null) {
            editText.setText(value);
        }
    }

    /**
     * With the no-room-queue preference on, the queue is removed whatever room it names. Otherwise
     * it is removed only when r_id matches the current room. The call-id entry is dropped in both
     * cases.
     */
    private void eventQueueMoveRoom(Queue qEvent) {
        if (pref.getNoRoomQueue()) {
            Timber.d("eventQueueMoveRoom 2: 1 --" + qEvent.getR_id()+ "--" + pref.getCurrentRoomID());

            // Clears the calling queue first if it is the one leaving, so the header does not show
            // a queue no longer in the list.
            if (getQueueCalling() != null && getQueueCalling().getQ_id() == qEvent.getQ_id()) {
                setQueueCalling(null, false);
            }

            removeQueue(qEvent);
            if (getAdapter() != null) {
                getAdapter().setQueue_list(getQueues());
            }
            changeAmount(qEvent,true);
        } else {
            if (pref.getCurrentRoomID() == qEvent.getR_id()) {
                Timber.d("eventQueueMoveRoom 2: 2 --" + qEvent.getR_id()+ "--" + pref.getCurrentRoomID());
                if (getQueueCalling() != null && getQueueCalling().getQ_id() == qEvent.getQ_id()) {
                    setQueueCalling(null, false);
                }

                removeQueue(qEvent);
                if (getAdapter() != null) {
                    getAdapter().setQueue_list(getQueues());
                }
                changeAmount(qEvent,true);
            }
        }
        removeCallQueue(qEvent);
    }

    /**
     * Handles finish and wait events, but only for the current room. Events for other rooms leave
     * every list unchanged.
     */
    private void eventQueueFinish(Queue qEvent) {
        Timber.d("queueEvent 5.0 : "+pref.getCurrentRoomID()+" / "+qEvent.getR_id());
        if (pref.getCurrentRoomID() == qEvent.getR_id()) {
            removeQueue(qEvent);

            if (getQueueCalling() != null && getQueueCalling().getQ_id() == qEvent.getQ_id()) {
                setQueueCalling(null, false);
                Timber.d("queueEvent 5.1");
            }

            if (getAdapter() != null) {
                Timber.d("queueEvent 5.2");
                getAdapter().setQueue_list(getQueues());
            }

            changeAmount(qEvent,true);
            removeCallQueue(qEvent);
        }
    }

    /**
     * Copies status, ids and room/station onto the stored object and clears its called flag.
     * Status ids 0 and 93 to 95 also remove it from the call-id list.
     */
    private void eventQueueUpdateStatus(Queue qEvent) {
        Queue q = getQueueById(qEvent.getQ_id());
        if (q != null) {
            q.setStatus(qEvent.getStatus());
            q.setStatus_id(qEvent.getStatus_id());

            q.setQ_id(qEvent.getQ_id());
            q.setR_id(qEvent.getR_id());
            q.setS_id(qEvent.getS_id());
            q.setCallQueue(false);

            if (getQueueCalling() != null && getQueueCalling().getQ_id() == qEvent.getQ_id()) {
                setQueueCalling(null, false);
                Timber.d("eventQueueUpdateStatus 1: "+qEvent);
            }

            if (getAdapter() != null) {
                getAdapter().setQueue_list(getQueues());
                Timber.d("eventQueueUpdateStatus 2: "+qEvent);
            }
            if (qEvent.getStatus_id() == 0 || (qEvent.getStatus_id()>=93 && qEvent.getStatus_id()<=95)) {
                removeCallQueue(q);
            }
        }
        else
        {
            Timber.d("eventQueueUpdateStatus 3: "+qEvent.getS_id()+" , "+qEvent.getR_id());
            eventQueueNew(qEvent,true,pref.getNoRoomQueue());
        }
    }

    /**
     * Ignored when the q_id is unknown. Otherwise the stored queue is marked called, and if its
     * status_id is 1 its id is added to the call-id list.
     */
    public void eventQueueCall(Queue qEvent) {
        Queue q = getQueueById(qEvent.getQ_id());
        if (q != null) {
            q.setStatus(qEvent.getStatus());
            q.setStatus_id(qEvent.getStatus_id());
            q.setCallQueue(true);
            setQueueCalling(qEvent,true);
            if(getAdapter().getQueue_list() != null){
                getAdapter().setQueue_list(getQueues());
            }
            checkCallQueue(q);
        }
    }

    /**
     * Removes the entry from both collections by q_id. The adapter is told to redraw even when the
     * id was not found.
     */
    public void removeQueue(Queue queue) {
        Queue q = getQueueById(queue.getQ_id());
        if (q != null) {
            getQueues().remove(q);
            getDictionaryQueue().remove(q.getQ_id());
        }
        getAdapter().notifyDataSetChanged();
    }

    public void clearQueue() {
        if (!ValidateUtils.isEmpty(dictionaryQueue)) {
            getDictionaryQueue().clear();
        }
        if (!ValidateUtils.isEmpty(getQueues())) {
            getQueues().clear();
        }
    }

    /**
     * The parameters are not read; the listener always receives the full queues list.
     */
    public void changeAmount(Queue queue,boolean isMove){
        if(onQueueListener != null){
            onQueueListener.onAmountChange(queues);
        }
    }

    public QueueAdapter getAdapter() {
        return queueItemAdapter;
    }

    public ArrayList<Queue> getQueues() {
        return queues;
    }

    private HashMap<Integer, Queue> getDictionaryQueue() {
        return dictionaryQueue;
    }

    /**
     * Returns null when the dictionary is empty or has no such q_id.
     */
    private Queue getQueueById(int Q_id) {
        if (!ValidateUtils.isEmpty(getDictionaryQueue())) {
            return getDictionaryQueue().get(Q_id);
        }
        return null;
    }

    /**
     * Callbacks to the hosting screen. Within this class only onAmountChange is invoked.
     */
    public interface onQueueListener {

        public void onCallQueue(int Q_id, CallBack<ResponseReturn> callback);

        public void onUpdateStatusQueue(Queue q,String statusID,Boolean is_log);

        public void retryCallQueue(int Q_id, CallBack<ResponseReturn> callback);

        void onAmountChange(ArrayList<Queue> value);

        void onNewQueue(Queue q);

        public int getClickChangeRoom();

        public Queue getQueueCalling();

    }

    public Queue getQueueCalling() {
        return queueCalling;
    }


    /**
     * Replaces queueCalling in every case except one: the change-room flag is 1, both values are
     * non-null, the ids match and isCalling is false, which clears it. For example, with flag 1,
     * current id 7 and value id 7 with isCalling false, the result is null. A null value always
     * clears it. The adapter is re-filtered afterwards.
     */
    public void setQueueCalling(Queue value, boolean isCalling) {
        if (queueCalling != null && value != null ) {
            if (isClickChangeRoom == 1) {
                if(queueCalling.getQ_id() == value.getQ_id() && !isCalling) {
                        Timber.d("setQueueCalling : 1");
                        queueCalling = null;
                }else {
                    Timber.d("setQueueCalling : 2");
                    queueCalling = value;
                }
            }else{
                Timber.d("setQueueCalling : 3");
                queueCalling = value;
            }
        } else {
            Timber.d("setQueueCalling : 4");
            queueCalling = value;
        }

        getAdapter().getFilter().filter(textSearch);
    }

    /**
     * Adds the id only for status_id 1 and only when GlobalVar does not already list it, so
     * repeated calls do not add it twice.
     */
    private void checkCallQueue(Queue queue){
        if(queue.getStatus_id()==1) {
            if (!GlobalVar.INSTANCE.getCheckCallQueue().contains(String.valueOf(queue.getQ_id()))) {
                callQueue.add(String.valueOf(queue.getQ_id()));
                GlobalVar.INSTANCE.setCheckCallQueue(callQueue);
                Timber.d("CheckCallQueue controller 1: "+queue.getQ_no() + " : " +GlobalVar.INSTANCE.getCheckCallQueue());
            }
        }
    }

    /**
     * Membership is checked in the global list but removal is from the local list, which is then
     * pushed back to GlobalVar.
     */
    private void removeCallQueue(Queue queue){
        if (GlobalVar.INSTANCE.getCheckCallQueue().contains(String.valueOf(queue.getQ_id()))) {
            callQueue.remove(String.valueOf(queue.getQ_id()));
            GlobalVar.INSTANCE.setCheckCallQueue(callQueue);
            Timber.d("CheckCallQueue controller 2: "+queue.getQ_no() + " : " +GlobalVar.INSTANCE.getCheckCallQueue());
        }
    }

    /**
     * Any value other than 1 makes setQueueCalling always take the new value.
     */
    public void setClickChangeRoom(int checkResult) {
        isClickChangeRoom = checkResult;
    }

    public int getClickChangeRoom() {
        return isClickChangeRoom;
    }
}
