/*
 * Compound view that shows one room's name, close reason and open/closed toggle, plus
 * waiting-queue counts in four groups and their total. initialize inflates the layout into this
 * LinearLayout, binds the child views and fills the counts with zeros. Callers then pass a Room to
 * setRoomInit and later status updates to setStatusRoom. Both methods detach the toggle's
 * listener, set its checked state and reattach the stored listener, so these programmatic changes
 * don't fire it.
 */
package queq.hospital.room.customlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import queq.hospital.room.R;
import queq.hospital.room.customview.widget.TextViewCustomRSU;
import queq.hospital.room.customview.widget.ToggleButtonCustomRSU;
import queq.hospital.room.datamodel.Room;
import queq.hospital.room.dataresponse.ResponseEndRoomStatusList;

public class StationStatusLayout extends LinearLayout {

   private TextViewCustomRSU textNumberRoom, textReasonClose, tvWaitingA, tvWaitingB, tvWaitingC, tvWaitingD, textQueueAll;
   private ToggleButtonCustomRSU toggleQueue;
   private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
   private Room room;
   /**
    * Status ids compared with Room.getStatus and RoomStatusList.getStatusId: START checks the
    * toggle, TEMP_END gets the temporary-off look, and any other id counts as closed.
    */
   public static final int START = 1;
   public static final int TEMP_END = -1;

   public StationStatusLayout(Context context) {
      super(context);
      initialize();
   }

   public StationStatusLayout(Context context, AttributeSet attrs) {
      super(context, attrs);
      initialize();
   }

   public StationStatusLayout(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      initialize();
   }

   private void initialize() {
      // Inflated with a null parent, so the layout root's own params are dropped and replaced by
      // the MATCH_PARENT width and WRAP_CONTENT height passed to addView.
      View view = LayoutInflater.from(getContext()).inflate(R.layout.view_layout_station_status, null);
      addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
      bindView();
      // Zero counts fill every label from its template before any data arrives, so no label shows
      // the raw template.
      setAmountQueue(0, 0, 0, 0);
   }

   private void bindView() {
      tvWaitingA = findViewById(R.id.tvWaitingA);
      tvWaitingB = findViewById(R.id.tvWaitingB);
      tvWaitingC = findViewById(R.id.tvWaitingC);
      tvWaitingD = findViewById(R.id.tvWaitingD);
      textQueueAll = findViewById(R.id.textQueueAll);

      textNumberRoom = findViewById(R.id.textNumberRoom);
      textReasonClose = findViewById(R.id.textReasonClose);
      toggleQueue = findViewById(R.id.toggleQueue);
   }

   public void setAmountQueue(int A, int B, int C, int D) {
      // replaceAll swaps each "x" in the template for the number, e.g. A=3 turns it into 3; the
      // total label uses A+B+C+D, so counts 1, 2, 3, 4 show 10.
      tvWaitingA.setText(getResources().getString(R.string.text_amount_queue).replaceAll("x", String.valueOf(A)));
      tvWaitingB.setText(getResources().getString(R.string.text_amount_queue).replaceAll("x", String.valueOf(B)));
      tvWaitingC.setText(getResources().getString(R.string.text_amount_queue).replaceAll("x", String.valueOf(C)));
      tvWaitingD.setText(getResources().getString(R.string.text_amount_queue).replaceAll("x", String.valueOf(D)));
      textQueueAll.setText(getResources().getString(R.string.text_all_queue).replaceAll("x", String.valueOf(A + B + C + D)));
   }

   public void setRoomInit(Room room) {
      this.room = room;
      textNumberRoom.setText(room.getR_name());
      textReasonClose.setText(room.getReason_text());
      // Detaching first keeps setChecked from reaching onCheckedChangeListener; it is reattached
      // right after, so user taps still reach it.
      toggleQueue.setOnCheckedChangeListener(null);
      toggleQueue.setChecked(room.getStatus() == START);
      toggleQueue.setOnCheckedChangeListener(onCheckedChangeListener);
   }

   public void setStatusRoom(ResponseEndRoomStatusList.RoomStatusList status) {
      int roomStatus = status.getStatusId();
      boolean isChecked = roomStatus == START;
      toggleQueue.setOnCheckedChangeListener(null);
      toggleQueue.setChecked(isChecked);
      toggleQueue.setOnCheckedChangeListener(onCheckedChangeListener);
      // TEMP_END relabels the toggle with the status name, clears the reason and uses the
      // temporary-off background; START and other ids use the normal selector, and any id other
      // than these two shows its status name as the close reason.
      if (roomStatus == TEMP_END) {
         toggleQueue.setText(status.getStatusName());
         textReasonClose.setText("");
         toggleQueue.setBackgroundResource(R.drawable.toggle_temp_off);
      } else {
         toggleQueue.setBackgroundResource(R.drawable.toggle_selector);
      }
      if (roomStatus != START && roomStatus != TEMP_END) {
         textReasonClose.setText(status.getStatusName());
      }
   }

   public CompoundButton.OnCheckedChangeListener getOnCheckedChangeListener() {
      return onCheckedChangeListener;
   }

   /**
    * Only stores the listener; it reaches the toggle on the next setRoomInit or setStatusRoom
    * call.
    */
   public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
      this.onCheckedChangeListener = onCheckedChangeListener;
   }
}
