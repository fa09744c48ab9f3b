/*
 * Shows a full-width dialog where the user picks one reason from a list of end-room statuses, then
 * confirms or cancels closing the room. The constructor sets up the window, fills the title from
 * the saved room name and wires the buttons. The inner adapter lists the statuses, and a click on
 * a row writes that status into the dialog's endRoomStatus field, which the confirm button reads.
 * The result leaves only through CloseRoomCallback: onConfirm with the chosen status, or onCancel
 * on the close button, a back press or an outside touch.
 */
package queq.hospital.room.customview.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.properties.Delegates
import queq.hospital.room.R
import queq.hospital.room.datamodel.DataConfigLanguage
import queq.hospital.room.dataresponse.ResponseEndRoomStatusList
import queq.hospital.room.helper.PreferencesManager
import queq.hospital.room.utils.getDataConfigLanguage
import queq.hospital.room.utils.material
import timber.log.Timber

class DialogReasonEndRoom(
    context: Context, endRoomStatusList: MutableList<ResponseEndRoomStatusList.RoomStatusList>,
    closeRoomCallback: CloseRoomCallback
):Dialog(context){


    /**
     * Delegates.notNull throws if this is read before it is assigned; init assigns it right after
     * the layout is set, before any listener can fire.
     */
    private var string: DataConfigLanguage by Delegates.notNull()
    private val statusItemAdapter: StatusItemAdapter by lazy {StatusItemAdapter(context)}
    /**
     * The listeners capture the constructor argument, not this property, so assigning a new
     * callback here later does not change what the buttons and the cancel listener call.
     */
    var closeRoomCallback: CloseRoomCallback
    /**
     * Stays null until a row is clicked; the confirm button will not close the dialog while it is
     * null.
     */
    private var endRoomStatus : ResponseEndRoomStatusList.RoomStatusList? = null

    init {
        this.closeRoomCallback = closeRoomCallback
        // Android only accepts requestFeature before setContentView and throws otherwise, so this
        // must stay ahead of the layout call.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        )
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        this.setCanceledOnTouchOutside(true)
        this.setCancelable(true)
        // A touch outside and a back press both cancel; each reports it once, as the close button does.
        setOnCancelListener { closeRoomCallback.onCancel() }
        setContentView(R.layout.view_dialog_end_room)
        string = getDataConfigLanguage(context)

        val roomName = PreferencesManager(context).getRoomName()
        Timber.d("roomName : $roomName")

        // A bracketed part of the room name is shown on the second title line
        if(roomName.contains("(")){

            // Example: in "Room A (Ward 3)" the "(" is at index 7, so the title is substring(0, 6)
            // = "Room A", which drops the character just before the bracket. The second line
            // becomes "Ward 3" once both brackets are removed and the text is trimmed.
            val title = roomName.substring(0,roomName.indexOf("(")-1)
            val description = roomName.substring(roomName.indexOf("("),roomName.length)

            findViewById<TextView>(R.id.tvTitle).text = title
            findViewById<TextView>(R.id.tvTitle2).text = description.replace("(","").replace(")","").trim()

        }else{
            findViewById<TextView>(R.id.tvTitle).text = roomName
        }


        findViewById<TextView>(R.id.textConfirmClose).text = string.main_page.txt_confirm_close
        material(findViewById<ImageButton>(R.id.buttonClose),10)
        material(findViewById<LinearLayout>(R.id.buttonConfirm),10)
        initListener(closeRoomCallback)

        settingRecyclerViewStatus(context, endRoomStatusList)
    }

    private fun initListener(closeRoomCallback: CloseRoomCallback) {

        // dismiss does not fire the cancel listener, so onCancel is called here by hand, once.
        findViewById<ImageButton>(R.id.buttonClose).setOnClickListener {
            closeRoomCallback.onCancel()
            dismiss()
        }

        findViewById<LinearLayout>(R.id.buttonConfirm).setOnClickListener {
            // With no reason chosen the dialog stays open and shows the localized prompt instead.
            if(endRoomStatus == null){
                findViewById<TextView>(R.id.textPleaseInput).visibility = View.VISIBLE
                findViewById<TextView>(R.id.textPleaseInput).text = string.main_page.txt_reason_close_room
            }else{
                findViewById<TextView>(R.id.textPleaseInput).visibility = View.GONE
                closeRoomCallback.onConfirm(endRoomStatus!!)
                dismiss()
            }

        }
    }

    private fun settingRecyclerViewStatus(
        context: Context,
        endRoomStatusList: MutableList<ResponseEndRoomStatusList.RoomStatusList>
    ) {
        // This first access creates the lazy adapter; its setter stores the caller's list itself
        // and refreshes every row.
        statusItemAdapter.endRoomStatusData = endRoomStatusList
        findViewById<RecyclerView>(R.id.recyclerViewEndRoomStatus).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerViewEndRoomStatus).adapter = statusItemAdapter
    }

    interface CloseRoomCallback{
        fun onConfirm(endRoomStatus: ResponseEndRoomStatusList.RoomStatusList)
        fun onCancel()
    }


    /**
     * Declared inner so that rows can read and set the dialog's endRoomStatus directly.
     */
    inner class StatusItemAdapter(val context: Context): RecyclerView.Adapter<StatusItemAdapter.StatusViewHolder>() {
        /**
         * The last row view marked by a click; the next click resets it to the plain background.
         */
        private var rootViewPreviouslyClick: View? = null

        init {
            // Stable ids must be switched on before the adapter is attached to the RecyclerView,
            // which happens afterwards in settingRecyclerViewStatus.
            this.setHasStableIds(true)
        }

        @SuppressLint("NotifyDataSetChanged")
        var endRoomStatusData: MutableList<ResponseEndRoomStatusList.RoomStatusList> = mutableListOf()
            set(statusData){
                field = statusData
                notifyDataSetChanged()
            }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StatusViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.view_item_status, parent, false)
            return StatusViewHolder(view)
        }

        override fun onBindViewHolder(holder: StatusViewHolder, position: Int) {
            holder.bindView(endRoomStatusData[position])
        }

        override fun getItemCount(): Int {
            return endRoomStatusData.size
        }

        // Stable ids need one id per status; without it every row shares NO_ID and a scrolled-in
        // position takes another row's view unbound.
        override fun getItemId(position: Int): Long {
            return endRoomStatusData[position].hashCode().toLong()
        }
        inner class StatusViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
            private val rootView: View = itemView.rootView
            private val textStatus: TextView = itemView.findViewById(R.id.textStatus)
            private val ivTrue: ImageView = itemView.findViewById(R.id.ivTrue)
            private val ivType: ImageView = itemView.findViewById(R.id.ivIconType)

            fun bindView(statusData: ResponseEndRoomStatusList.RoomStatusList){
                textStatus.text = statusData.statusName

                // Both icons are hidden on every row; selection is shown only through the row
                // background, set on every bind because rows are recycled.
                ivType.visibility = View.GONE
                ivTrue.visibility = View.GONE
                // The comparison uses ==, so a row counts as selected when its status equals the
                // chosen one.
                rootView.setBackgroundResource(if (statusData == endRoomStatus) R.drawable.background_input_select else R.drawable.background_input)
                rootView.setOnClickListener {
                    // adapterPosition is read when the click happens, so it gives the row's
                    // position at that moment, not at bind time.
                    onClickStatusItem(adapterPosition)
                }

            }

            /**
             * Only one row is highlighted at a time: the previously chosen status's row is bound
             * again, and the previously clicked view reset, before this one is marked and remembered.
             */
            fun onClickStatusItem(adapterPosition: Int) {
                // Example with rows A, B, C and A chosen: a click on C finds previous = 0 and sets
                // endRoomStatus to C. Rebinding row 0 then gives A the plain background, because A
                // no longer equals C.
                val previous = endRoomStatusData.indexOfFirst { it == endRoomStatus }
                endRoomStatus = endRoomStatusData[adapterPosition]
                if (previous >= 0) notifyItemChanged(previous)
                rootViewPreviouslyClick?.setBackgroundResource(R.drawable.background_input)
                rootView.setBackgroundResource(R.drawable.background_input_select)
                rootViewPreviouslyClick = rootView

            }
        }
    }


}
