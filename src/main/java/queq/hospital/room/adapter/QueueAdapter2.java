/*
 * Drives a RecyclerView of hospital queue rows and the server calls made from each row.
 * setQueue_list stores one list as both the full source (tempItems) and the shown list
 * (queue_list), so it must run before filtering or addedQueue. CustomFilter matches queue numbers
 * against tempItems, passes the result through UtilKt.checkFilterData with the stored type, and
 * hands it to setQueueListSort, which replaces the shown list and rebinds everything. A view type
 * of 1 binds an AppointmentViewHolder and any other value binds a QueueViewHolder. The queue
 * holder sends call or retry-call requests with the user token and room ID, and sends status taps
 * on to the QueueController listener.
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

public class QueueAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable  {
    /**
     * The list the RecyclerView shows. getItem, getItemCount and getItemViewType all read it, and
     * it is null until setQueue_list or setQueueListSort runs.
     */
    private ArrayList<Queue> queue_list;
    /**
     * Full source list that the filter searches and that publishResults restores on an empty
     * query. addedQueue changes this list, not queue_list; removeAt changes both.
     */
    private ArrayList<Queue> tempItems;
    /**
     * The last filter result. Each filter run builds a new list, which publishResults stores here.
     */
    private ArrayList<Queue> suggestions = new ArrayList<>();
    /**
     * Supplies the room ID that every call and retry request carries, together with the queue ID.
     */
    public MultiStation multiStation;
    private PreferencesManager pref;
    /**
     * The item taken out by the last removeAt. It is null until removeAt has run once.
     */
    private Queue data;
    private AppCompatActivity activity;
    private QueueController.onQueueListener queueListener;
    private OnShareClickedListener mCallback;
    private CustomFilter mFilter;
    /**
     * The type string given to setQueue_list. Each filter result is passed through
     * UtilKt.checkFilterData with it before display.
     */
    private String type;
    /**
     * Set to false when a call request comes back with a success code.
     */
    private boolean clickCallQueue = true;
    private FirebaseAnalytics firebaseAnalytics;

    public interface OnShareClickedListener {
        void shareClicked(String title, String message, String TMSUrl, String PriOrderNo, String activity);
    }

    /**
     * The preferences and station helpers are built from the activity context. One filter instance
     * is created here and reused for every query.
     */
    public QueueAdapter2(AppCompatActivity activity, QueueController.onQueueListener queueListener) {
        this.activity = activity;
        this.queueListener = queueListener;
        pref = new PreferencesManager(getActivity());
        multiStation = new MultiStation(getActivity());
        mFilter = new CustomFilter();
        firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
    }

    public void setOnShareClickedListener(OnShareClickedListener mCallback) {
        this.mCallback = mCallback;
    }

    /**
     * The position indexes the displayed rows. The item leaves them and the full tempItems list.
     * The removed item is kept for getDataQueue.
     */
    public void removeAt(int position) {
        // List.remove(int) returns the removed element. A position outside the shown list throws
        // before anything changes. tempItems.remove(data) then removes the first equal element by
        // equals, so when the list holds duplicates only one copy leaves the full list.
        data = queue_list.remove(position);
        tempItems.remove(data);
        // Only the removed row is announced, so the rows after it move up without a full rebind.
        notifyItemRemoved(position);
        Timber.d("getDataQueueIndex : " + data.getQ_no() + " : " + data.getOrder_no() + " : " + data.getPriority_no());
    }

    public Queue getDataQueue() {
        return data;
    }

    /**
     * No copy is made: the caller's list becomes both tempItems and queue_list. Because of this,
     * the sort in setQueueListSort reorders tempItems too, and later changes by the caller show up
     * in the adapter.
     */
    public void setQueue_list(ArrayList<Queue> queueArrayList, String Type) {
        this.tempItems = queueArrayList;
        this.type = Type;
        setQueueListSort(queueArrayList);
    }

    /**
     * Returns the live full list, not a copy. Changes made through it affect what the filter
     * searches.
     */
    public ArrayList<Queue> returnDataQueue(){
        return tempItems;
    }

    /**
     * Appends at the end of the full list without sorting. tempItems must already be set by
     * setQueue_list, otherwise this throws a NullPointerException.
     */
    public void addedQueue(Queue queue1){
        tempItems.add(queue1);
        // The row is new on screen only while the full list is the one shown.
        if (queue_list == tempItems) notifyItemInserted(tempItems.size() - 1);
    }

    /**
     * Any filter result or direct list becomes the shown list. UtilKt.sortAddNewQueue gets the
     * same object, and notifyDataSetChanged rebinds every row.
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
     * Removes by equals from the shown list only. The item stays in tempItems unless both fields
     * hold the same list object, so a later empty-query filter can bring it back. With no list
     * set, this does nothing.
     */
    public void removeQueue(Queue queue) {
        if (queue_list == null) return;
        queue_list.remove(queue);
        notifyDataSetChanged();
    }

    /**
     * The Queue chooses its own view type. A value of 1 leads to AppointmentViewHolder in both
     * onCreateViewHolder and onBindViewHolder.
     */
    @Override
    public int getItemViewType(int i) {
        return getItem(i).getQueueItemViewType();
    }

    public Context getActivity() {
        return activity;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Both holder types inflate the same row layout and differ only in how they bind it.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.view_item_queue, viewGroup, false);
        if (i == 1) {
            return new AppointmentViewHolder(v, activity, queueListener);
        }
        return new QueueViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast depends on the same rule as onCreateViewHolder: type 1 holders are always
        // AppointmentViewHolder, so the two checks must change together.
        if (holder.getItemViewType() == 1) {
            ((AppointmentViewHolder)holder).setView(getItem(position));
        }  else {
            ((QueueViewHolder)holder).setView(getItem(position));
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 before a list is set, so the RecyclerView can attach before data arrives.
        return getQueue_list() != null ? getQueue_list().size() : 0;
    }

    @Override
    public long getItemId(int i) {
        // The item's int hash code, widened to long. Two items with equal hash codes get the same
        // id.
        return getItem(i).hashCode();
    }

    /**
     * No bounds check. The position must index the shown list, not tempItems.
     */
    private Queue getItem(int position) {
        return getQueue_list().get(position);
    }

    /*
     * Item View Holder
     * */
    public class QueueViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private RelativeLayout layoutQueue;
        private ButtonCustomRSU buttonSuccess;
        private TextViewCustomRSU textQueueNumber, tvQueueTimeOut, textTime, textTimeSlot, textHN, textName, textPhone, buttonCallQueue, tvPatientType, textCitizen, textRemark;
        private ConnectService<TellerApi> tellerApi;
        private LinearLayout layoutTimeOut, layoutCallQueue;
        private Queue queue;
        private ImageView iconStatus, ivRefresh;

        /**
         * Both clickable areas share this holder as their listener, and onClick tells them apart
         * by the view reference.
         */
        public QueueViewHolder(View view){
            super(view);
            layoutQueue = view.findViewById(R.id.layoutQueue);
            layoutCallQueue = view.findViewById(R.id.layoutCallQueue);
            buttonSuccess = view.findViewById(R.id.buttonSuccess);
            textQueueNumber = view.findViewById(R.id.textQueueNumber);
            tvQueueTimeOut = view.findViewById(R.id.tvQueueTimeOut);
            textTime = view.findViewById(R.id.textTime);
            ivRefresh = view.findViewById(R.id.ivRefresh);
            textTimeSlot = view.findViewById(R.id.timeSlot);
            layoutTimeOut = view.findViewById(R.id.layoutTimeOut);
            textHN = view.findViewById(R.id.textHN);
            textName = view.findViewById(R.id.textName);
            textPhone = view.findViewById(R.id.textPhone);
            textCitizen = view.findViewById(R.id.textCitizen);
            iconStatus = view.findViewById(R.id.iconStatus);
            buttonCallQueue = view.findViewById(R.id.buttonCallQueue);
            tvPatientType = view.findViewById(R.id.tvPatientType);
            textRemark = view.findViewById(R.id.textRemark);
            layoutCallQueue.setOnClickListener(this);
            buttonSuccess.setOnClickListener(this);
            UtilKt.material(buttonSuccess, 10);
            UtilKt.material(layoutCallQueue, 10);
        }

        /**
         * Holders are recycled, so each branch below sets both the visible and the hidden state of
         * its views. Otherwise a row could keep text or visibility from the item it showed before.
         * The bound item is stored for onClick.
         */
        public void setView(Queue queue) {
            this.queue = queue;
            TimeCal cal = new TimeCal();
            // The gap between now and the queue time, as TimeCal computes it. The time-out box
            // below reads it.
            String diff = cal.getDiffTime(queue.getTime());
            // A patient type ID of 0 shows the walk-in icon and the customer-level label. A level
            // of 0 clears the label. Any other type ID shows the mobile icon and the type name.
            if (queue.getPatient_type_id() == 0) {
                iconStatus.setImageResource(R.drawable.icon_via_walkin);


                if (queue.getQ_cus_level()!= 0) {
                    String CustomerLevel = UtilKt.getStatusCustomerLevelMasterList(queue.getQ_cus_level());
                    tvPatientType.setText(CustomerLevel);
                } else {
                    tvPatientType.setText("");
                }
            } else {
                iconStatus.setImageResource(R.drawable.icon_mobile);
                String pType = UtilKt.getPatientTypeMasterList(queue.getPatient_type_id());
                tvPatientType.setText(pType);
            }

            // Requires a non-null HN string. An empty one hides HN, name and phone together.
            if(queue.getHn_code().isEmpty()) {
                textHN.setVisibility(View.GONE);
                textName.setVisibility(View.GONE);
                textPhone.setVisibility(View.GONE);
            } else {
                // The HN field may carry HN, name and phone joined by the literal marker "comma",
                // and every ';' is stripped from each part. For example, "HN01commaXcomma081;"
                // shows HN "HN01", name "X" and phone "081". Empty parts are kept, and with a
                // single marker the phone reads as empty.
                if (queue.getHn_code().contains("comma")) {
                    String[] array = queue.getHn_code().split("comma", -1);
                    String HN = array[0].replace(";","");
                    // Safe to index: the contains check above means the split returns at least two
                    // parts.
                    String Name = array[1].replace(";","");
                    String Phone = array.length > 2 ? array[2].replace(";","") : "";

                    if (HN.isEmpty()) {
                        textHN.setVisibility(View.GONE);
                    } else {
                        textHN.setVisibility(View.VISIBLE);
                        textHN.setText("HN: " + HN);
                    }

                    if (Name.isEmpty()) {
                        textName.setVisibility(View.GONE);
                    } else {
                        textName.setVisibility(View.VISIBLE);
                        textName.setText("ชื่อ: " + Name);
                    }

                    if (Phone.isEmpty()) {
                        textPhone.setVisibility(View.GONE);
                    } else {
                        textPhone.setVisibility(View.VISIBLE);
                        textPhone.setText("โทร: " + Phone);
                    }
                } else {
                    // Without the marker, the whole field is shown as the HN, and name and phone
                    // stay hidden.
                    textHN.setVisibility(View.VISIBLE);
                    textHN.setText("HN: " + queue.getHn_code());
                    textName.setVisibility(View.GONE);
                    textPhone.setVisibility(View.GONE);
                }
            }

            // The citizen ID row appears only when the ID is non-empty.
            if(queue.getCitizen_id().isEmpty()) {
                textCitizen.setVisibility(View.GONE);
            } else {
                textCitizen.setVisibility(View.VISIBLE);
                textCitizen.setText("ID: "+queue.getCitizen_id());
            }

            // The appointment slot row appears only when a slot is present. Its text colour is set
            // by queue type further down.
            if(!queue.getAp_slot().isEmpty()) {
                textTimeSlot.setVisibility(View.VISIBLE);
                textTimeSlot.setText("เวลานัด "+queue.getAp_slot());
            } else {
                textTimeSlot.setVisibility(View.GONE);
            }

            textTime.setText(queue.getTime());

            // An empty diff, or one that contains a minus sign, hides the time-out box. Otherwise
            // the English unit words are swapped for localized strings; for example "1 hrs 5 mins"
            // gets both replacements.
            if(diff.contains("-") || diff.isEmpty()){
                layoutTimeOut.setVisibility(View.GONE);
            } else {
                layoutTimeOut.setVisibility(View.VISIBLE);
                // Only a diff that contains "hrs" needs both swaps. Otherwise only "mins" is
                // replaced.
                if (diff.contains("hrs")) {
                    tvQueueTimeOut.setText(diff.replace("hrs",getActivity().getResources().getString(R.string.time_hrs)).replace("mins",getActivity().getResources().getString(R.string.time_mins)));
                } else {
                    tvQueueTimeOut.setText(diff.replace("mins",getActivity().getResources().getString(R.string.time_mins)));
                }
            }

            // A switch on a String throws if the type is null. Any unknown type uses the type B
            // colour.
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
                default:
                    textTimeSlot.setTextColor(ContextCompat.getColor(activity, R.color.colorTypeB));
                    break;
            }
            textQueueNumber.setText(queue.getQ_no());

            // The success button shows the status name that UtilKt looks up for the status ID.
            buttonSuccess.setText(UtilKt.getStatusMasterList(queue.getStatus_id()));

            /*
             * status 1: the queue has already been called, show "call again"
             * */
            boolean isOne = queue.getStatus_id() == 1;
            // A status of 1 means the queue has been called before. It records "again" in
            // GlobalVar and styles the call area for a repeat call. Every other status gets the
            // first-call style.
            if (isOne) {
                GlobalVar.INSTANCE.setStringCallAgain("again");
                setCallAgain();
                setTypeColorCallAgain(queue.getQ_type());
            } else {
                setFirstCall();
                setTypeColorFirstCall(queue.getQ_type());
            }
        }

        /**
         * Sets no text colour. setTypeColorCallAgain, which runs right after, sets the colour by
         * queue type.
         */
        private void setCallAgain() {
            buttonCallQueue.setText(getActivity().getResources().getString(R.string.call_agains));
            ivRefresh.setVisibility(View.VISIBLE);
        }

        /**
         * Sets white text here, because setTypeColorFirstCall changes only the tint and
         * backgrounds. Without this, a recycled call-again row would keep its type-coloured text.
         */
        private void setFirstCall() {
            buttonCallQueue.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
            buttonCallQueue.setText(getActivity().getResources().getString(R.string.text_call_queue));
            ivRefresh.setVisibility(View.GONE);
        }

        /**
         * Colours the call text, refresh icon tint and both backgrounds by queue type. Unknown
         * types use the type B resources.
         */
        private void setTypeColorCallAgain(String Type) {
            switch (Type) {
                case "A":
                    buttonCallQueue.setTextColor(ContextCompat.getColor(activity, R.color.colorTypeA));
                    ivRefresh.setImageTintList(ContextCompat.getColorStateList(activity, R.color.colorTypeA));
                    layoutQueue.setBackground(AppCompatResources.getDrawable(activity, R.drawable.background_type_a));
                    layoutCallQueue.setBackground(AppCompatResources.getDrawable(activity, R.drawable.bg_call_again_a1));
                    break;
                case "B":
                    buttonCallQueue.setTextColor(ContextCompat.getColor(activity, R.color.colorTypeB));
                    ivRefresh.setImageTintList(ContextCompat.getColorStateList(activity, R.color.colorTypeB));
                    layoutQueue.setBackground(AppCompatResources.getDrawable(activity, R.drawable.background_type_b));
                    layoutCallQueue.setBackground(AppCompatResources.getDrawable(activity, R.drawable.bg_call_again_b1));
                    break;
                case "C":
                    buttonCallQueue.setTextColor(ContextCompat.getColor(activity, R.color.colorTypeC));
                    ivRefresh.setImageTintList(ContextCompat.getColorStateList(activity, R.color.colorTypeC));
                    layoutQueue.setBackground(AppCompatResources.getDrawable(activity, R.drawable.background_type_c));
                    layoutCallQueue.setBackground(AppCompatResources.getDrawable(activity, R.drawable.bg_call_again_c1));
                    break;
                case "D":
                    buttonCallQueue.setTextColor(ContextCompat.getColor(activity, R.color.colorTypeD));
                    ivRefresh.setImageTintList(ContextCompat.getColorStateList(activity, R.color.colorTypeD));
                    layoutQueue.setBackground(AppCompatResources.getDrawable(activity, R.drawable.background_type_d));
                    layoutCallQueue.setBackground(AppCompatResources.getDrawable(activity, R.drawable.bg_call_again_d1));
                    break;
                default:
                    buttonCallQueue.setTextColor(ContextCompat.getColor(activity, R.color.colorTypeB));
                    ivRefresh.setImageTintList(ContextCompat.getColorStateList(activity, R.color.colorTypeB));
                    layoutQueue.setBackground(AppCompatResources.getDrawable(activity, R.drawable.background_type_b));
                    layoutCallQueue.setBackground(AppCompatResources.getDrawable(activity, R.drawable.bg_call_again_b1));
                    break;
            }
        }

        /**
         * Same type mapping as the call-again style, but with the first-call backgrounds. The text
         * colour set by setFirstCall is left as it is.
         */
        private void setTypeColorFirstCall(String Type) {
            switch (Type) {
                case "A":
                    ivRefresh.setImageTintList(ContextCompat.getColorStateList(activity, R.color.colorTypeA));
                    layoutQueue.setBackground(AppCompatResources.getDrawable(activity, R.drawable.background_type_a));
                    layoutCallQueue.setBackground(AppCompatResources.getDrawable(activity, R.drawable.bg_queue_call_a));
                    break;
                case "B":
                    ivRefresh.setImageTintList(ContextCompat.getColorStateList(activity, R.color.colorTypeB));
                    layoutQueue.setBackground(AppCompatResources.getDrawable(activity, R.drawable.background_type_b));
                    layoutCallQueue.setBackground(AppCompatResources.getDrawable(activity, R.drawable.bg_queue_call_b));
                    break;
                case "C":
                    ivRefresh.setImageTintList(ContextCompat.getColorStateList(activity, R.color.colorTypeC));
                    layoutQueue.setBackground(AppCompatResources.getDrawable(activity, R.drawable.background_type_c));
                    layoutCallQueue.setBackground(AppCompatResources.getDrawable(activity, R.drawable.bg_queue_call_c));
                    break;
                case "D":
                    ivRefresh.setImageTintList(ContextCompat.getColorStateList(activity, R.color.colorTypeD));
                    layoutQueue.setBackground(AppCompatResources.getDrawable(activity, R.drawable.background_type_d));
                    layoutCallQueue.setBackground(AppCompatResources.getDrawable(activity, R.drawable.bg_queue_call_d));
                    break;
                default:
                    ivRefresh.setImageTintList(ContextCompat.getColorStateList(activity, R.color.colorTypeB));
                    layoutQueue.setBackground(AppCompatResources.getDrawable(activity, R.drawable.background_type_b));
                    layoutCallQueue.setBackground(AppCompatResources.getDrawable(activity, R.drawable.bg_queue_call_b));
                    break;
            }
        }

        /**
         * Sends the first call for this row's queue with the stored user token and room ID, using
         * a new ConnectService each time. A success code only sets clickCallQueue to false, a
         * failure code shows the server message, and a null response or a transport error does
         * nothing.
         */
        private void callQueue() {
            Request_CallQueue requestQueue = new Request_CallQueue(queue.getQ_id(), multiStation.getRoomID());
            // Starts the Crashlytics kit before the request, so the Crashlytics.log call in the
            // token branch runs with an initialised kit.
            Fabric.with(activity, new Crashlytics());
            tellerApi = new ConnectService<>(activity, RequestUrl.INSTANCE.getBaseUrl(activity), TellerApi.class);
            tellerApi.callService(tellerApi.service().tellerCallQueue(pref.getUserToken(), requestQueue), getActivity().getString(R.string.text_dialog_ok), new CallBack<ResponseReturn>() {
                @Override
                public void onSuccess(Call<ResponseReturn> call, ResponseReturn response) {
                    if (response != null) {
                        try {
                            if (CheckResult.INSTANCE.checkSuccess(response.getReturn_code())) {
                                clickCallQueue = false;
                            } else {
                                DialogCreate.Alert(getActivity(), response.getReturn_message(), getActivity().getString(R.string.text_dialog_ok));
                            }
                        } catch (TokenException e) {
                            Crashlytics.log(e.toString());
                            e.printStackTrace();
                            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                            alert.setMessage(response.getReturn_message());
                            alert.setPositiveButton(R.string.text_dialog_ok, (dialog, which) -> {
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
         * Works the same way as callQueue, but with the retry request and endpoint. A success
         * changes no state, and a transport error is only logged.
         */
        private void retryCallQueue() {
            Fabric.with(activity, new Crashlytics());
            RequestRetryCallQueue requestQueue = new RequestRetryCallQueue(queue.getQ_id(), multiStation.getRoomID());
            tellerApi = new ConnectService<>(activity, RequestUrl.INSTANCE.getBaseUrl(activity), TellerApi.class);
            tellerApi.callService(tellerApi.service().retryCallQueue(pref.getUserToken(), requestQueue), getActivity().getString(R.string.text_dialog_ok), new CallBack<ResponseReturn>() {
                @Override
                public void onSuccess(Call<ResponseReturn> call, ResponseReturn response) {
                    // A failed result code shows the server message. A successful one, or one with
                    // no body, does nothing further here.
                    if (response == null) return;
                    try {
                        if (!CheckResult.INSTANCE.checkSuccess(response.getReturn_code())) {
                            DialogCreate.Alert(getActivity(), response.getReturn_message(), getActivity().getString(R.string.text_dialog_ok));
                        }
                    } catch (TokenException e) {
                        Crashlytics.log(e.toString());
                        e.printStackTrace();
                        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                        alert.setMessage(response.getReturn_message());
                        alert.setPositiveButton("ตกลง", (dialog, which) -> {
                            pref.clearPreferences();
                            Intent intent = new Intent(activity, LoginActivity.class);
                            activity.startActivity(intent);
                            activity.finish();
                        }).show();
                    }
                }

                @Override
                public void onError(Call<ResponseReturn> call, Throwable t) {
                    Log.e("Error", "Error Call Queue Again");
                }
            });
        }

        /**
         * true sends a first call; false sends a retry.
         */
        public void firstCallClick(boolean type) {
            if (type) {
                callQueue();
            } else {
                retryCallQueue();
            }
        }

        @Override
        public void onClick(View v) {
            // && binds tighter than ||, so btnStatus is true for status 1 or for any status from
            // 93 to 95. With multi-queue calling on, the tap retries when btnStatus is true and
            // otherwise makes a first call. For example, status 94 retries and status 2 makes a
            // first call.
            if (v.equals(layoutCallQueue)) {
                boolean btnStatus;
                if (queue.getStatus_id() == 1 || queue.getStatus_id() >= 93 && queue.getStatus_id() <= 95) {
                    btnStatus = true;
                } else {
                    btnStatus = false;
                }

                boolean queueStatus = queue.getStatus_id() == 1;
                if (pref.getCallMultiQueue()) {
                    firstCallClick(!btnStatus);
                    Timber.d("checkCallQueue : 01");
                } else {
                    // With single-queue calling, status 1 always retries. Any other status may
                    // call only when GlobalVar holds no open call. Otherwise an alert asks for the
                    // current queue to be closed first, so status 93 with no open call goes to a
                    // retry.
                    if (queueStatus) {
                        firstCallClick(false);
                    } else {
                        if (GlobalVar.INSTANCE.getCheckCallQueue().isEmpty()) {
                            firstCallClick(!btnStatus);
                            Timber.d("checkCallQueue : 02");
                        } else {
                            DialogCreate.Alert(getActivity(), getActivity().getString(R.string.text_close_current_queue_first), getActivity().getString(R.string.text_dialog_ok));
                            Timber.d("checkCallQueue : 03 - "+ GlobalVar.INSTANCE.getCheckCallQueue());
                        }
                    }
                }
            } else if (v.equals(buttonSuccess)) {
                Timber.d("select status : item adapter");

                // Passes the bound queue and the call button's current label to the listener, so
                // the receiver can tell a first call from a call-again row.
                queueListener.onUpdateStatusQueue(queue, buttonCallQueue.getText().toString(), true);
            }
        }
    }

    /**
     * Always returns the same CustomFilter, so each query runs on the one instance created in the
     * constructor.
     */
    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * Its private constructor means only the adapter creates it. It searches tempItems, never the
     * shown list, so a narrower query can still find rows an earlier query hid.
     */
    public class CustomFilter extends Filter {

        private CustomFilter() {}

        /**
         * Filter runs this on a worker thread. The query is lowercased and trimmed, then matched
         * as a substring of each lowercased queue number. An empty pattern matches every item,
         * because contains("") is always true.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A new list each time, so the list on screen is not changed from this thread.
            ArrayList<Queue> suggestions = new ArrayList<>();
            FilterResults results = new FilterResults();
            String filterPattern = constraint.toString().toLowerCase().trim();
            for (Queue queue : tempItems) {
                if(queue.getQ_no().toLowerCase().contains(filterPattern)) {
                    suggestions.add(queue);
                }
            }
            results.values = suggestions;
            results.count = suggestions.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. An empty query shows checkFilterData over the full list
            // rather than over the matches. A query of only spaces is not empty here, so it takes
            // the else branch: its trimmed pattern matched every item, and the suggestions list
            // holds all of tempItems.
            suggestions = (ArrayList<Queue>) results.values;
            if (constraint.toString().equals("") && constraint.length() == 0) {
                ArrayList<Queue> queueList = UtilKt.checkFilterData(tempItems, type);
                // Both branches go through setQueueListSort, so filtered rows are sorted and
                // rebound in the same way as a freshly set list.
                setQueueListSort(queueList);
            } else {
                ArrayList<Queue> queueList1 = UtilKt.checkFilterData(suggestions, type);
                setQueueListSort(queueList1);
            }
        }
    }
}
