/*
 * Shows a dialog that lists the statuses for one queue. The user picks a row, and Confirm either
 * posts the chosen status to the server or, when the row is flagged as a transfer, fetches a
 * station or room list and opens a transfer dialog. The constructor builds the service client,
 * binds views, wires clicks and fills the list in that order, because the later steps use views
 * that bindView finds. The selection is kept in two dialog fields that the adapter's view holders
 * write and the Confirm handler reads. Server replies pass through CheckResult, and a
 * TokenException clears stored preferences and returns to LoginActivity.
 */
package queq.hospital.room.customview.dialog;

import android.app.Dialog;
import android.content.Context;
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
import queq.hospital.room.datamodel.StatusData;
import queq.hospital.room.datarequest.Request_Empty;
import queq.hospital.room.datarequest.Request_UpdateQueue;
import queq.hospital.room.dataresponse.ResponseReturn;
import queq.hospital.room.dataresponse.Response_RoomList;
import queq.hospital.room.dataresponse.Response_StationList;
import queq.hospital.room.helper.PreferencesManager;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

import service.library.app.DialogCreate;
import service.library.connection.ConnectService;
import service.library.connection.listener.CallBack;

/**
 * Cancelable dialog whose result reaches callers only through DialogListener, not through a return
 * value.
 */
public class DialogUpdateStatusFinanceQueue extends Dialog {

    @NonNull
    private final AppCompatActivity activity;
    /**
     * Supplies q_no for the header text and q_id for the update request, and is handed unchanged
     * to the transfer dialogs.
     */
    private Queue queue;
    private ButtonCustomRSU buttonConfirm;
    private ImageButton buttonClose;
    private TextViewCustomRSU textQueueNumber;
    private TextViewCustomRSU textPleaseSelect;
    private RecyclerView recyclerViewStatus;
    private StatusItemAdapter statusItemAdapter;
    /**
     * One client, built in getInstanceService against RequestUrl's base URL, serves all three
     * endpoints of the nested service interface.
     */
    private ConnectService<UpdateQueueStatusService> updateQueueApi;
    
    /**
     * Value of StatusData.is_transfer that sends Confirm down the transfer path instead of posting
     * a status.
     */
    private final int TRANSFER = 1;
    /**
     * -999 means no row has been picked yet. onClickStatusItem overwrites both selection fields
     * together, so they always describe the same row.
     */
    private int statusIdSelected = -999;
    private int isTransferSelected = -999;

    /**
     * Only read by onStationListReady, which hands it to DialogTransferStationQueue.setListener.
     */
    private Function0<Unit> function;
    /**
     * Set through setDialogListener. submitStatus and the room transfer callback call it without a
     * null check, so it must be set before those replies arrive.
     */
    private DialogListener dialogListener;

    public DialogUpdateStatusFinanceQueue(@NonNull AppCompatActivity activity, Queue queue, ArrayList<StatusData> statusDataArrayList) {
        super(activity);
        this.activity = activity;
        this.queue = queue;
        // A transparent window background lets the layout's own shape and corners show instead of
        // the default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        setContentView(R.layout.view_dialog_update_status);
        // The service must exist and the views must be bound before setEvent and
        // settingRecyclerViewStatus run, since both use them.
        getInstanceService();
        bindView();
        setEvent();
        settingRecyclerViewStatus(statusDataArrayList);
    }

    private void bindView() {
        buttonConfirm = findViewById(R.id.buttonConfirm);
        buttonClose = findViewById(R.id.buttonClose);
        textQueueNumber = findViewById(R.id.textQueueNumber);
        textPleaseSelect = findViewById(R.id.textPleaseSelect);
        recyclerViewStatus = findViewById(R.id.recyclerViewStatus);
    }

    private void setEvent() {
        buttonClose.setOnClickListener(v -> {
            dismiss();
        });
        // If queue or a bound view is null, the exception is logged and Confirm is left without a
        // click listener.
        try {
            textQueueNumber.setText(queue.getQ_no());
            buttonConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a selection, Confirm only reveals the prompt text and sends no
                    // request.
                    if(statusIdSelected != -999) {
                        if(isTransferSelected == TRANSFER) {
                            transferDialog();
                        } else {
                            submitStatus();
                        }
                    } else {
                        textPleaseSelect.setVisibility(View.VISIBLE);
                    }
                }

                // Only status ids 10 and 11 lead anywhere. For example, a row with status 10 and
                // is_transfer 1 fetches stations, while a transfer row with any other id does
                // nothing on Confirm.
                private void transferDialog() {
                    if(statusIdSelected == 10) {
                        getStationList();
                    } else if(statusIdSelected == 11) {
                        getRoomList();
                    }
                }

                // Closes this dialog, then opens the station transfer dialog with the stored
                // function as its listener. It returns null to satisfy the Unit return type.
                private Unit onStationListReady(Response_StationList responseStationList) {
                    dismiss();
                    new DialogTransferStationQueue(activity, queue, responseStationList.getStation_list()).setListener(function).show();
                    return null;
                }

                private void getStationList() {
                    // Posts GetStationList with the stored user token and an empty body, and
                    // passes the OK label string along to ConnectService.
                    updateQueueApi.callService(
                            updateQueueApi.service().callGetStationList(
                                    new PreferencesManager(getContext()).getUserToken(),
                                    new Request_Empty()
                            ), getContext().getString(R.string.text_dialog_ok), new CallBack<Response_StationList>() {
                                @Override
                                public void onSuccess(Call<Response_StationList> call, Response_StationList response_stationList) {
                                    try {
                                        // checkSuccess may throw TokenException. A false result
                                        // shows nothing here, while success opens the station
                                        // transfer dialog and forwards its transfer event to
                                        // dialogListener when one is set.
                                        if(CheckResult.INSTANCE.checkSuccess(response_stationList.getReturn_code())) {
                                            DialogTransferStationQueue dialog = new DialogTransferStationQueue(activity, queue, response_stationList.getStation_list());
                                            dialog.setTransferStationListener(() -> {
                                                if(dialogListener != null) {
                                                    dialogListener.onClick();
                                                }
                                            });
                                            dialog.show();
                                        }
                                    } catch (TokenException e) {
                                        e.printStackTrace();
                                        // The token-error alert is built on the activity, not on
                                        // this dialog, so it stays up after the finally block
                                        // dismisses this one.
                                        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                                        dialog.setMessage(response_stationList.getReturn_message());
                                        dialog.setPositiveButton(R.string.text_dialog_ok, (dialogInterface, i) -> {
                                            new PreferencesManager(activity).clearPreferences();
                                            Intent intent = new Intent(activity, LoginActivity.class);
                                            activity.startActivity(intent);
                                            activity.finish();
                                        }).show();
                                    } finally {
                                        // Runs after every successful HTTP reply, whether the
                                        // result is success, failure or a token error, so this
                                        // dialog closes once the station dialog is shown.
                                        dismiss();
                                    }
                                }

                                @Override
                                public void onError(Call<Response_StationList> call, Throwable t) {

                                }
                            });
                }

                private Unit onRoomListReady(Response_RoomList responseRoomList) {
                    dismiss();
                    new DialogTransferRoomQueue(activity, queue, responseRoomList.getRoom_list()).show();
                    return null;
                }

                private void getRoomList() {
                    // Same flow as getStationList but against GetRoomList_V3. On success it opens
                    // the room transfer dialog, whose transfer event calls dialogListener
                    // directly.
                    updateQueueApi.callService(
                            updateQueueApi.service().callGetRoomList(
                                    new PreferencesManager(activity).getUserToken(),
                                    new Request_Empty()
                            ), getContext().getString(R.string.text_dialog_ok), new CallBack<Response_RoomList>() {
                                @Override
                                public void onSuccess(Call<Response_RoomList> call, Response_RoomList response_roomList) {
                                    try {
                                        if(CheckResult.INSTANCE.checkSuccess(response_roomList.getReturn_code())) {
                                            DialogTransferRoomQueue dialog = new DialogTransferRoomQueue(activity, queue, response_roomList.getRoom_list());
                                            dialog.setTransferRoomListener(() -> {
                                                dialogListener.onClick();
                                            });
                                            dialog.show();
                                        }
                                    } catch (TokenException e) {
                                        e.printStackTrace();
                                        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                                        dialog.setMessage(response_roomList.getReturn_message());
                                        dialog.setPositiveButton(R.string.text_dialog_ok, (dialogInterface, i) -> {
                                            new PreferencesManager(activity).clearPreferences();
                                            Intent intent = new Intent(activity, LoginActivity.class);
                                            activity.startActivity(intent);
                                            activity.finish();
                                        }).show();
                                    } finally {
                                        // Dismisses after every reply, including the token-error
                                        // case, whose alert lives on the activity.
                                        dismiss();
                                    }
                                }

                                @Override
                                public void onError(Call<Response_RoomList> call, Throwable t) {

                                }
                            });
                }

                 // Sends the queue id with the selected status to TellerUpdateQueue. Success
                 // notifies dialogListener, any other return code shows the server message, and a
                 // token error logs the user out. The dialog closes after any reply but stays open
                 // when the call itself fails.
                 void submitStatus() {
                    Request_UpdateQueue requestUpdateQueue = new Request_UpdateQueue();
                    requestUpdateQueue.setQueue_id(queue.getQ_id());
                    requestUpdateQueue.setStatus(statusIdSelected);
                    updateQueueApi.callService(
                            updateQueueApi.service().callUpdateQueue(
                                    new PreferencesManager(activity).getUserToken(),
                                    requestUpdateQueue
                            ), getContext().getString(R.string.text_dialog_ok), new CallBack<ResponseReturn>() {
                                @Override
                                public void onSuccess(Call<ResponseReturn> call, ResponseReturn responseReturn) {
                                    try {
                                        if(CheckResult.INSTANCE.checkSuccess(responseReturn.getReturn_code())) {
                                            dialogListener.onClick();
                                        } else {
                                            DialogCreate.Alert(activity, responseReturn.getReturn_message(), getContext().getString(R.string.text_dialog_ok));
                                        }
                                    } catch (TokenException e) {
                                        e.printStackTrace();
                                        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                                        dialog.setMessage(responseReturn.getReturn_message());
                                        dialog.setPositiveButton(R.string.text_dialog_ok, (dialogInterface, i) -> {
                                            new PreferencesManager(activity).clearPreferences();
                                            Intent intent = new Intent(activity, LoginActivity.class);
                                            activity.startActivity(intent);
                                            activity.finish();
                                        }).show();
                                    } finally {
                                        dismiss();
                                    }
                                }

                                @Override
                                public void onError(Call<ResponseReturn> call, Throwable t) {
                                    // A transport failure shows the not-connected message and
                                    // leaves the dialog open, so the user can press Confirm again.
                                    updateQueueApi.showAlert(getContext().getString(R.string.text_dialog_notconnect), getContext().getString(R.string.text_dialog_ok));
                                }
                            });
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the adapter, gives it the list and shows rows top to bottom in a vertical
     * LinearLayoutManager.
     */
    private void settingRecyclerViewStatus(ArrayList<StatusData> statusDataArrayList) {
        statusItemAdapter = new StatusItemAdapter(getContext());
        statusItemAdapter.setStatusDatas(statusDataArrayList);
        recyclerViewStatus.setLayoutManager(new LinearLayoutManager(getContext(),RecyclerView.VERTICAL, false));
        recyclerViewStatus.setAdapter(statusItemAdapter);
    }

    private void getInstanceService() {
        updateQueueApi = new ConnectService<>(getContext(), RequestUrl.INSTANCE.getBaseUrl(getContext()), UpdateQueueStatusService.class);
    }

    /**
     * Keeps a single highlighted row by remembering the views of the last clicked row, so the next
     * click can restore them before highlighting itself.
     */
    class StatusItemAdapter extends RecyclerView.Adapter<StatusItemAdapter.StatusViewHolder> {

        private ArrayList<StatusData> statusDatas = new ArrayList<>();
        /**
         * Both are null until the first click, and afterwards always hold the last clicked row's
         * views.
         */
        private RelativeLayout rootViewPreviouslyClick;
        private ImageView ivTruePreviouslyClick;
        private Context context;

        StatusItemAdapter(Context context) {
            // Stable ids make RecyclerView rely on getItemId, which derives each id from the
            // item's hashCode.
            setHasStableIds(true);
            this.context = context;
        }

        ArrayList<StatusData> getStatusDatas() {
            return statusDatas;
        }

        void setStatusDatas(ArrayList<StatusData> statusDatas) {
            // Keeps the caller's list reference without copying, then redraws every row.
            this.statusDatas = statusDatas;
            notifyDataSetChanged();
        }

        public Context getContext() {
            return context;
        }

        @NonNull
        @Override
        public StatusViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_item_status, viewGroup, false);
            return new StatusViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull StatusViewHolder statusViewHolder, int i) {
            statusViewHolder.bindView(getItem(i));
        }

        @Override
        public int getItemCount() {
            // A null list is shown as zero rows instead of throwing.
            if(getStatusDatas() != null) {
                return getStatusDatas().size();
            }
            return 0;
        }

        @Override
        public long getItemId(int position) {
            // Two items with equal hashCode values get the same id.
            return getItem(position).hashCode();
        }

        private StatusData getItem(int position) {
            return getStatusDatas().get(position);
        }

        class StatusViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextViewCustomRSU textStatus;
            private RelativeLayout rootView;
            private ImageView ivType;
            private ImageView ivTrue;

            StatusViewHolder(@NonNull View itemView) {
                super(itemView);
                textStatus = itemView.findViewById(R.id.textStatus);
                rootView = itemView.findViewById(R.id.rootView);
                ivType = itemView.findViewById(R.id.ivType);
                ivTrue = itemView.findViewById(R.id.ivTrue);

                rootView.setOnClickListener(this);
            }

            void bindView(StatusData statusData) {
                // The type icon shows only for rows whose name equals this one fixed literal, and
                // stays hidden for every other name.
                if(statusData.getStatus_name().equals("ปิดเคส")) {
                    ivType.setVisibility(View.VISIBLE);
                } else {
                    ivType.setVisibility(View.GONE);
                }
                textStatus.setText(statusData.getStatus_name());
            }

            @Override
            public void onClick(View v) {
                if(v.equals(rootView)) {
                    onClickStatusItem(getAdapterPosition());
                }
            }

            private void onClickStatusItem(int position) {
                // Reads the row from the adapter's current list at the holder's adapter position,
                // so the selection follows what is actually shown.
                StatusData statusData = statusDatas.get(position);
                int statusId = statusData.getStatus();
                int isTransfer = statusData.getIs_transfer();

                // Writes to the enclosing dialog's fields, which the Confirm handler reads to
                // choose between transfer and a status update.
                statusIdSelected = statusId;
                isTransferSelected = isTransfer;

                // Skipped only on the first click, when no row has been highlighted yet.
                if(rootViewPreviouslyClick != null) {
                    rootViewPreviouslyClick.setBackgroundResource(R.drawable.background_input);
                    ivTruePreviouslyClick.setVisibility(View.GONE);
                }

                rootView.setBackgroundResource(R.drawable.background_input_select);
                ivTrue.setVisibility(View.VISIBLE);
                // Remembering this row lets the next click reset its background and check mark.
                rootViewPreviouslyClick = rootView;
                ivTruePreviouslyClick = ivTrue;
            }

        }
    }

    /**
     * Endpoints for this dialog's ConnectService. Each is a POST that sends the user token in the
     * X-QueqHospital-UserToken header.
     */
    interface UpdateQueueStatusService {
        @POST("GetStationList")
        Call<Response_StationList> callGetStationList(
                @Header("X-QueqHospital-UserToken") String token,
                @Body Request_Empty request
        );

        @POST("GetRoomList_V3")
        Call<Response_RoomList> callGetRoomList(
                @Header("X-QueqHospital-UserToken") String token,
                @Body Request_Empty request
        );

        @POST("TellerUpdateQueue")
        Call<ResponseReturn> callUpdateQueue(
                @Header("X-QueqHospital-UserToken") String token,
                @Body Request_UpdateQueue request
        );
    }

    /**
     * Must be called before Confirm is used on paths that call the listener without a null check.
     */
    public void setDialogListener(DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    public interface DialogListener {
        void onClick();
    }
}
