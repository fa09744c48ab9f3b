/*
 * Dialog that lets the user pick one destination room for a queue entry and sends a transfer
 * request for it. The constructor sets up the window, builds the HTTP service, binds and wires the
 * views and loads the given rooms into the inner adapter. Tapping a row in the adapter writes the
 * dialog's shared roomSelectedList and roomIdSelected. Confirm sends only when that list is
 * non-empty, passing the queue id, roomIdSelected and a come-back flag from preferences. A success
 * shows a short success dialog and then notifies the TransferRoomQueueListener; a rejected token
 * returns the user to login.
 */
package queq.hospital.room.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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

import queq.hospital.room.R;
import queq.hospital.room.activity.LoginActivity;
import queq.hospital.room.api.RequestUrl;
import queq.hospital.room.api.helper.CheckResult;
import queq.hospital.room.api.helper.TokenException;
import queq.hospital.room.customview.widget.ButtonCustomRSU;
import queq.hospital.room.customview.widget.TextViewCustomRSU;
import queq.hospital.room.datamodel.Queue;
import queq.hospital.room.datamodel.RoomData;
import queq.hospital.room.datarequest.Request_TransferRoomQueueBackupForMultiRoom;
import queq.hospital.room.datarequest.Request_TransferSingleRoom;
import queq.hospital.room.dataresponse.ResponseReturn;
import queq.hospital.room.helper.PreferencesManager;

import retrofit2.Call;

import service.library.app.DialogCreate;
import service.library.connection.ConnectService;
import service.library.connection.listener.CallBack;

public class DialogTransferRoomQueue extends Dialog {

    private ButtonCustomRSU buttonConfirm;
    private ImageButton buttonClose;
    private TransferRoomQueueListener transferRoomQueueListener;
    private TextViewCustomRSU textQueueNumber, textPleaseSelect;
    private Queue queue;
    private RecyclerView recyclerViewStatus;
    private SubStatusItemAdapter statusItemAdapter;
    private ConnectService<UpdateQueueStatusService> updateQueueApi;
    /**
     * Holds -999 until a row is tapped; confirm cannot send it before then, because
     * roomSelectedList stays empty until the first tap.
     */
    private int roomIdSelected = -999;
    private ImageView ivTransfer;
    /**
     * Flipped by taps on ivTransfer, which swaps between the check and uncheck images; starts as
     * true with the check shown.
     */
    private boolean isTransfer = true;
    /**
     * Holds at most one entry, the name of the highlighted room; confirm reads its size to decide
     * whether a room is chosen.
     */
    private ArrayList<Request_TransferRoomQueueBackupForMultiRoom.RoomId> roomSelectedList = new ArrayList<>();
    @NonNull
    final AppCompatActivity activity;
    private PreferencesManager pref;

    public DialogTransferRoomQueue(@NonNull AppCompatActivity activity, Queue queue, ArrayList<RoomData> roomDataList) {
        super(activity);
        this.activity = activity;
        this.queue = queue;
        this.pref = new PreferencesManager(activity);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        setContentView(R.layout.view_dialog_update_tranfer_pateint);
        getInstanceService();
        // bindView must run before setEvent and settingRecyclerViewStatus, which both use the
        // bound views.
        bindView();
        setEvent();
        settingRecyclerViewStatus(roomDataList);
    }

    private void bindView() {
        buttonConfirm = findViewById(R.id.buttonConfirm);
        buttonClose = findViewById(R.id.buttonClose);
        textQueueNumber = findViewById(R.id.textQueueNumber);
        textPleaseSelect = findViewById(R.id.textPleaseSelect);
        recyclerViewStatus = findViewById(R.id.recyclerViewStatus);
        ivTransfer = findViewById(R.id.ivTransfer);
    }

    private void setEvent() {
        // A NullPointerException anywhere in this block stops the later listeners from being set;
        // it is printed and the dialog is still built.
        try {
            textQueueNumber.setText(queue.getQ_no());

            buttonClose.setOnClickListener(v -> DialogTransferRoomQueue.this.dismiss());

            ivTransfer.setOnClickListener( v -> {
                if (isTransfer) {
                    isTransfer = false;
                    ivTransfer.setImageResource(R.drawable.uncheck);
                } else {
                    isTransfer = true;
                    ivTransfer.setImageResource(R.drawable.check);
                }

            });

            buttonConfirm.setOnClickListener(v -> {
                // An empty list means no row is highlighted, so the hidden prompt is shown instead
                // of calling the service.
                if (roomSelectedList.size() > 0) {
                    Request_TransferSingleRoom request = new Request_TransferSingleRoom();

                    request.setQueue_id(queue.getQ_id());
                    request.setRoom_id(roomIdSelected);
                    request.setIs_come_back(pref.getComeBack());
                    // A fresh PreferencesManager supplies the user token; the OK text is passed
                    // along with the call and the callback.
                    updateQueueApi.callService(updateQueueApi.service().callTransferRoomQueue(new PreferencesManager(activity)
                                    .getUserToken(), request), getContext().getString(R.string.text_dialog_ok), new CallBack<ResponseReturn>() {
                                @Override
                                public void onSuccess(Call<ResponseReturn> call, ResponseReturn result) {

                                    try {
                                        // checkSuccess throws TokenException for a rejected token.
                                        // The alerts are built on the activity so they outlive this
                                        // dialog. The token alert's OK button clears the preferences
                                        // and returns to LoginActivity. The finally block dismisses
                                        // this dialog whatever the result code; a non-success code
                                        // shows the server's message.
                                        boolean checkSuccess = CheckResult.INSTANCE.checkSuccess(result.getReturn_code());

                                        if (checkSuccess)
                                            setDialogSuccess();
                                        else
                                            DialogCreate.Alert(activity, result.getReturn_message(), getContext().getString(R.string.text_dialog_ok));

                                    } catch (TokenException e) {
                                        e.printStackTrace();
                                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                        builder.setMessage(result.getReturn_message());
                                        builder.setPositiveButton(R.string.text_dialog_ok, (dialog, which) -> {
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
                                    // On a network failure only an alert is shown and this dialog
                                    // stays open, so the user can press confirm again.
                                    updateQueueApi.showAlert(getContext().getString(R.string.text_dialog_notconnect), getContext().getString(R.string.text_dialog_ok));
                                }
                            });
                } else {
                    textPleaseSelect.setVisibility(View.VISIBLE);
                }
            });
        } catch (NullPointerException nullPointerException) {
            nullPointerException.printStackTrace();
        }
    }


    //Dialog changing status (Green check) Success
    final void setDialogSuccess() {
        // Builds a separate title-less success dialog; the transfer dialog itself is dismissed by
        // the finally block in onSuccess.
        Dialog dialogSuccess = new Dialog(getContext());
        dialogSuccess.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSuccess.setContentView(R.layout.view_dialog_succuess);
        getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);

        // setCancelable and getWindow here act on this transfer dialog, not on dialogSuccess.
        setCancelable(false);
        ImageView image_success = dialogSuccess.findViewById(R.id.image_success);
        TextViewCustomRSU tv_add_queq = dialogSuccess.findViewById(R.id.tv_add_queq);
        TextViewCustomRSU tv_des_queq = dialogSuccess.findViewById(R.id.tv_des_queq);

        dialogSuccess.show();


        // After 2000 ms the runnable notifies the listener and then closes dialogSuccess. If the
        // user dismisses dialogSuccess first, the dismiss listener removes the pending runnable,
        // so the listener is not notified at all.
        Handler handler = new Handler();
        Runnable runnable = () -> {
            if (transferRoomQueueListener != null) {
                transferRoomQueueListener.onTransferRoomClickOk();
            }

            if (dialogSuccess.isShowing()) {
                dialogSuccess.dismiss();
            }
        };
        dialogSuccess.setOnDismissListener(dialog -> handler.removeCallbacks(runnable));
        handler.postDelayed(runnable, 2000);
    }

    private void settingRecyclerViewStatus(ArrayList<RoomData> roomData) {
        // The adapter shares roomSelectedList and roomIdSelected with the dialog, since its
        // holders are inner classes.
        statusItemAdapter = new SubStatusItemAdapter(getContext());
        statusItemAdapter.setSubStatusDatas(roomData);
        recyclerViewStatus.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerViewStatus.setAdapter(statusItemAdapter);
    }

    private void getInstanceService() {
        updateQueueApi = new ConnectService<>(getContext(), RequestUrl.INSTANCE.getBaseUrl(getContext()), UpdateQueueStatusService.class);
    }

    public void setTransferRoomListener(TransferRoomQueueListener transferRoomQueueListener) {
        this.transferRoomQueueListener = transferRoomQueueListener;
    }

    /**
     * Implemented by the caller to react once a transfer has succeeded and the success delay has
     * run.
     */
    interface TransferRoomQueueListener {
        void onTransferRoomClickOk();
    }

    /**
     * Lists the rooms as tappable rows. selectedPosition drives how rows are drawn on each rebind,
     * and roomSelecting is the holder currently drawn as selected, so the old one can be cleared
     * when another is tapped.
     */
    class SubStatusItemAdapter extends RecyclerView.Adapter<SubStatusItemAdapter.StatusViewHolder> {
        private ArrayList<RoomData> subStatusDatas;
        private Context context;
        private int selectedPosition;
        private StatusViewHolder roomSelecting;
        private RelativeLayout rootViewPreviouslyClick;
        private ImageView ivTruePreviouslyClick;


        SubStatusItemAdapter(Context context) {
            super();
            selectedPosition = -1;
            roomSelecting = null;
            subStatusDatas = new ArrayList<>();
            // Stable ids let RecyclerView match rows across notifyDataSetChanged; they come from
            // getItemId.
            setHasStableIds(true);
            this.context = context;
        }

        ArrayList<RoomData> getSubStatusDatas() {
            return subStatusDatas;
        }

        void setSubStatusDatas(ArrayList<RoomData> subStatusDatas) {
            this.subStatusDatas = subStatusDatas;
            notifyDataSetChanged();
        }

        public Context getContext() {
            return context;
        }

        @Override
        @NonNull
        public StatusViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_status, parent, false);
            return new StatusViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull StatusViewHolder holder, int position) {
            holder.bindView(getItem(position));

            // Rebinding redraws from selectedPosition, so a recycled holder never keeps a
            // highlight from another row.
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
            // A null list gives zero rows instead of an exception.
            return (getSubStatusDatas() != null) ? getSubStatusDatas().size() : 0;
        }

        @Override
        public long getItemId(int position) {
            // The id is RoomData.hashCode, so two rooms with equal hash codes share an id.
            return getItem(position).hashCode();
        }

        private RoomData getItem(int position) {
            return getSubStatusDatas().get(position);
        }


        void setRoomSelecting(StatusViewHolder roomSelecting) {
            // Clears the highlight on the previously selected holder before storing the new one;
            // passing null only clears it.
            if (this.roomSelecting != null) {
                this.roomSelecting.selectedItem(false);
            }
            this.roomSelecting = roomSelecting;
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
            public void onClick(View v) {
                // Only taps on rootView count, since this holder registers itself on that view
                // alone.
                if (v.equals(rootView)) {
                    onClickStatusItem(getAdapterPosition());
                }
            }

            void bindView(RoomData roomData) {
                // The type icon is always hidden; each row shows just the room name.
                ivType.setVisibility(View.GONE);
                textStatus.setText(roomData.getRoomName());
            }

            void onClickStatusItem(int position) {

                RoomData roomData = subStatusDatas.get(position);
                String roomName = roomData.getRoomName();

                // Clicking a room already in the list removes it and clears the highlight.
                // Clicking any other room replaces the earlier entry with it and moves the
                // highlight there, so the list holds at most the one highlighted room.
                if (checkResultExist(roomName)) {
                    selectedItem(false);
                    setRoomSelecting(null);
                    selectedPosition = -1;
                } else {
                    roomSelectedList.clear();
                    roomSelectedList.add(new Request_TransferRoomQueueBackupForMultiRoom.RoomId(roomName));
                    selectedItem(true);
                    setRoomSelecting(this);
                    selectedPosition = position;
                }
                // The confirm request reads roomIdSelected, which is set here from the tapped row
                // on every tap.
                roomIdSelected = roomData.getRoomId();

                // Remembered for normalItem, which resets these two views to the unselected look.
                rootViewPreviouslyClick = rootView;
                ivTruePreviouslyClick = ivTrue;
            }

            /**
             * Draws this holder directly; selectedPosition is what keeps the same look after a
             * rebind.
             */
            private void selectedItem(boolean selected) {
                if (selected) {
                    rootView.setBackgroundResource(R.drawable.background_input_select);
                    ivTrue.setVisibility(View.VISIBLE);
                } else {
                    rootView.setBackgroundResource(R.drawable.background_input);
                    ivTrue.setVisibility(View.GONE);
                }
            }

            private void normalItem() {
                rootViewPreviouslyClick.setBackgroundResource(R.drawable.background_input);
                ivTruePreviouslyClick.setVisibility(View.GONE);
            }

            /**
             * Linear search by room name; a match is removed and the list is rebound in full.
             * Example: with list [A], tapping A empties it and returns true; tapping B returns
             * false, and the caller then replaces A with B.
             */
            private boolean checkResultExist(String roomName) {

                for (int i = 0; i < roomSelectedList.size(); i++) {
                    if (roomSelectedList.get(i).getRoom_id().equals(roomName)) {
                        roomSelectedList.remove(i);
                        notifyDataSetChanged();
                        return true;
                    }
                }
                return false;
            }

        }
    }
}
