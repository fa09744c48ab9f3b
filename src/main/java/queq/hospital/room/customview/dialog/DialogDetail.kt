/*
 * Shows one queue's details in a dialog, built from two serialized objects passed in the fragment
 * arguments: the queue number, an optional citizen ID, HN, phone and VN fields read from the
 * queue's hn_code, and a list of history rows with their comments. onViewCreated does all the
 * binding: it loads the language labels, reads the arguments, fills the header views, then hands
 * queue_info_list to CommentAdapter, which inflates one Holder per row. The label source must be
 * set before any show helper or adapter bind runs, because each of them reads it.
 */
package queq.hospital.room.customview.dialog

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlin.properties.Delegates

import queq.hospital.room.R
import queq.hospital.room.datamodel.DataConfigLanguage
import queq.hospital.room.datamodel.Queue
import queq.hospital.room.dataresponse.Response_GetQueueTransInfo
import queq.hospital.room.dataresponse.Response_QueueInfoList
import queq.hospital.room.utils.checkHn
import queq.hospital.room.utils.getDataConfigLanguage
import queq.hospital.room.utils.material

import timber.log.Timber

/**
 * The optional activity is used only to load language labels; when it is null the host activity is
 * used instead.
 */
class DialogDetail(val activity: Activity? = null) : DialogFragment() {
    private var data: Response_GetQueueTransInfo? = null
    private var queueDetail: Queue? = null
    private var hn: String = ""
    /**
     * The notNull delegate throws IllegalStateException if the field is read before it is assigned
     * in onViewCreated, so no label can be built earlier.
     */
    private var string by Delegates.notNull<DataConfigLanguage>()

    /**
     * The width fills the parent and the height wraps the content. The same size set in
     * onCreateView is applied again here, once the dialog has started.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A transparent window background leaves only the inflated layout visible, without the
        // dialog's default frame.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return inflater.inflate(R.layout.view_dialog_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //button
        requireView().findViewById<ImageButton>(R.id.btCloseDetail).material(10)
        // This is assigned before any label text is built below, because the header fields and
        // adapter rows all read it.
        string = (activity ?: requireActivity()).getDataConfigLanguage()

        //button
        requireView().findViewById<ImageButton>(R.id.btCloseDetail).setOnClickListener {
            dismiss()
        }

        //setup Queue Detail
        arguments!!.also {
            queueDetail = it.getSerializable("Q_DETAIL") as Queue
            data = it.getSerializable("QUEUE_TRANS_INFO") as Response_GetQueueTransInfo
        }

        //bind detail Queue
        requireView().findViewById<TextView>(R.id.tvQueueNumberDetail).text = queueDetail!!.q_no
        hn = queueDetail!!.hn_code

        //bind citizen id if exist
        if (queueDetail!!.citizen_id != "") {
            requireView().findViewById<TextView>(R.id.textCitizen).apply {
                visibility = View.VISIBLE
                val citizenTxt = "<b>${string.main_page.adapter_queue.txt_id}</b> ${queueDetail!!.citizen_id}"
                text = Html.fromHtml(citizenTxt)
            }
        }

        // When hn_code contains the literal "comma", it is split by checkHn and fields are picked
        // by part count. One or two parts show only HN. Three parts add the phone from index 2.
        // Four parts also add VN from index 3. Any other count shows nothing, and an exception is
        // only logged.
        if (hn.contains("comma")) {
            try {
                val parts = hn.checkHn()
                when (parts.size) {
                    1 -> {
                        showTextHN(parts[0])
                    }
                    2 -> {
                        showTextHN(parts[0])
                    }
                    3 -> {
                        showTextHN(parts[0])
                        showTextPhone(parts[2])
                    }
                    4 -> {
                        showTextHN(parts[0])
                        showTextPhone(parts[2])
                        showTextVN(parts[3])
                    }
                }
            } catch (e: Exception) {
                Timber.e("HNException : " + e.message)
            }
        } else {
            // Without the marker, a non-empty hn_code is shown whole as HN; an empty one leaves
            // the HN view at its layout default.
            if (hn != "") {
                requireView().findViewById<TextView>(R.id.tvQueueHN).apply {
                    visibility = View.VISIBLE
                    val hnTxt = "<b>${string.main_page.adapter_queue.txt_hn}</b> $hn"
                    text = Html.fromHtml(hnTxt)
                }
            }
        }

        //bind history item to recycler
        requireContext().also {
            // The adapter gets its rows before it is attached, so the first layout already sees
            // the full list.
            CommentAdapter(it).apply commentAdapter@{
                response = data!!.queue_info_list
                requireView().findViewById<RecyclerView>(R.id.recyclerComment).apply {
                    layoutManager = LinearLayoutManager(this@DialogDetail.context)
                    adapter = this@commentAdapter
                }
            }
        }

    }

    /**
     * An empty value hides the HN row, so a blank first part does not show a bare label. Otherwise
     * the text is a bold label followed by the value.
     */
    private fun showTextHN(text: String) {
        Timber.e("showText hn: --$text--")
        if (text.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tvQueueHN).apply {
                visibility = View.GONE
            }
        } else {
            requireView().findViewById<TextView>(R.id.tvQueueHN).apply {
                visibility = View.VISIBLE
                val hnTxt = "<b>${string.main_page.adapter_queue.txt_hn} </b> $text"
                this.text = Html.fromHtml(hnTxt)
            }
        }
    }

    /**
     * Works like showTextHN, but for the phone row.
     */
    private fun showTextPhone(text: String) {
        Timber.e("showText phone: --$text--")
        if (text.isEmpty()) {
            requireView().findViewById<TextView>(R.id.textPhone).apply {
                visibility = View.GONE
            }
        } else {
            requireView().findViewById<TextView>(R.id.textPhone).apply {
                visibility = View.VISIBLE
                val phone = "<b>${string.main_page.adapter_queue.txt_phone}</b> $text"
                this.text = Html.fromHtml(phone)
            }
        }
    }

    /**
     * Works like showTextHN, but for the VN row, and nothing is logged.
     */
    private fun showTextVN(text: String) {
        if (text.isEmpty()) {
            requireView().findViewById<TextView>(R.id.textVN).apply {
                visibility = View.GONE
            }
        } else {
            requireView().findViewById<TextView>(R.id.textVN).apply {
                visibility = View.VISIBLE
                val vn = "<b>${string.main_page.adapter_queue.txt_vn}</b> $text"
                this.text = Html.fromHtml(vn)
            }
        }
    }

    /**
     * This is an inner class so that onBindViewHolder can read the outer dialog's language labels.
     */
    inner class CommentAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var response: ArrayList<Response_QueueInfoList> = ArrayList()
        var time: String = ""
        override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(viewGroup.context)
            val content: View = inflater.inflate(R.layout.view_item_history, viewGroup, false)
            return Holder(content)
        }

        override fun getItemCount(): Int {
            return response.size
        }

        /**
         * Each row hides both icons and always shows the comment line. A null or empty comment
         * prints "-" after the bold label. For example, comment "late" gives "<b>label: </b>
         * late".
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val items = holder as Holder
            items.itemIcon.visibility = View.GONE
            items.iconTypeRoom.visibility = View.GONE
            items.lineComment.visibility = View.VISIBLE
            items.itemStationName.text = response[position].station_name
            items.itemRoomName.text = response[position].room_name

            if (response[position].comment != null && response[position].comment != "") {
                "<b>${string.main_page.adapter_queue.txt_annotation}: </b> ${response[position].comment}".also {
                    items.tvComment.text = Html.fromHtml(it)
                }
            } else {
                "<b>${string.main_page.adapter_queue.txt_annotation}: </b> -".also {
                    items.tvComment.text = Html.fromHtml(it)
                }
            }

        }

    }

    /**
     * Each view is looked up once, when the holder is created. The non-null assertions require
     * view_item_history to contain every one of these ids.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val itemStationName: TextView = view.findViewById<TextView>(R.id.tvStationName)!!
        val itemRoomName: TextView = view.findViewById<TextView>(R.id.tvRoomName)!!
        val itemIcon: ImageView = view.findViewById<ImageView>(R.id.ivStationSelect)!!
        val iconTypeRoom: View = view.findViewById<View>(R.id.iconTypeRoom)!!
        val lineComment: LinearLayout = view.findViewById<LinearLayout>(R.id.lineComment)!!
        val tvComment: TextView = view.findViewById<TextView>(R.id.tvComment)!!
    }
}
