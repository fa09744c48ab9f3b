/*
 * A RecyclerView adapter that shows a room's queue entries, lets the list be narrowed by queue
 * number, and gives each row buttons to call a queue, call it again, or change its status.
 * setQueue_list keeps the full list, sorts it and shows it; CustomFilter builds a matching subset
 * and swaps it in through the same sort path. Each entry's view type picks AppointmentViewHolder
 * (type 1) or QueueViewHolder. QueueViewHolder styles the row from the entry's times, type letter
 * and status_id, and on click sends a call or retry request through TellerApi. A rejected session
 * clears preferences and returns to LoginActivity. Rows share a global call-again string: binding
 * sets it and clicks read it.
 */
package queq.hospital.room.adapter;

import android.content.Context;
import android.content.Intent;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

import queq.hospital.room.GlobalVar;
import queq.hospital.room.R;
import queq.hospital.room.activity.LoginActivity;
import queq.hospital.room.api.RequestUrl;
import queq.hospital.room.api.TellerApi;
import queq.hospital.room.api.helper.CheckResult;
import queq.hospital.room.api.helper.TokenException;
import queq.hospital.room.controller.QueueController;
import queq.hospital.room.customview.widget.ButtonCustomRSU;
import queq.hospital.room.customview.widget.TextViewCustomRSU;
import queq.hospital.room.datamodel.Queue;
import queq.hospital.room.datarequest.RequestRetryCallQueue;
import queq.hospital.room.datarequest.Request_CallQueue;
import queq.hospital.room.dataresponse.ResponseReturn;
import queq.hospital.room.helper.MultiStation;
import queq.hospital.room.helper.PreferencesManager;
import queq.hospital.room.helper.TimeCal;
import queq.hospital.room.utils.UtilKt;

import retrofit2.Call;

import service.library.app.DialogCreate;
import service.library.connection.ConnectService;
import service.library.connection.listener.CallBack;

import timber.log.Timber;

/**
 * getFilter hands out the single CustomFilter, so every search reuses one filter object.
 */
public class QueueItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * The list currently on screen: either the full list or the last filter result.
     */
    private ArrayList<Queue> queue_list;
    /**
     * The full, unfiltered list given to setQueue_list, and the source that each filter run
     * searches. After setQueue_list this is the same object as queue_list, so sorting or removing
     * while unfiltered changes both.
     */
    private ArrayList<Queue> tempItems;
    /**
     * Holds the list from the last filter run. publishResults writes it on the main thread.
     */
    private ArrayList<Queue> suggestions = new ArrayList<>();
    boolean clickCallQueue = true;
    AppCompatActivity activity;
    private QueueController.onQueueListener queueListener;
    PreferencesManager pref;
    /**
     * Public so callers can reach the station helper; callQueue and retryCallQueue read the room
     * ID from it.
     */
    public MultiStation multiStation ;
    private CustomFilter mFilter;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Builds the preferences and station helpers from the activity, so the adapter must be created
     * with a live activity.
     */
    public QueueItemAdapter(AppCompatActivity activity, QueueController.onQueueListener queueListener) {
        this.activity = activity;
        this.queueListener = queueListener;
        pref = new PreferencesManager(getActivity());
        multiStation = new MultiStation(getActivity());
        mFilter = new CustomFilter();
        firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
    }

    private OnShareClickedListener mCallback;

    /**
     * Callback carrying a hospital number, queue number, appointment slot, status and queue ID as
     * strings.
     */
    public interface OnShareClickedListener {
        void ShareClicked(String strHospitalNumber, String strQueueNumber, String newAppointmentSlot, String status, String queueID) ;
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setOnShareClickedListener(OnShareClickedListener mCallback){
        this.mCallback = mCallback ;
    }

    /**
     * Must run before any filtering, because CustomFilter reads tempItems and has no null check.
     * The same list object becomes both tempItems and queue_list.
     */
    public void setQueue_list(ArrayList<Queue> queue_list) {
        this.tempItems = queue_list ;
        setQueueListSort(tempItems);
    }

    /**
     * The return value of UtilKt.sortAddNewQueue is not used, so any ordering it applies lands on
     * the list passed in. notifyDataSetChanged then redraws every row.
     */
    public void setQueueListSort(ArrayList<Queue> queue_list) {
        this.queue_list = queue_list;
        UtilKt.sortAddNewQueue(this.queue_list);
        notifyDataSetChanged();
    }

    public ArrayList<Queue> getQueue_list() {
        return queue_list;
    }

    /**
     * Removes from whichever list is showing. When a filter is active, that is the suggestions
     * list, so the entry stays in tempItems and returns when the filter is cleared.
     */
    public void removeQueue(Queue queue) {
        if (queue_list != null) {
            queue_list.remove(queue);
            notifyDataSetChanged();
        }
    }

    /**
     * The entry's own view type drives onCreateViewHolder and onBindViewHolder: 1 means an
     * appointment row, and any other value means a plain queue row.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position).getQueueItemViewType();
    }

    public Context getActivity() {
        return activity;
    }

    //Filter
    public class CustomFilter extends Filter {

        private CustomFilter() {
        }

        /**
         * Matching is a case-insensitive substring test on the queue number. For example, the
         * constraint " A1 " becomes "a1", which matches "A12" and "a1" but not "B1". An empty
         * pattern is contained in every string, so every entry matches.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A new list each time, so the list on screen is not changed from this thread.
            ArrayList<Queue> suggestions = new ArrayList<>();
            FilterResults results = new FilterResults();
            String filterPattern = constraint.toString().toLowerCase().trim();

            for (Queue mQueue : tempItems) {
                if (mQueue.getQ_no().toLowerCase().contains(filterPattern)) {
                    suggestions.add(mQueue);
                }
            }

            results.values = suggestions;
            results.count = suggestions.size();

            return results;
        }

        /**
         * An empty constraint shows the full list again. Any other constraint shows the
         * suggestions this run found, even when there are none.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // results.values always holds the ArrayList built in performFiltering, so the cast
            // holds.
            suggestions = (ArrayList<Queue>) results.values;
            if (constraint.toString().equals("") && constraint.length() == 0) {
                setQueueListSort(tempItems);
            } else {
                setQueueListSort(suggestions);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Both holder types inflate the same row layout; only the holder class differs.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_item_queue, parent, false);
            // The value 1 must match the check in onBindViewHolder, or a holder would be cast to
            // the wrong class.
            if (viewType == 1) {
                return new AppointmentViewHolder(view, activity, queueListener);
            }
            return new QueueViewHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Uses the holder's recorded type, not the item's current one, so the cast matches the
        // class onCreateViewHolder chose.
        if (holder.getItemViewType() == 1){
            ((AppointmentViewHolder)holder).setView(getItem(position));
        }
        else{
            ((QueueViewHolder) holder).setView(getItem(position));
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 until setQueue_list is called, so an empty adapter draws nothing without
        // throwing.
        return getQueue_list() != null ? getQueue_list().size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The ID comes from Queue.hashCode, so two equal entries get the same ID, and IDs can
        // change if the fields behind hashCode change.
        return getItem(position).hashCode();
    }

    private Queue getItem(int position) {
        return getQueue_list().get(position);
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }


    /**
     * Binds one plain queue row. The holder listens for clicks itself and keeps the bound Queue
     * for the click handlers.
     */
    public class QueueViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextViewCustomRSU textQueueNumber;
        private LinearLayout layoutTimeOut, layoutCallQueue;
        private TextViewCustomRSU tvQueueTimeOut;
        private TextViewCustomRSU textTime ;
        private RelativeLayout layoutQueue;
        ButtonCustomRSU buttonCallQueue;
        /**
         * A new ConnectService is created on each call or retry and stored here.
         */
        private ConnectService<TellerApi> tellerApi;
        private TextViewCustomRSU textTimeSlot;
        private TextViewCustomRSU textHN;
        private ButtonCustomRSU buttonSuccess;
        private Queue queue;
        private ImageView ivRefresh;

        /**
         * Clicks on buttonCallQueue and layoutCallQueue both start a call; a click on
         * buttonSuccess asks the listener for a status change.
         */
        public QueueViewHolder(View itemView) {
            super(itemView);
            layoutQueue = itemView.findViewById(R.id.layoutQueue);
            buttonCallQueue = itemView.findViewById(R.id.buttonCallQueue);
            layoutCallQueue = itemView.findViewById(R.id.layoutCallQueue);
            buttonSuccess = itemView.findViewById(R.id.buttonSuccess);
            textQueueNumber = itemView.findViewById(R.id.textQueueNumber);
            tvQueueTimeOut = itemView.findViewById(R.id.tvQueueTimeOut);
            textTime = itemView.findViewById(R.id.textTimeRegis);
            ivRefresh = itemView.findViewById(R.id.ivRefresh);
            textTimeSlot = itemView.findViewById(R.id.timeSlot);
            layoutTimeOut = itemView.findViewById(R.id.layoutTimeOut);
            textHN = itemView.findViewById(R.id.textHN);

            buttonCallQueue.setOnClickListener(this);
            layoutCallQueue.setOnClickListener(this);
            buttonSuccess.setOnClickListener(this);
            UtilKt.material(buttonSuccess, 10);
        }

        /**
         * Rows are recycled, so each branch sets visibility explicitly rather than relying on the
         * layout's defaults.
         */
        public void setView(Queue queue) {
            this.queue = queue;
            TimeCal tc = new TimeCal();
            String time = tc.getDiffTime(queue.getTime());
            boolean callAgain = false;
            // With no appointment slot, the slot text is removed and the time since registration
            // is always shown.
            if (queue.getAp_slot().isEmpty()){
                textTimeSlot.setVisibility(View.GONE);
                layoutTimeOut.setVisibility(View.VISIBLE);
                textTime.setText(queue.getTime()) ;
                tvQueueTimeOut.setText(tc.getDiffTime(queue.getTime()));
            }else {
                textTime.setText(queue.getTime()) ;
                textTimeSlot.setText("เวลานัด " +queue.getAp_slot());
                textTimeSlot.setVisibility(View.VISIBLE);
                // When the diff text from TimeCal contains a minus sign, the time-out block is
                // made INVISIBLE. It keeps its space, so the row height does not change.
                if (time.contains("-")){
                    layoutTimeOut.setVisibility(View.INVISIBLE);
                }else {
                    layoutTimeOut.setVisibility(View.VISIBLE);
                    tvQueueTimeOut.setText(tc.getDiffTime(queue.getTime()));
                }
            }

            // Types other than A to D match no case, so the slot text keeps the color it had on
            // its last use.
            switch (queue.getQ_type()) {
                case "A":
                    textTimeSlot.setTextColor(ContextCompat.getColor(activity, R.color.colorTypeA));
                    break;
                case "B":
                    textTimeSlot.setTextColor(ContextCompat.getColor(activity, R.color.colorTypeB));
                    break;
                case "C":
                    textTimeSlot.setTextColor(ContextCompat.getColor(activity, R.color.colorTypeC));
                    break;
                case "D":
                    textTimeSlot.setTextColor(ContextCompat.getColor(activity, R.color.colorTypeD));
                    break;
            }
            textQueueNumber.setText(queue.getQ_no());
            buttonSuccess.setText(queue.getStatus());

            // status_id 1 puts the row in call-again mode; every other value shows the first-call
            // style.
            if (queue.getStatus_id() == 1) {
                callAgain = true;
            }

            // Binding any call-again row sets the shared string to "again". Nothing in this
            // adapter sets it back to empty, and onClick reads it to block new calls.
            if (callAgain) {
                GlobalVar.INSTANCE.setStringCallAgain("again");
                setCallAgain();
                setTypeColorCallAgain(queue.getQ_type());
            } else {
                setFirstCall();
                setTypeColorFirstCall(queue.getQ_type());
            }
        }

        /**
         * Sets no text color here; setTypeColorCallAgain supplies it from the type letter.
         */
        private void setCallAgain() {
            buttonCallQueue.setText(getActivity().getResources().getString(R.string.call_agains));
            ivRefresh.setVisibility(View.VISIBLE);
        }

        /**
         * Resets the text to white, because a recycled row may still carry a type color from
         * call-again mode.
         */
        private void setFirstCall() {
            buttonCallQueue.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
            buttonCallQueue.setText(getActivity().getResources().getString(R.string.text_call_queue));
            ivRefresh.setVisibility(View.GONE);
        }

        /**
         * Call-again rows color the button text and refresh icon with the type color and use the
         * bg_call_again drawables.
         */
        private void setTypeColorCallAgain(String q_type) {
            switch (q_type) {
                case "A":
                    buttonCallQueue.setTextColor(ContextCompat.getColor(activity, R.color.colorTypeA));
                    ivRefresh.setImageTintList(AppCompatResources.getColorStateList(activity, R.color.colorTypeA));
                    layoutQueue.setBackground(AppCompatResources.getDrawable(activity, R.drawable.background_type_a));
                    layoutCallQueue.setBackground(AppCompatResources.getDrawable(activity, R.drawable.bg_call_again_a1));
                    break;
                case "B":
                    buttonCallQueue.setTextColor(ContextCompat.getColor(activity, R.color.colorTypeB));
                    ivRefresh.setImageTintList(AppCompatResources.getColorStateList(activity, R.color.colorTypeB));
                    layoutQueue.setBackground(AppCompatResources.getDrawable(activity, R.drawable.background_type_b));
                    layoutCallQueue.setBackground(AppCompatResources.getDrawable(activity, R.drawable.bg_call_again_b1));
                    break;
                case "C":
                    buttonCallQueue.setTextColor(ContextCompat.getColor(activity, R.color.colorTypeC));
                    ivRefresh.setImageTintList(AppCompatResources.getColorStateList(activity, R.color.colorTypeC));
                    layoutQueue.setBackground(AppCompatResources.getDrawable(activity, R.drawable.background_type_c));
                    layoutCallQueue.setBackground(AppCompatResources.getDrawable(activity, R.drawable.bg_call_again_c1));
                    break;
                case "D":
                    buttonCallQueue.setTextColor(ContextCompat.getColor(activity, R.color.colorTypeD));
                    ivRefresh.setImageTintList(AppCompatResources.getColorStateList(activity, R.color.colorTypeD));
                    layoutQueue.setBackground(AppCompatResources.getDrawable(activity, R.drawable.background_type_d));
                    layoutCallQueue.setBackground(AppCompatResources.getDrawable(activity, R.drawable.bg_call_again_d1));
                    break;
            }
        }

        /**
         * First-call rows keep white button text and use the bg_queue_call drawables. The icon
         * tint is still set, although setFirstCall hides the icon.
         */
        private void setTypeColorFirstCall(String q_type) {
            switch (q_type) {
                case "A":
                    ivRefresh.setImageTintList(AppCompatResources.getColorStateList(activity, R.color.colorTypeA));
                    layoutQueue.setBackground(AppCompatResources.getDrawable(activity, R.drawable.background_type_a));
                    layoutCallQueue.setBackground(AppCompatResources.getDrawable(activity, R.drawable.bg_queue_call_a));
                    break;
                case "B":
                    ivRefresh.setImageTintList(AppCompatResources.getColorStateList(activity, R.color.colorTypeB));
                    layoutQueue.setBackground(AppCompatResources.getDrawable(activity, R.drawable.background_type_b));
                    layoutCallQueue.setBackground(AppCompatResources.getDrawable(activity, R.drawable.bg_queue_call_b));
                    break;
                case "C":
                    ivRefresh.setImageTintList(AppCompatResources.getColorStateList(activity, R.color.colorTypeC));
                    layoutQueue.setBackground(AppCompatResources.getDrawable(activity, R.drawable.background_type_c));
                    layoutCallQueue.setBackground(AppCompatResources.getDrawable(activity, R.drawable.bg_queue_call_c));
                    break;
                case "D":
                    ivRefresh.setImageTintList(AppCompatResources.getColorStateList(activity, R.color.colorTypeD));
                    layoutQueue.setBackground(AppCompatResources.getDrawable(activity, R.drawable.background_type_d));
                    layoutCallQueue.setBackground(AppCompatResources.getDrawable(activity, R.drawable.bg_queue_call_d));
                    break;
            }
        }

        /**
         * Sends a first call for the bound queue, tagged with the station's room ID and the stored
         * user token.
         */
        private void callQueue() {
            Request_CallQueue request = new Request_CallQueue(queue.getQ_id(), multiStation.getRoomID());
            // Crashlytics is started through Fabric before the request, so the Crashlytics.log
            // call in the token handler has a running instance.
            Fabric.with(activity, new Crashlytics());
            tellerApi = new ConnectService<>(activity, RequestUrl.INSTANCE.getBaseUrl(activity), TellerApi.class);
            tellerApi.callService(tellerApi.service().tellerCallQueue(pref.getUserToken(), request), getActivity().getString(R.string.text_dialog_ok), new CallBack<ResponseReturn>() {
                @Override
                public void onSuccess(Call<ResponseReturn> call, ResponseReturn response_return) {
                    // A null body skips all handling, so the button text stays as it was.
                    if (response_return != null) {
                        try {
                            // checkSuccess either returns the result or throws TokenException.
                            // The catch below handles an expired or invalid session.
                            if (CheckResult.INSTANCE.checkSuccess(response_return.getReturn_code())) {
                                buttonCallQueue.setText(R.string.text_call_queue_again) ;
                                // This flag belongs to the adapter, so a success on one row sets
                                // it for every row.
                                clickCallQueue = false ;
                            } else {
                                DialogCreate.Alert(getActivity(), response_return.getReturn_message(), getActivity().getString(R.string.text_dialog_ok));
                            }
                        } catch (TokenException e) {
                            Crashlytics.log(e.toString());
                            e.printStackTrace();
                            // The session is treated as invalid. Pressing OK clears every stored
                            // preference, opens LoginActivity and finishes the current activity,
                            // so the user must log in again.
                            final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                            dialog.setMessage(response_return.getReturn_message());
                            dialog.setPositiveButton(R.string.text_dialog_ok, (dialog1, which) -> {
                                pref.clearPreferences();
                                Intent intent = new Intent(activity, LoginActivity.class);
                                activity.startActivity(intent);
                                activity.finish();
                            }).show();
                        }
                    }
                }

                @Override
                public void onError(Call<ResponseReturn> call, Throwable t) {
                }
            });
        }

        /**
         * Same flow as callQueue, but it hits the retry endpoint and leaves clickCallQueue alone.
         */
        private void retryCallQueue() {
                Fabric.with(activity, new Crashlytics());
                RequestRetryCallQueue request = new RequestRetryCallQueue(queue.getQ_id(), multiStation.getRoomID());
                tellerApi = new ConnectService<>(activity, RequestUrl.INSTANCE.getBaseUrl(activity), TellerApi.class);
                tellerApi.callService(tellerApi.service().retryCallQueue(pref.getUserToken(), request), getActivity().getString(R.string.text_dialog_ok), new CallBack<ResponseReturn>() {
                    @Override
                    public void onSuccess(Call<ResponseReturn> call, ResponseReturn response_return) {
                        // A successful call may come with no body.
                        if (response_return == null) return;
                        try {
                            // On success the button shows the call-again text, as in callQueue.
                            if (CheckResult.INSTANCE.checkSuccess(response_return.getReturn_code())) {
                                buttonCallQueue.setText(R.string.text_call_queue_again) ;
                            } else {
                                DialogCreate.Alert(getActivity(), response_return.getReturn_message(), getActivity().getString(R.string.text_dialog_ok));
                            }
                        } catch (TokenException e) {
                            Crashlytics.log(e.toString());
                            e.printStackTrace();
                            final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                            dialog.setMessage(response_return.getReturn_message());
                            // The button label here is a fixed string, while callQueue takes its
                            // label from the string resources.
                            dialog.setPositiveButton("ตกลง", (dialog1, which) -> {
                                pref.clearPreferences();
                                Intent intent = new Intent(activity, LoginActivity.class);
                                activity.startActivity(intent);
                                activity.finish();
                            }).show();
                        }
                    }

                    @Override
                    public void onError(Call<ResponseReturn> call, Throwable t) {
                        Log.e( "Error", "Error Call Queue Again");
                    }
                });
        }

        /**
         * Every path that sends a request passes the same value: firstCall is true only when the
         * status text matches one of the two fixed waiting labels. So a matching status triggers
         * callQueue, and any other status triggers retryCallQueue.
         */
        @Override
        public void onClick(View view) {
            if (view.equals(buttonCallQueue) || view.equals(layoutCallQueue)) {
                boolean firstCall = false;
                // The comparison is on the status text, not status_id, so it only works if the
                // server's labels match these two strings exactly.
                boolean status = queue.getStatus().equals("รอตรวจ") || queue.getStatus().equals("รอเรียก");
                boolean callAgain = false;
                if (queue.getStatus_id() == 1) {
                    callAgain = true;
                }
                // A row already in call-again mode may always send its request, whatever the
                // shared flag says.
                if (callAgain) {
                    if (status) {
                        firstCall = true;
                    }
                    firstCallClick(firstCall) ;
                } else {
                    Timber.d("checkCallQueue item: "+GlobalVar.INSTANCE.getStringCallAgain());
                    // When the multi-queue preference is on, a row may call even while another row
                    // is in call-again mode.
                    if (pref.getCallMultiQueue()){
                        if (status) {
                            firstCall = true;
                        }
                        firstCallClick(firstCall) ;
                        Timber.d("checkCallQueue : 02");
                    }else if (GlobalVar.INSTANCE.getStringCallAgain().equals("")) {
                        Timber.d("checkCallQueue : 03");
                        if (status) {
                            firstCall = true;
                        }
                        firstCallClick(firstCall) ;
                    } else {
                        // No request is sent on this path.
                        Timber.d("checkCallQueue : 04");
                        DialogCreate.Alert(getActivity(), getActivity().getString(R.string.text_close_current_queue_first), getActivity().getString(R.string.text_dialog_ok)) ;
                    }
                }
            } else if (view.equals(buttonSuccess)) {
                Timber.d("select status : item adapter");
                // Passes the call button's current text along with the queue, so the listener sees
                // whether the row was showing the first-call or call-again label.
                queueListener.onUpdateStatusQueue(queue, buttonCallQueue.getText().toString(), true);
            }
        }

        /**
         * Public entry point: true sends a new call, and false resends the call for a queue that
         * already had one.
         */
        public void firstCallClick(boolean firstCall) {
            if (firstCall) {
                callQueue();
            } else {
                retryCallQueue();
            }
        }
    }
}
