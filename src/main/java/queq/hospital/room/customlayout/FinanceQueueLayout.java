/*
 * Wraps an inflated layout as a compound view that shows a queue count and a room name. Every
 * constructor runs initialize, which adds the inflated child, looks up its views and sets the
 * count to zero. The child views therefore exist before any public setter writes text into them.
 * setRoomInit keeps the given Room and shows a shortened form of its name.
 */
package queq.hospital.room.customlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import queq.hospital.room.R;
import queq.hospital.room.customview.widget.TextViewCustomRSU;
import queq.hospital.room.datamodel.Room;

public class FinanceQueueLayout extends LinearLayout {

    public static final int TEMP_END = -1;

    public static final int START = 1;

    private TextViewCustomRSU textCheckQueue;

    private TextViewCustomRSU textQueueAll;

    private LinearLayout layoutDetail;

    private TextViewCustomRSU textNumberRoom;

    private ArrayList<Room> rooms;

    private Room room;

    public FinanceQueueLayout(Context context) {
        super(context);
        initialize();
    }

    public FinanceQueueLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public FinanceQueueLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * The inflate call gets a null root, so the XML root's own layout params are not applied. The
     * explicit LayoutParams (full width, content height) take their place. bindView must run after
     * addView, because findViewById only searches children already attached.
     */
    private void initialize() {
        addView(LayoutInflater.from(getContext()).inflate(R.layout.view_layout_finance_queue, null), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bindView();
        setAmountQueue(0);
    }

    private void bindView() {
        textQueueAll = findViewById(R.id.text_queue_all);
        layoutDetail = findViewById(R.id.layout_detail);
        textNumberRoom = findViewById(R.id.text_number_room);
        textCheckQueue = findViewById(R.id.text_check_queue);
    }

    /**
     * replaceAll treats "x" as a regular expression and replaces every lowercase x in the resource
     * string, not only one placeholder. For example, amount 12 turns each "x" into "12".
     */
    public void setAmountQueue(int amount) {
        textQueueAll.setText(getResources().getString(R.string.text_all_queue).replaceAll("x", String.valueOf(amount)));
    }

    public void setRoomInit(Room room) {
        this.room = room;
        // A null room shows an empty name, and the null is still stored in the room field.
        String r_name = (room != null) ? room.getR_name():"";
        // strip the trailing " (...)" part of the room name
        int index = r_name.indexOf(" (");
        // The check is index > 0, so a name that starts with " (" or does not contain it stays
        // whole. For example, "Room 5 (Finance)" becomes "Room 5".
        if ( index > 0 ) r_name = r_name.substring(0, index);
        textNumberRoom.setText(r_name);
    }
}
