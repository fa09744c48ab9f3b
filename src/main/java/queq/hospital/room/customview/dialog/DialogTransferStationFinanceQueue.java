/*
 * Shows a dialog where the user picks one or more stations to transfer a queue to, sets a
 * come-back flag, and posts a transfer request. The constructor inflates the layout, builds the
 * Retrofit-backed service, binds views, wires the click handlers and fills the recycler with the
 * given stations, in that order. Row holders in the inner adapter add or remove station codes in
 * statusSelectedList, and the confirm handler reads that list to build the request. After a
 * response reaches onSuccess, the optional listener runs or an alert is shown, and the dialog then
 * dismisses.
 */
package queq.hospital.room.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import queq.hospital.room.R;
import queq.hospital.room.activity.LoginActivity;
import queq.hospital.room.api.RequestUrl;
import queq.hospital.room.api.helper.CheckResult;
import queq.hospital.room.api.helper.TokenException;
import queq.hospital.room.customview.widget.ButtonCustomRSU;
import queq.hospital.room.customview.widget.TextViewCustomRSU;
import queq.hospital.room.datamodel.Queue;
import queq.hospital.room.datamodel.StationData;
import queq.hospital.room.datarequest.Request_TransferStationQueue;
import queq.hospital.room.dataresponse.ResponseReturn;
import queq.hospital.room.helper.PreferencesManager;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

import service.library.app.DialogCreate;
import service.library.connection.ConnectService;
import service.library.connection.listener.CallBack;

public class DialogTransferStationFinanceQueue extends Dialog {

    @NonNull
    final AppCompatActivity activity;
    /**
     * Station codes picked so far, in click order. The row holders write to it and the confirm
     * handler sends it. A code is never added twice, because tapping a row whose code is already
     * here removes that entry instead.
     */
    private ArrayList<Request_TransferStationQueue.StationCode> statusSelectedList = new ArrayList<>();
    /**
     * Only the element at index 0 is read, for both the queue number and the queue id, so an empty
     * list makes setEvent throw during construction.
     */
    private ArrayList<Queue> queue;
    private ButtonCustomRSU buttonConfirm;
    private ImageButton buttonClose;
    private RecyclerView recyclerViewStatus;
    private TextViewCustomRSU textQueueNumber;
    private TextViewCustomRSU textPleaseSelect;
    private SubStatusItemAdapter statusItemAdapter;
    private ConnectService<UpdateQueueStatusService> updateQueueApi;
    /**
     * Optional callback, run only when the server reports success; when it is null, nothing extra
     * happens on success.
     */
    Function0<Unit> function;
    private ImageView ivTransfer;
    /**
     * Flipped by each tap on ivTransfer and sent as is_come_back; each flip also swaps the image
     * between check and uncheck.
     */
    private boolean isTransfer = true;

    public DialogTransferStationFinanceQueue(@NonNull AppCompatActivity activity, ArrayList<Queue> data, ArrayList<StationData> listStation) {
        super(activity);
        this.activity = activity;
        this.queue = data;
        // A transparent window background lets the layout's own background shape show instead of
        // the default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        // Must come before bindView, since findViewById looks inside the content view and would
        // return null before it is set.
        setContentView(R.layout.view_dialog_update_tranfer_pateint);
        getInstanceService();
        bindView();
        setEvent();
        settingRecyclerViewStatus(listStation);
    }

    private void bindView() {
        buttonConfirm = findViewById(R.id.buttonConfirm);
        buttonClose = findViewById(R.id.buttonClose);
        textQueueNumber = findViewById(R.id.textQueueNumber);
        textPleaseSelect = findViewById(R.id.textPleaseSelect);
        recyclerViewStatus = findViewById(R.id.recyclerViewStatus);
        ivTransfer = findViewById(R.id.ivTransfer);
    }

    /**
     * Returns this so the call can be chained after the constructor; the listener is read only
     * when a response arrives, so it can be set at any time before confirm.
     */
    public DialogTransferStationFinanceQueue setListener(Function0<Unit> function) {
        this.function = function;
        return this;
    }

    private void setEvent() {
        textQueueNumber.setText(queue.get(0).getQ_no());
        buttonClose.setOnClickListener(view -> dismiss());
        ivTransfer.setOnClickListener(v -> {
            if (isTransfer) {
                isTransfer = false;
                ivTransfer.setImageResource(R.drawable.uncheck);
            } else {
                isTransfer = true;
                ivTransfer.setImageResource(R.drawable.check);
            }
        });
        buttonConfirm.setOnClickListener(view -> {
            // With no station picked, no request is made and the hint is shown instead; nothing
            // here hides the hint again once a station is picked.
            if (statusSelectedList.size() > 0) {
                Request_TransferStationQueue request = new Request_TransferStationQueue();
                request.setQueue_id(queue.get(0).getQ_id());
                request.setStation_list(statusSelectedList);
                request.setIs_come_back(isTransfer);
                request.setStatus(10);
                // The user token is read from preferences at click time and sent as a header; the
                // OK label is passed to the service for its own alerts.
                updateQueueApi.callService(updateQueueApi.service().callTransferStation(new PreferencesManager(getContext()).getUserToken(), request), getContext().getString(R.string.text_dialog_ok), new CallBack<ResponseReturn>() {
                    @Override
                    public void onSuccess(Call<ResponseReturn> call, ResponseReturn response) {
                        try {
                            // checkSuccess has three outcomes here: true runs the listener, false
                            // shows the server's message, and a TokenException goes to the catch
                            // below.
                            if (CheckResult.INSTANCE.checkSuccess(response.getReturn_code())) {
                                if (function != null)
                                    function.invoke();
                            } else {
                                DialogCreate.Alert(activity, response.getReturn_message(), getContext().getString(R.string.text_dialog_ok));
                            }
                        } catch (TokenException e) {
                            e.printStackTrace();
                            // Invalid token: clear the session and send the user back to login
                            new AlertDialog.Builder(activity)
                                    .setMessage(response.getReturn_message())
                                    .setPositiveButton(R.string.text_dialog_ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            new PreferencesManager(getContext()).clearPreferences();
                                            Intent intent = new Intent(activity, LoginActivity.class);
                                            activity.startActivity(intent);
                                            activity.finish();
                                        }
                                    })
                                    .show();
                        } finally {
                            // Runs on all three paths above, so any response reaching onSuccess
                            // closes the dialog, whatever its result code.
                            dismiss();
                        }
                    }

                    @Override
                    public void onError(Call<ResponseReturn> call, Throwable t) {
                        // The connection-error path does not dismiss, so the dialog and its
                        // selections stay open and confirm can be pressed again.
                        updateQueueApi.showAlert(getContext().getString(R.string.text_dialog_notconnect), getContext().getString(R.string.text_dialog_ok));
                    }
                });
            } else {
                textPleaseSelect.setVisibility(View.VISIBLE);
            }
        });
    }

    private void settingRecyclerViewStatus(ArrayList<StationData> listStation) {
        statusItemAdapter = new SubStatusItemAdapter(getContext());
        statusItemAdapter.setSubStatusDatas(listStation);
        recyclerViewStatus.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerViewStatus.setAdapter(statusItemAdapter);
    }

    private void getInstanceService() {
        // The base URL is resolved from the context each time a dialog is built.
        updateQueueApi = new ConnectService<>(getContext(), RequestUrl.INSTANCE.getBaseUrl(getContext()), UpdateQueueStatusService.class);
    }

    /**
     * Retrofit interface: POST to TransferQueue with the user token in a header and the request
     * object as the body.
     */
    interface UpdateQueueStatusService {
        @POST("TransferQueue")
        Call<ResponseReturn> callTransferStation(@Header("X-QueqHospital-UserToken") String token, @Body Request_TransferStationQueue queue);
    }

    class SubStatusItemAdapter extends RecyclerView.Adapter<SubStatusItemAdapter.StatusViewHolder> {

        private Context context;
        private ArrayList<StationData> subStatusDatas = new ArrayList<>();

        SubStatusItemAdapter(Context context) {
            // Stable ids depend on getItemId returning the same value for a row across updates;
            // here that value is the item's hashCode.
            setHasStableIds(true);
            this.context = context;
        }

        ArrayList<StationData> getSubStatusDatas() {
            return subStatusDatas;
        }

        /**
         * Keeps the list reference as given and redraws all rows; a null list is tolerated because
         * getItemCount reports zero for it.
         */
        void setSubStatusDatas(ArrayList<StationData> subStatusDatas) {
            this.subStatusDatas = subStatusDatas;
            notifyDataSetChanged();
        }

        public Context getContext() {
            return context;
        }

        @Override
        public StatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_status, parent, false);
            return new StatusViewHolder(view);
        }

        @Override
        public void onBindViewHolder(StatusViewHolder holder, int position) {
            holder.bindView(getItem(position));
        }

        @Override
        public int getItemCount() {
            if (getSubStatusDatas() != null) {
                return getSubStatusDatas().size();
            }
            return 0;
        }

        @Override
        public long getItemId(int position) {
            // The id is the item's hashCode, widened to long, so it follows whatever hashCode
            // StationData provides.
            return getItem(position).hashCode();
        }

        private StationData getItem(int position) {
            return getSubStatusDatas().get(position);
        }

        class StatusViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private TextViewCustomRSU textStatus;
            private ImageView ivType, ivTrue;
            private RelativeLayout rootView;


            StatusViewHolder(View itemView) {
                super(itemView);
                textStatus = itemView.findViewById(R.id.textStatus);
                rootView = itemView.findViewById(R.id.rootView);
                ivType = itemView.findViewById(R.id.ivType);
                ivTrue = itemView.findViewById(R.id.ivTrue);
                rootView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                if (view.equals(rootView)) {
                    // The position is taken at click time from the adapter, so the lookup matches
                    // the row's current place in the list.
                    onClickStatusItem(getAdapterPosition());
                }
            }

            /**
             * Row look is rebuilt from statusSelectedList here because holders are reused for
             * other positions; otherwise a recycled row would keep the previous item's highlight.
             */
            void bindView(StationData data) {
                ivType.setVisibility(View.GONE);
                textStatus.setText(data.getStationName());
                // Rows are recycled, so the selected look is set from the list on every bind.
                boolean selected = getExistPosition(data) != -1;
                rootView.setBackgroundResource(selected ? R.drawable.background_input_select : R.drawable.background_input);
                ivTrue.setVisibility(selected ? View.VISIBLE : View.GONE);
            }

            /**
             * Toggles one station. For example, with selected codes [A, B], tapping B finds it at
             * index 1 and removes it, leaving [A]. Tapping C then finds nothing and appends it,
             * giving [A, C].
             */
            void onClickStatusItem(int position) {
                StationData data = subStatusDatas.get(position);
                String stationCode = data.getStationCode();
                if (statusSelectedList.size() > 0) {
                    int exists = getExistPosition(data);
                    if (exists != -1) {
                        normalItem(exists);
                    } else {
                        selectedItem(stationCode);
                    }
                } else {
                    selectedItem(stationCode);
                }
            }

            /**
             * Updates this row's views directly instead of notifying the adapter; bindView gives
             * the same highlighted look if the row is rebound later.
             */
            private void selectedItem(String stationCode) {
                statusSelectedList.add(new Request_TransferStationQueue.StationCode(stationCode));
                rootView.setBackgroundResource(R.drawable.background_input_select);
                ivTrue.setVisibility(View.VISIBLE);
            }

            /**
             * The position argument is an index into statusSelectedList, not an adapter position.
             */
            private void normalItem(int position) {
                statusSelectedList.remove(position);
                rootView.setBackgroundResource(R.drawable.background_input);
                ivTrue.setVisibility(View.GONE);
            }

            /**
             * Linear scan comparing station codes with equals. It returns the index of the first
             * match, or -1 when there is no match or the selection list is empty.
             */
            private int getExistPosition(StationData data) {
                int pos = -1;
                for (int i = 0; i < statusSelectedList.size(); i++) {
                    if (statusSelectedList.get(i).getStation_code().equals(data.getStationCode())) {
                        pos = i;
                        break;
                    }
                }
                return pos;
            }
        }
    }
}
