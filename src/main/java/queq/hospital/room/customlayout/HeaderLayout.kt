/*
 * A header bar view that shows the app name, the station name from preferences, a version label
 * chosen by server mode, the battery level and an internet status icon. Construction inflates the
 * layout, hands this view to ConnectivityReceiver as its listener, and sets the icon from the
 * current connectivity. Later network changes update the icon and are then passed to the
 * OnHeaderListener set through setOnHeaderListener. Battery text is updated only between a
 * setRegister call and its matching setUnRegister call, which the host must pair.
 */
package queq.hospital.room.customlayout

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.BatteryManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.google.firebase.crashlytics.FirebaseCrashlytics

import kotlinx.android.synthetic.main.view_layout_header.view.*

import queq.hospital.room.R
import queq.hospital.room.helper.PreferencesManager
import queq.hospital.room.service.ConnectivityReceiver

class HeaderLayout : LinearLayout, ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Stays null until setOnHeaderListener is called.
     */
    private var mCallback: OnHeaderListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    // Runs once for each of the constructors above, so the header layout is inflated once.
    init {
        initialize()
        checkConnection()
    }

    private fun initialize() {
        val inflater = LayoutInflater.from(context)
        // Inflated with no parent and then added with explicit params, so the header fills the
        // width and wraps its height.
        val mHeaderLayout = inflater.inflate(R.layout.view_layout_header, null)
        val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        addView(mHeaderLayout, lp)

        // From here on, network changes reach this view through onNetworkConnectionChanged.
        setConnectivityListener(this)
    }

    /**
     * When isShowDataHospital is false, the app name and station views are left untouched and only
     * the version label is set.
     */
    fun setHospitalData(isShowDataHospital: Boolean) {
        val appName = resources.getString(R.string.app_name_header)
        val stationName = PreferencesManager(context).getStationName()

        if (isShowDataHospital) {

            textAppName.setText(appName)

            if (stationName.isEmpty()) {
                textHospitalLocation.visibility = View.GONE
            } else {
                textHospitalLocation.visibility = View.VISIBLE
            }

            // Names over 40 characters keep their first 39 and get "..." added, so a 50-character
            // name shows as 42 characters.
            if (stationName.length > 40) {
                textHospitalLocation.text = stationName.substring(0, 39) + "..."
            } else {
                textHospitalLocation.text = stationName
            }
        }

        try {
            val mode = PreferencesManager(context).getServerMode()
            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            val version = pInfo.versionName
            // The SIT and UAT labels come from string resources, not from the installed package
            // version.
            val versionSit = getContext()!!.getString(R.string.versionSIT)
            val versionUat: String = getContext()!!.getString(R.string.versionUAT)
            // 0 = SIT server, 1 = UAT server, anything else = production
            when (mode) {
                0 -> {
                    textVersion.text = "S $versionSit"
                }
                1 -> {
                    textVersion.text = "U $versionUat"
                }
                else -> {
                    textVersion.text = "V $version"
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level at
     * once; a missing level shows as "0%".
     */
    private val mBatteryInfoReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctxt: Context, intent: Intent) {
            val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
            tvBattery.text = "$level%"
        }
    }

    fun setRegister() {
        // Each call registers the receiver again, so calls must be balanced with setUnRegister,
        // which throws IllegalArgumentException if the receiver is not registered.
        getContext()!!.registerReceiver(mBatteryInfoReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
    }

    fun setUnRegister() {
        getContext()!!.unregisterReceiver(mBatteryInfoReceiver)
    }

    private fun setConnectivityListener(listener: ConnectivityReceiver.ConnectivityReceiverListener) {
        ConnectivityReceiver.setConnectivityReceiverListener(listener)
    }

    override fun onNetworkConnectionChanged(isConnected: Boolean) {
        try {
            // The icon is updated first, so it changes even if the callback call then throws; any
            // exception, including one from an unset callback, is recorded in Crashlytics rather
            // than thrown.
            checkConnection(isConnected);
            mCallback!!.shareHeader(isConnected)
        } catch (e: java.lang.Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    fun checkConnection(isConnected: Boolean) {
        if (isConnected) {
            statusInternet.setImageResource(R.drawable.icon_connect)
        } else {
            statusInternet.setImageResource(R.drawable.icon_disconnect)
        }
    }

    /**
     * Reads the current connectivity state so the icon is right before any change event arrives.
     */
    fun checkConnection() {
        checkConnection(ConnectivityReceiver.isConnected(getContext()!!))
    }

    interface OnHeaderListener {
        /**
         * Callers in this class always pass a non-null value, even though the parameter is
         * nullable.
         */
        fun shareHeader(isConnect: Boolean?)
    }

    fun setOnHeaderListener(callback: OnHeaderListener) {
        mCallback = callback
    }
}
