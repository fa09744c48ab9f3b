/*
 * Keeps a room's patient queue in step with a list adapter and an optional search box, and reports
 * per-type counts to a listener. queueInit loads a full snapshot into the shared list `queues` and
 * the id map `dictionaryQueue`, then sorts it and hands it to the adapter. queueEvent then applies
 * single server events (add, move out, finish, call, status change) to both collections, refreshes
 * the adapter and recounts. queueInit must run before queueEvent, because the event handlers read
 * `pref`, which only queueInit sets. Queues with status_id 1 are tracked as id strings in
 * `callQueue`, which is also published through GlobalVar.checkCallQueue.
 */
package queq.hospital.room.controller

import android.annotation.SuppressLint
import android.content.Context
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import java.io.Serializable

import kotlin.properties.Delegates

import queq.hospital.room.GlobalVar
import queq.hospital.room.R
import queq.hospital.room.adapter.QueueAdapter
import queq.hospital.room.datamodel.Queue
import queq.hospital.room.datamodel.QueueEvent
import queq.hospital.room.datamodel.Queue_Init
import queq.hospital.room.dataresponse.ResponseReturn
import queq.hospital.room.helper.PreferencesManager
import queq.hospital.room.helper.WriteLogs
import queq.hospital.room.utils.getQueueAmountQueueType
import queq.hospital.room.utils.setPriorityNumber
import queq.hospital.room.utils.sortByTime

import service.library.connection.listener.CallBack
import service.library.util.ValidateUtils

import timber.log.Timber

/**
 * Only the two- and three-argument constructors set the listener and adapter. After the
 * no-argument one, reading either throws IllegalStateException through Delegates.notNull.
 */
class QueueController2() : Serializable{
    /**
     * The queue shown as being called. It is cleared when that queue is moved out, finished or
     * gets a status update.
     */
    private var queueCalling: Queue? = null
    /**
     * A value of 1 makes setQueueCalling clear the calling queue when the same queue is selected
     * again outside an event.
     */
    private var isClickChangeRoom:Int = 0
    private var onQueueListener: onQueueListener2 by Delegates.notNull()
    /**
     * A room id compared with each incoming queue's r_id in eventQueueNew. A match there means the
     * room being switched to.
     */
    private var queueUpdateChangeRoom: Int = 0
    val queues = ArrayList<Queue>()
    /**
     * Keyed by q_id, so lookups in getQueueById need no scan of `queues`. Every path that adds to
     * or removes from `queues` here also updates this map.
     */
    private val dictionaryQueue = LinkedHashMap<Int, Queue>()
    private var queueItemAdapter: QueueAdapter by Delegates.notNull()
    private var appType: String? = null
    /**
     * Only the three-argument constructor or queueEvent sets this. Until then it is null, and
     * setEditText from queueInit does nothing.
     */
    private var editText: EditText? = null
    private val wLogs = WriteLogs()
    /**
     * Ids are stored as strings because GlobalVar.checkCallQueue is compared with q_id.toString().
     */
    private val callQueue= arrayListOf<String>()
    private var type=""
    private var pref: PreferencesManager by Delegates.notNull()
    /**
     * Of these callbacks, this class itself only calls onAmountChange.
     */
    interface onQueueListener2 {
        fun onAmountChange(amountA: Int, amountB: Int, amountC: Int, amountD: Int)
        fun onCallQueue(queue_id: Int, callBack: CallBack<ResponseReturn>)
        fun retryCallQueue(queue_id: Int, callBack: CallBack<ResponseReturn>)
        fun onUpdateStatusQueue(queue_id: Queue, textStatus: String)
        fun onNewQueue(queue: Queue)
        val clickChangeRoom: Int
        val queueCalling: Queue
    }

    constructor(onQueueListener: onQueueListener2, queueItemAdapter: QueueAdapter) : this() {
        this.onQueueListener = onQueueListener
        this.queueItemAdapter = queueItemAdapter
        // The adapter gets the same list instance, so later changes to `queues` reach it once it
        // is notified or given the list again.
        queueItemAdapter.setQueue_list(queues)
    }

    constructor(onQueueListener: onQueueListener2, queueItemAdapter: QueueAdapter,editText: EditText) : this() {
        this.onQueueListener = onQueueListener
        this.queueItemAdapter = queueItemAdapter
        this.editText=editText
        queueItemAdapter.setQueue_list(queues)
        // Typing in the box filters the adapter and records the text in textSearch.
        editText.addTextChangedListener(filterQueueNoWatcher)
    }

    @SuppressLint("LongLogTag")
    fun queueInit(queue_init: Queue_Init?,no_room:Boolean?,appType:String,type:String,context: Context) {
        pref= PreferencesManager(context)
        if (queue_init != null) {
            clearQueue()
            this.appType=appType
            this.type=type
            setEditText("")
            callQueue.clear()
            GlobalVar.clearCheckCallQueue()
        // No-room mode loads the station's unassigned list; otherwise the room's own list is
        // loaded.
        if (no_room!!){
            val iterator = queue_init.no_room_queue_list.iterator()
            while (iterator.hasNext()) {
                val queue = iterator.next()
                dictionaryQueue[queue.q_id!!] = queue
                setPriorityNumber(queue, context)
                queues.add(queue)
                checkCallQueue(queue)
                // A queue counts as calling only when its status text equals the localized calling
                // string from the activity's resources.
                if (queue.status==queueItemAdapter.getActivity().getString(R.string.text_queue_calling)) {
                    setQueueCalling(queue,true)
                }
            }
        }
        else{
            val iterator = queue_init.queue_list.iterator()
            while (iterator.hasNext()) {
                val queue = iterator.next()
                dictionaryQueue[queue.q_id!!] = queue
                setPriorityNumber(queue, context)
                queues.add(queue)
                checkCallQueue(queue)
                Timber.d("QueueAll 2: " + queue.q_id)
                if (queue.status==queueItemAdapter.getActivity().getString(R.string.text_queue_calling)) {
                    setQueueCalling(queue,true)
                }
            }
        }
            // The list is sorted once after all items are added, so the adapter receives it in
            // time order.
            sortByTime(queues)
            queueItemAdapter.setQueue_list(queues)
            initQueueAmount(queues)
        }
    }

    /**
     * Example: A=2, B=1, S=3, C=0, D=4 reports (2, 4, 0, 4), because S is folded into the B slot.
     * An empty list reports four zeros.
     */
    private fun initQueueAmount(queues: ArrayList<Queue>) {
        val amountA = getQueueAmountQueueType(queues, "A")
        val amountB = getQueueAmountQueueType(queues, "B")
        val amountC = getQueueAmountQueueType(queues, "C")
        val amountD = getQueueAmountQueueType(queues, "D")
        val amountS = getQueueAmountQueueType(queues, "S")
        if (!ValidateUtils.isEmpty(queues)) {
            if (onQueueListener != null) {
                onQueueListener.onAmountChange(amountA, amountB + amountS, amountC, amountD)
            }
        } else {
            onQueueListener.onAmountChange(0, 0, 0, 0)
        }
    }

    /**
     * Plays the device's default notification sound through the adapter's activity. Any exception
     * is printed and not rethrown.
     */
    fun alertSound(){
        try {
            val notification: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val r: Ringtone = RingtoneManager.getRingtone(queueItemAdapter.getActivity(), notification)
            r.play()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("LongLogTag")
    fun queueEvent(queue: QueueEvent?, writeLogs: Boolean, context: Context,roomID:Int,noRoom:Boolean,stationID: Int,editText:EditText) {
        if (queue != null) {
            // The watcher is taken off the old box first, so each box holds it once.
            this.editText?.removeTextChangedListener(filterQueueNoWatcher)
            this.editText=editText
            editText.addTextChangedListener(filterQueueNoWatcher)
            queueItemAdapter.filter
            // NEW, MVI, APMVI and BCR add a queue. MVO and BRO remove one as a move out. FIN and
            // WAI remove one as finished. Any other type is ignored.
            when (queue.event_type) {
                "NEW" -> {
                    Timber.d("queueEvent 1")
                    eventQueueNew(queue, writeLogs,noRoom)
                }
                "MVI" -> {
                    Timber.d("queueEvent 2")
                    eventQueueNew(queue, writeLogs,noRoom)
                }
                "APMVI"-> {
                    Timber.d("queueEvent 3")
                    eventQueueNew(queue, writeLogs,noRoom)
                }
                "MVO"->{
                    Timber.d("queueEvent 4")
                    eventQueueMoveRoom(queue)
                }
                "FIN" -> {
                    Timber.d("queueEvent 5")
                    eventQueueFinish(queue)
                }
                "WAI"->{
                    Timber.d("queueEvent 6")
                    eventQueueFinish(queue)
                }
                "CAL" -> {
                    eventQueueCall(queue)
                    Timber.d("queueEvent 7")
                    // eventQueueCall already sets the calling queue when the id is known. This
                    // call also sets it when the queue is not in the list.
                    setQueueCalling(queue,true)
                }
                "QUE"->{
                    Timber.d("queueEvent 8 : ${queue.r_id}")
                    eventQueueUpdateStatus(queue)
                }
                "BRO"->{

                    // A broadcast move-out applies only to this room's id, and only in no-room
                    // mode.
                    if (roomID==queue.r_id){
                        if(noRoom){
                            eventQueueMoveRoom(queue)
                            Timber.d("queueEvent 9")
                        }
                    }else{
                        Timber.d("queueEvent 10")
                    }
                }
                "BCR"->{
                    // A BCR event adds a queue only when the stored preference says the station
                    // runs without rooms.
                    if (pref.getNoRoomQueue()){
                        Timber.d("queueEvent 11")
                        eventQueueNew(queue, writeLogs,noRoom)
                    }else{
                        Timber.d("queueEvent 13")
                    }

                }
            }
        }
    }

    fun updateQueueSwitchRoom(queueUpdateChangeRoom: Int) {
        this.queueUpdateChangeRoom=queueUpdateChangeRoom
    }

    /**
     * Duplicates are detected by q_id in `queues` and only logged. A new queue is accepted in two
     * ways. It may belong to the room in queueUpdateChangeRoom when that is also the stored
     * current room. In no-room mode it may belong to this station with r_id 0. Example:
     * queueUpdateChangeRoom=5, event r_id=5 and current room 5 adds it. With current room 6, it is
     * dropped without a log.
     */
    private fun eventQueueNew(queue: Queue, isLogs: Boolean,noRoom: Boolean) {
        if (!isDup(queue)) {
            if (queueUpdateChangeRoom==queue.r_id){
                if (pref.getCurrentRoomID() == queue.r_id) {
                    wLogs.write(String.format("%s %s %s", "No Dup", queue.q_id, queue.q_no),isLogs)
                        setPriorityNumber(queue, queueItemAdapter.getActivity())
                        dictionaryQueue[queue.q_id!!] = queue
                        queueItemAdapter.addedQueue(queue)
                        sortByTime(queues)
                        changeAmount(queue, false)
                        // The stored search text is applied again, so a new item does not show
                        // through an active filter.
                        queueItemAdapter.filter.filter(textSearch)
                    Timber.d("BRC : 1")
                }
            }else{
                if (noRoom){
                    if (queue.s_id==pref.getStationID()&&queue.r_id==0){
                        wLogs.write(String.format("%s %s %s", "No Dup", queue.q_id, queue.q_no),isLogs)
                        setPriorityNumber(queue, queueItemAdapter.getActivity())
                        dictionaryQueue[queue.q_id!!] = queue
                        queueItemAdapter.addedQueue(queue)
                        sortByTime(queues)
                        changeAmount(queue, false)
                        queueItemAdapter.filter.filter(textSearch)
                        Timber.d("BRC : 2")
                    }else{
                        Timber.d("BRC : 3")
                    }

                }
            }
        } else {
            Timber.d("BRC : 4")
            wLogs.write(String.format("%s %s %s", "Dup", queue.q_id, queue.q_no),isLogs)
        }
    }

    /**
     * The last text typed in the search box, kept so that code outside the watcher can apply the
     * same filter again.
     */
    private var textSearch:String=""

    private val filterQueueNoWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }
        // Only the final text matters, so the other two callbacks are left empty.
        override fun afterTextChanged(s: Editable) {
            textSearch=s.toString()
            queueItemAdapter.filter.filter(s.toString())
        }
    }

    /**
     * Scans the list, not the map, so the test follows what the adapter was given.
     */
    private fun isDup(queue: Queue): Boolean {
        var isDup = false
        for (listed in queues) {
            if (listed.q_id==queue.q_id) {
                isDup = true
                break
            }
        }
        return isDup
    }

    private fun setEditText(string: String) {
        if (editText != null)
            editText!!.setText(string)
    }

    @SuppressLint("LongLogTag")
    private fun eventQueueMoveRoom(queueEvent: Queue) {
        if (pref.getNoRoomQueue()) {
            Timber.d("eventQueueMoveRoom 2: 1 --" + queueEvent.r_id + "--" + pref.getCurrentRoomID())
            if (queueCalling != null) {
                if (queueCalling!!.q_id==queueEvent.q_id) {
                    setQueueCalling(null, false)
                }
            }
            removeQueue(queueEvent)
            queueItemAdapter.setQueue_list(queues)
            changeAmount(queueEvent, true)
        }else{
            if (pref.getCurrentRoomID() == queueEvent.r_id) {
                Timber.d("eventQueueMoveRoom 2: 2 --" + queueEvent.r_id + "--" + pref.getCurrentRoomID())
                if (queueCalling != null) {
                    if (queueCalling!!.q_id==queueEvent.q_id) {
                        setQueueCalling(null, false)
                    }
                }
                removeQueue(queueEvent)
                queueItemAdapter.setQueue_list(queues)
                changeAmount(queueEvent, true)
            }
        }
    }
    @SuppressLint("LongLogTag")
    private fun eventQueueFinish(queueEvent: Queue) {
        if (pref.getCurrentRoomID() == queueEvent.r_id) {
            removeQueue(queueEvent)
            if (queueCalling != null) {
                if (queueCalling!!.q_id==queueEvent.q_id) {
                    setQueueCalling(null, false)
                    Timber.d("queueEvent 5.1")
                }
            }
                if (queueItemAdapter != null) {
                    Timber.d("queueEvent 5.2")
                    queueItemAdapter.setQueue_list(queues)
                }
            changeAmount(queueEvent, true)
            removeCallQueue(queueEvent)
        }
    }

    @SuppressLint("LongLogTag")
    private fun eventQueueUpdateStatus(queueEvent: Queue) {
        val queue: Queue? = getQueueById(queueEvent.q_id)
        if (queue != null) {
            queue.status = queueEvent.status
            queue.status_id = queueEvent.status_id
            queue.q_id = queueEvent.q_id
            queue.r_id = queueEvent.r_id
            queue.s_id = queueEvent.s_id
            // Any status update ends the queue's called state on the item.
            queue.isCallQueue = false
            if (queueCalling != null) {
                if (queueCalling!!.q_id==queueEvent.q_id) {
                    setQueueCalling(null, false)
                    Timber.d("eventQueueUpdateStatus 1: " + queueEvent)
                }
            }
            if (queueItemAdapter != null) {
                queueItemAdapter.setQueue_list(queues)
                Timber.d("eventQueueUpdateStatus 2: " + queueEvent)
            }
            // Only a cleared status or one in the 93..95 range takes the queue off the call list
            if (queueEvent.status_id == 0 || (93 <= queueEvent.status_id && 95 >= queueEvent.status_id)) {
                removeCallQueue(queue)
            }
        } else {
            Timber.d("eventQueueUpdateStatus 3: " + queueEvent.s_id+" , "+queueEvent.r_id)
            eventQueueNew(queueEvent, true, pref.getNoRoomQueue())
        }
    }

    @SuppressLint("LongLogTag")
    private fun eventQueueCall(queueEvent: Queue) {
        val queue: Queue?  = getQueueById(queueEvent.q_id)
        if(queue != null) {
            queue.status = queueEvent.status
            queue.status_id = queueEvent.status_id
            queue.isCallQueue = true
            setQueueCalling(queueEvent,true)
            if(queueItemAdapter.getQueue_list() != null) {
                queueItemAdapter.setQueue_list(queues)
            }
            checkCallQueue(queue)
        }
    }


    /**
     * Lookup is by q_id, so a different object with the same id still removes the stored entry.
     * The adapter is notified even when nothing was found.
     */
    fun removeQueue(queueEvent: Queue) {
        val queue: Queue? = getQueueById(queueEvent.q_id)
        if (queue != null) {
            queues.remove(queue)
            dictionaryQueue.remove(queue.q_id!!)
        }
        queueItemAdapter.notifyDataSetChanged()
    }

    private fun clearQueue() {
        if (!ValidateUtils.isEmpty(dictionaryQueue)) {
            dictionaryQueue.clear()
        }
        if (!ValidateUtils.isEmpty(queues)) {
            queues.clear()
        }
    }

    /**
     * Recounts from the whole current list, in the same way as initQueueAmount but without the
     * empty-list branch. The count for each type is computed the same way either way.
     */
    fun changeAmount(queue: Queue, remove: Boolean) {
        val amountA = getQueueAmountQueueType(queues, "A")
        val amountB = getQueueAmountQueueType(queues, "B")
        val amountC = getQueueAmountQueueType(queues, "C")
        val amountD = getQueueAmountQueueType(queues, "D")
        val amountS = getQueueAmountQueueType(queues, "S")
        onQueueListener.onAmountChange(amountA, amountB + amountS, amountC, amountD)
    }

    fun getAdapter(): QueueAdapter? {
        return this.queueItemAdapter
    }


    fun getQueueCalling(): Queue? {
        return this.queueCalling
    }

    // With a room change clicked, selecting the current calling queue again (not from an event) clears it
    fun setQueueCalling(queueCalling: Queue?, isEventCall: Boolean) {
        if (this.queueCalling != null) {
            if (queueCalling != null) {
                if (isClickChangeRoom == 1) {
                    if (this.queueCalling!!.q_id == queueCalling.q_id) {
                        if (!isEventCall) {
                            Timber.d("setQueueCalling : 1")
                            this.queueCalling = null
                        } else {
                            Timber.d("setQueueCalling : 2")
                            this.queueCalling = queueCalling
                        }
                    } else {
                        Timber.d("setQueueCalling : 2")
                        this.queueCalling = queueCalling
                    }
                } else {
                    Timber.d("setQueueCalling : 3")
                    this.queueCalling = queueCalling
                }
            } else {
                Timber.d("setQueueCalling : 4")
                this.queueCalling = queueCalling
            }
        } else {
            Timber.d("setQueueCalling : 4")
            this.queueCalling = queueCalling
        }
    }

    /**
     * Returns null for an empty map or an unknown id.
     */
    private fun getQueueById(q_id: Int): Queue? {
        var queue: Queue? = null
        if (!ValidateUtils.isEmpty(dictionaryQueue)) {
            queue = dictionaryQueue.get(q_id)
        }
        return queue
    }

    @SuppressLint("LongLogTag")
    private fun checkCallQueue(queue: Queue) {
        if (queue.status_id==1){
            if(!GlobalVar.checkCallQueue.contains(queue.q_id.toString())){
                callQueue.add(queue.q_id.toString())
                GlobalVar.checkCallQueue=callQueue
                Timber.d("CheckCallQueue controller 1: " + queue.q_no+" : "+GlobalVar.checkCallQueue)
            }
        }

    }

    @SuppressLint("LongLogTag")
    private fun removeCallQueue(queue: Queue){
        if (GlobalVar.checkCallQueue.contains(queue.q_id.toString())){
            callQueue.remove(queue.q_id.toString())
            GlobalVar.checkCallQueue=callQueue
            Timber.d("CheckCallQueue controller 2: " + queue.q_no+" : "+GlobalVar.checkCallQueue)
        }

    }

    /**
     * Stored as an Int and read as 1 by setQueueCalling.
     */
    fun setClickChangeRoom( isClick:Int){
        this.isClickChangeRoom=isClick
    }

    fun getClickChangeRoom(): Int {
        return this.isClickChangeRoom
    }

}
