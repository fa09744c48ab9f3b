/*
 * Shows a header bar with the battery level as text and an icon for network connectivity. Each
 * constructor loads preferences, then, outside the layout editor, inflates the header layout,
 * finds its child views, registers a battery broadcast receiver and paints the current connection
 * state. The view also becomes the listener that ConnectivityReceiver calls on network changes,
 * which redraws the icon. The battery receiver is registered on the given context and removed when
 * the view leaves the window.
 */
package queq.hospital.room.customlayout;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import queq.hospital.room.R;
import queq.hospital.room.customview.widget.TextViewCustomRSU;
import queq.hospital.room.helper.PreferencesManager;
import queq.hospital.room.service.ConnectivityReceiver;

/**
 * Connectivity changes arrive through onNetworkConnectionChanged because the view sets itself as
 * the ConnectivityReceiver listener.
 */
public class HeaderView extends LinearLayout implements ConnectivityReceiver.ConnectivityReceiverListener {
    private String TAG = "HeaderView";
    private TextViewCustomRSU tvLogout;
    private ImageView ivLogout;
    private TextViewCustomRSU tvBattery;
    private TextViewCustomRSU tvBoardName;
    private TextViewCustomRSU tvBoardLocation;
    private TextViewCustomRSU tvVersion;
    private ImageView ivStatusPrint;
    private ImageView ivStatusInternet;
    private TextViewCustomRSU ivStatusPrintTxt;
    private boolean isOrder;
    private Context context;
    private PreferencesManager pref;

    public HeaderView(Context context) {
        super(context);
        pref = new PreferencesManager(context);
        // The inflation, receiver registration and connectivity check are skipped in the layout
        // editor's preview, where context stays null.
        if (!isInEditMode()) {
            this.context = context;
            initialize();
            checkConnection();
        }
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pref = new PreferencesManager(context);
        if (!isInEditMode()) {
            this.context = context;
            initialize();
            checkConnection();
        }
    }

    private void initialize() {
        // The listener is one static slot on ConnectivityReceiver, so the most recently built
        // header replaces any earlier one.
        setConnectivityListener(this);
        // Removing any earlier registration first keeps a second initialize on the same context
        // from adding a duplicate receiver.
        unRegisterBatteryInfoReceiver(context);
        addView(LayoutInflater.from(getContext()).inflate(R.layout.layout_header, null),
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tvBattery = findViewById(R.id.title_template);
        tvBoardName = findViewById(R.id.hintImg);
        tvBoardLocation = findViewById(R.id.toggleQueue);
        tvVersion = findViewById(R.id.text_version);
        ivStatusPrint = findViewById(R.id.ivStatus);
        ivStatusPrintTxt = findViewById(R.id.ivStatusIcon);
        ivStatusInternet = findViewById(R.id.ivStationSelect);
        // Field initializers run before the constructor body, so mBatInfoReceiver already exists
        // here even though it is declared lower down.
        context.registerReceiver(this.mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public void unRegisterBatteryInfoReceiver(Context ctx) {
        // Registration throws IllegalArgumentException if the receiver is not registered, which
        // the catch below ignores.
        if (mBatInfoReceiver != null) {
            try {
                ctx.unregisterReceiver(mBatInfoReceiver);
            } catch (IllegalArgumentException e) {
                // Not registered yet: initialize() calls this before its first registration.
            }
        }
    }

    // The receiver was registered on the context in initialize(); it goes with the view.
    @Override
    protected void onDetachedFromWindow() {
        unRegisterBatteryInfoReceiver(getContext());
        super.onDetachedFromWindow();
    }

    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            if (intent != null) {
                // The raw EXTRA_LEVEL value is shown with a percent sign, for example 57 becomes
                // "57%", and a missing extra shows "0%".
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                tvBattery.setText(String.valueOf(level) + "%");
                Log.d(TAG, "battery1");
            }
        }

    };

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        checkConnection(isConnected);
    }

    public void checkConnection() {
        // Reads the current state directly so the icon is right before any change broadcast
        // arrives.
        boolean isConnected = ConnectivityReceiver.isConnected(context);
        checkConnection(isConnected);
    }

    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }

    /**
     * A connected state shows the ic_qq_board drawable and a disconnected state shows ic_refresh.
     */
    public void checkConnection(boolean isConnected) {
        if (isConnected) {
            ivStatusInternet.setImageResource(R.drawable.ic_qq_board);
        } else {
            ivStatusInternet.setImageResource(R.drawable.ic_refresh);
        }
        Log.e(TAG, isConnected ? "TRUE" : "FALSE");
    }
}
