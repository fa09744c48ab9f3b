/*
 * Shows a dialog for one queue in which the user picks a station from a list and sends a transfer
 * request for that queue to the server. The constructor loads the layout, creates the HTTP
 * service, binds views, wires the click handlers and fills the list. The inner adapter's row
 * holders write the tapped station's code into the dialog's statusSelectedList, which the confirm
 * button reads together with the isTransfer flag. A successful reply opens a short-lived success
 * dialog that calls the TransferStationListener after two seconds. A token error clears the stored
 * preferences and returns to LoginActivity.
 */
package queq.hospital.room.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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

public class DialogTransferStationQueue extends Dialog {
    private ButtonCustomRSU buttonConfirm;
    private ImageButton buttonClose;
    private TextViewCustomRSU textQueueNumber, textPleaseSelect;
    private ImageView ivTransfer;
    /**
     * Created in getInstanceService and used only inside the confirm click handler, so it exists
     * before any request can be sent.
     */
    private ConnectService<UpdateQueueStatusService> updateQueueApi;
    private RecyclerView recyclerViewStatus;
    private SubStatusItemAdapter statusItemAdapter;
    private Queue queue;
    @NonNull
    final AppCompatActivity activity;
    private Function0<Unit> function;
    private TransferStationListener transferStationListener;
    /**
     * Shared with the inner adapter's holders. onClickStatusItem clears it before adding, so
     * through that path it holds at most one station code when confirm is pressed.
     */
    private ArrayList<Request_TransferStationQueue.StationCode> statusSelectedList = new ArrayList<>();
    /**
     * Sent as is_come_back. Each tap on ivTransfer flips it and swaps the icon between check and
     * uncheck.
     */
    private boolean isTransfer = true;

    public DialogTransferStationQueue(@NonNull AppCompatActivity activity,Queue queue,ArrayList<StationData> stationDatas) {
        super(activity);
        this.activity = activity;
        this.queue = queue;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        // The layout must be set before bindView, because findViewById looks views up in it.
        // bindView must run before setEvent and settingRecyclerViewStatus, which use the bound
        // views.
        setContentView(R.layout.view_dialog_update_tranfer_pateint);
        getInstanceService();
        bindView();
        setEvent();
        settingRecyclerViewStatus(stationDatas);
    }


    private void bindView() {
        buttonConfirm = findViewById(R.id.b_confirm);
        buttonClose = findViewById(R.id.b_close);
        textQueueNumber = findViewById(R.id.tv_queue_number);
        textPleaseSelect = findViewById(R.id.tv_please_select);
        recyclerViewStatus = findViewById(R.id.rc_status);
        ivTransfer = findViewById(R.id.ivTransfer);
    }

    /**
     * Retrofit interface. The relative path TransferQueue is resolved against the base URL passed
     * to ConnectService, and the user token travels in the custom header.
     */
    interface UpdateQueueStatusService{
        @POST("TransferQueue")
        Call<ResponseReturn> callTransferStation(@Header("X-QueqHospital-UserToken") String token, @Body Request_TransferStationQueue request);
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public DialogTransferStationQueue setListener(Function0<Unit> listener){
        function = listener;
        return this;
    }


    private void setEvent() {
        // If a NullPointerException occurs, for example from a null queue or a view missing from
        // the layout, it is only printed. Any listeners after the failing line then stay unset.
        try {
            textQueueNumber.setText(queue.getQ_no());
            buttonClose.setOnClickListener(view -> dismiss());
            ivTransfer.setOnClickListener(view -> {
                if (isTransfer){
                    isTransfer = false;
                    ivTransfer.setImageResource(R.drawable.uncheck);
                }else {
                    isTransfer = true;
                    ivTransfer.setImageResource(R.drawable.check);
                }
            });
            buttonConfirm.setOnClickListener(view -> {
                // With nothing selected, no request is made and the hint text is shown instead.
                if (statusSelectedList.size() > 0) {
                    Request_TransferStationQueue request = new Request_TransferStationQueue();
                    request.setQueue_id(queue.getQ_id());
                    request.setStation_list(statusSelectedList);
                    request.setIs_come_back(isTransfer);
                    request.setStatus(10);
                    // The token is read from preferences on each click rather than once, so it
                    // reflects the value stored at that moment.
                    updateQueueApi.callService(updateQueueApi.service().callTransferStation(
                            new PreferencesManager(getContext()).getUserToken(), request)
                            , getContext().getString(R.string.text_dialog_ok), new CallBack<ResponseReturn>() {
                                @Override
                                public void onSuccess(Call<ResponseReturn> call, ResponseReturn response) {
                                    try {
                                        // checkSuccess can throw TokenException, which is handled
                                        // below by clearing preferences and restarting at
                                        // LoginActivity.
                                        if (CheckResult.INSTANCE.checkSuccess(response.getReturn_code())) {
                                            setDialogSuccess();
                                        } else {
                                            DialogCreate.Alert(activity, response.getReturn_message(), getContext().getString(R.string.text_dialog_ok));
                                        }
                                    } catch (TokenException e) {
                                        e.printStackTrace();
                                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                        builder.setMessage(response.getReturn_message());
                                        builder.setPositiveButton(R.string.text_dialog_ok, (dialog, which) -> {
                                            new PreferencesManager(activity).clearPreferences();
                                            Intent intent = new Intent(activity, LoginActivity.class);
                                            activity.startActivity(intent);
                                            activity.finish();
                                        }).show();
                                    } finally {
                                        // Runs on every onSuccess path: success, server error
                                        // message and token error. The alerts and the success
                                        // dialog are separate windows, so they remain after this
                                        // dialog closes.
                                        dismiss();
                                    }
                                }

                                @Override
                                public void onError(Call<ResponseReturn> call, Throwable t) {
                                    // On a connection failure the dialog stays open, so the user
                                    // can press confirm again.
                                    updateQueueApi.showAlert(getContext().getString(R.string.text_dialog_notconnect), getContext().getString(R.string.text_dialog_ok));
                                }
                            });
                } else {
                    textPleaseSelect.setVisibility(View.VISIBLE);
                }
            });
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Builds and shows a separate success dialog, then after 2000 ms calls the transfer listener
     * and dismisses it. The background and cancelable calls here act on this transfer dialog, not
     * on dialogSuccess.
     */
    final void setDialogSuccess() {
        final Dialog dialogSuccess = new Dialog(getContext());
        dialogSuccess.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSuccess.setContentView(R.layout.view_dialog_succuess);
        getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        setCancelable(false);

        ImageView imageView = dialogSuccess.findViewById(R.id.image_success);
        TextViewCustomRSU addQueue = dialogSuccess.findViewById(R.id.tv_add_queq);
        TextViewCustomRSU desQueue = dialogSuccess.findViewById(R.id.tv_des_queq);

        dialogSuccess.show();
        final Handler handler = new Handler();
        final Runnable runnable = () -> {
            if (transferStationListener != null) {
                transferStationListener.onTransferStationClickOk();
            }
            if (dialogSuccess.isShowing()) {
                dialogSuccess.dismiss();
            }
        };
        // If the success dialog is dismissed before the two seconds pass, the pending runnable is
        // removed, so the listener is not called. When the runnable itself dismisses the dialog,
        // this removal has nothing left to cancel.
        dialogSuccess.setOnDismissListener(dialog -> handler.removeCallbacks(runnable));
        handler.postDelayed(runnable, 2000);

    }

    /**
     * Shows the stations in a vertical, non-reversed list. The passed list itself is stored by the
     * adapter.
     */
    private void settingRecyclerViewStatus(ArrayList<StationData> stationDatas) {
        statusItemAdapter = new SubStatusItemAdapter(getContext());
        statusItemAdapter.setSubStatusDatas(stationDatas);
        recyclerViewStatus.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerViewStatus.setAdapter(statusItemAdapter);
    }

    private void getInstanceService() {
        updateQueueApi = new ConnectService<>(getContext(), RequestUrl.INSTANCE.getBaseUrl(getContext()), UpdateQueueStatusService.class);
    }

    /**
     * Single-choice list of stations. selectedPosition lets onBindViewHolder redraw the highlight
     * on recycled rows, and departmentSelecting lets a new tap un-highlight the previous row's
     * holder directly.
     */
    class SubStatusItemAdapter extends RecyclerView.Adapter<SubStatusItemAdapter.StatusViewHolder> {

        private ArrayList<StationData> subStatusDatas = new ArrayList<>();
        /**
         * -1 means no row is selected, so onBindViewHolder draws every row unhighlighted.
         */
        private int selectedPosition = -1;
        private StatusViewHolder departmentSelecting = null;
        private Context context;

        SubStatusItemAdapter(Context context) {
            // Stable ids come from getItemId, which uses each StationData's hashCode, so items
            // with equal hash codes get the same id.
            setHasStableIds(true);
            this.context = context;
        }

        ArrayList<StationData> getSubStatusDatas() {
            return subStatusDatas;
        }

        /**
         * Keeps the caller's list reference and redraws all rows.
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
            if (selectedPosition == position) {
                holder.rootView.setBackground(context.getResources().getDrawable(R.drawable.background_input_select));
                holder.ivTrue.setVisibility(View.VISIBLE);
            } else {
                holder.rootView.setBackgroundResource(R.drawable.background_input);
                holder.ivTrue.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // A null list is treated as empty, giving zero rows.
            return getSubStatusDatas() != null ? getSubStatusDatas().size() : 0;
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).hashCode();
        }

        private StationData getItem(int position) {
            return getSubStatusDatas().get(position);
        }

        /**
         * Clears the highlight of the previously stored holder before replacing it. Passing null
         * leaves no holder stored.
         */
        void setDepartmentSelecting(StatusViewHolder departmentSelecting) {
            if (this.departmentSelecting != null) {
                this.departmentSelecting.selectedItem(false);
            }
            this.departmentSelecting = departmentSelecting;
        }

        class StatusViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextViewCustomRSU textStatus;
            private RelativeLayout rootView;
            private ImageView ivType, ivTrue;

            StatusViewHolder(View itemView) {
                super(itemView);
                textStatus = itemView.findViewById(R.id.tv_status);
                rootView = itemView.findViewById(R.id.rootView);
                ivType = itemView.findViewById(R.id.iv_type);
                ivTrue = itemView.findViewById(R.id.iv_true);
                rootView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (v.equals(rootView)) {
                    onClickStatusItem(getAdapterPosition());
                }
            }

            void bindView(StationData data) {
                ivType.setVisibility(View.GONE);
                textStatus.setText(data.getStationName());
            }

            /**
             * Example: tapping row 2 with code A while nothing is selected stores A, highlights
             * the row and sets selectedPosition to 2. Tapping row 2 again finds A, empties the
             * list and resets to -1. Tapping row 5 with code B instead replaces A with B and moves
             * the highlight.
             */
            void onClickStatusItem(int position) {
                String code = subStatusDatas.get(position).getStationCode();
                // Only the last tapped row stays highlighted, since setDepartmentSelecting
                // un-highlights the previous holder, and statusSelectedList keeps only its code,
                // which is sent on confirm.
                if (checkResultExist(code)) {
                    selectedItem(false);
                    setDepartmentSelecting(null);
                    selectedPosition = -1;
                } else {
                    statusSelectedList.clear();
                    statusSelectedList.add(new Request_TransferStationQueue.StationCode(code));
                    selectedItem(true);
                    setDepartmentSelecting(this);
                    selectedPosition = position;
                }
            }

            /**
             * Changes only this row's appearance. The selection list and selectedPosition are
             * updated by the caller.
             */
            private void selectedItem(boolean isSelected) {
                if (isSelected) {
                    rootView.setBackgroundResource(R.drawable.background_input_select);
                    ivTrue.setVisibility(View.VISIBLE);
                } else {
                    rootView.setBackgroundResource(R.drawable.background_input);
                    ivTrue.setVisibility(View.GONE);
                }
            }

            private void selectMultiItem(String code) {
                statusSelectedList.add(new Request_TransferStationQueue.StationCode(code));
                rootView.setBackgroundResource(R.drawable.background_input_select);
                ivTrue.setVisibility(View.VISIBLE);
            }

            private void normalItem(int position) {
                statusSelectedList.remove(position);
                rootView.setBackgroundResource(R.drawable.background_input);
                ivTrue.setVisibility(View.GONE);
            }

            // If the code is already selected, the whole selection is cleared and true is returned.
            private boolean checkResultExist(String code) {
                // Compares by equals on the stored station code, so the stored codes must be
                // non-null for the scan to complete.
                for (int i = 0; i < statusSelectedList.size(); i++) {
                    if (statusSelectedList.get(i).getStation_code().equals(code)) {
                        statusSelectedList.remove(i);
                        statusSelectedList.clear();
                        return true;
                    }
                }
                return false;
            }

            /**
             * Linear scan that matches by station code and returns the index in
             * statusSelectedList, or -1 when the code is absent.
             */
            private int getExistPosition(StationData data) {
                for (int i = 0; i < statusSelectedList.size(); i++) {
                    if (statusSelectedList.get(i).getStation_code().equals(data.getStationCode())) {
                        return i;
                    }
                }
                return -1;
            }
        }
    }

    /**
     * Called from the success dialog's delayed runnable, two seconds after a successful transfer,
     * unless that dialog was dismissed first.
     */
    interface TransferStationListener {
        void onTransferStationClickOk();
    }

    /**
     * The field is read only when the success runnable runs, so setting it any time before then is
     * enough.
     */
    public void setTransferStationListener(TransferStationListener transferStationListener) {
        this.transferStationListener = transferStationListener;
    }
}
