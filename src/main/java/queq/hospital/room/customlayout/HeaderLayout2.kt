/*
 * Builds a header bar that shows the hospital name, app name, a server-mode version label, battery
 * level and an internet status icon. Connectivity changes come in through ConnectivityReceiver as
 * onNetworkConnectionChanged, which updates the icon and then forwards the state to the
 * OnHeaderListener. The battery level is only updated between setRegister and setUnRegister, which
 * add and remove an ACTION_BATTERY_CHANGED receiver on the context.
 */
package queq.hospital.room.customlayout

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.BatteryManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import queq.hospital.room.R
import queq.hospital.room.customview.widget.ButtonCustomRSU
import queq.hospital.room.customview.widget.TextViewCustomRSU
import queq.hospital.room.helper.PreferencesManager
import queq.hospital.room.service.ConnectivityReceiver
import queq.hospital.room.service.ConnectivityReceiver.ConnectivityReceiverListener

class HeaderLayout2(context: Context?) : LinearLayout(context), ConnectivityReceiverListener {

    private var buttonLogout : ButtonCustomRSU? = null
    private var ivStatusInternet: ImageView? = null
    private var mCallback: OnHeaderListener? = null

    /**
     * Receives each connectivity change after the header has already updated its own icon.
     */
    interface OnHeaderListener {
        fun shareHeader(isConnect: Boolean?)
    }

    /**
     * Writes the raw EXTRA_LEVEL value followed by a percent sign, so a level of 57 shows "57%";
     * it is not divided by EXTRA_SCALE, and a missing extra shows "0%".
     */
    private var mBatteryInfoReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        @SuppressLint("SetTextI18n")
        override fun onReceive(ctxt: Context, intent: Intent) {
            val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
            findViewById<TextView>(R.id.tvBattery).text = "$level%"
        }
    }

    /**
     * initialize must run first because it looks up ivStatusInternet, which checkConnection
     * dereferences with !!.
     */
    init {
        initialize()
        checkConnection()
    }

    private fun initialize(){
        // Inflating with a null root drops the XML root's layout params, so explicit full-width,
        // wrap-height params are passed to addView.
        addView(LayoutInflater.from(context).inflate(R.layout.view_layout_header, null),
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        )
        ivStatusInternet = findViewById(R.id.statusInternet)
        // Registers this header with ConnectivityReceiver so that it receives
        // onNetworkConnectionChanged.
        setConnectivityListener(this)
    }

    @SuppressLint("SetTextI18n")
    fun setHospitalData(name : String, location : String,appName : String){
        findViewById<TextView>(R.id.textAppName).text = appName

        if (name.isEmpty()){
            findViewById<TextViewCustomRSU>(R.id.textHospitalName).visibility = View.GONE

        }else {
            findViewById<TextViewCustomRSU>(R.id.textHospitalName).visibility = View.VISIBLE

        }
        // Names longer than 40 characters are cut to their first 39 plus "...", so a 45-character
        // name shows as 42 characters; a name of exactly 40 stays whole.
        if (name.length > 40){
           findViewById<TextViewCustomRSU>(R.id.textHospitalName).text = name.substring(0,39)+"..."
        }else{
            findViewById<TextViewCustomRSU>(R.id.textHospitalName).text = name
        }
        // Only NameNotFoundException from getPackageInfo is caught; when it is thrown, the version
        // label is left as it was.
        try {
            val pref = PreferencesManager(context)
            val serverMode = pref.serverMode
            val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
            val versionSIT =  context!!.getString(R.string.versionSIT)
            val versionUAT =  context!!.getString(R.string.versionUAT)

            // Version label depends on the server mode: SIT, UAT, otherwise the app version
            when (serverMode) {

                0 -> findViewById<TextView>(R.id.textVersion).text = "S $versionSIT"
                1 -> findViewById<TextView>(R.id.textVersion).text = "U $versionUAT"
                else -> findViewById<TextView>(R.id.textVersion).text = "V $version"
            }


        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    fun setLogoutListener(logoutListener: View.OnClickListener){
        buttonLogout?.setOnClickListener(logoutListener)
    }

    fun hideLogout(){
        buttonLogout?.visibility = View.GONE
    }


    fun setRegister() {
        context.registerReceiver(mBatteryInfoReceiver, IntentFilter(
                Intent.ACTION_BATTERY_CHANGED))
    }

    /**
     * Must follow a matching setRegister, because Android throws IllegalArgumentException when
     * asked to unregister a receiver that is not registered.
     */
    fun setUnRegister() {
        context.unregisterReceiver(mBatteryInfoReceiver)
    }

    fun setConnectivityListener(listener: ConnectivityReceiverListener) {
        ConnectivityReceiver.setConnectivityReceiverListener(listener)
    }

    /**
     * mCallback is dereferenced with !!, so setOnHeaderListener must be called before the first
     * change arrives.
     */
    override fun onNetworkConnectionChanged(isConnected: Boolean) {
        checkConnection(isConnected)
        mCallback!!.shareHeader(isConnected)
    }

    fun checkConnection(isConnected: Boolean) {
        if (isConnected) {
            ivStatusInternet!!.setImageResource(R.drawable.icon_connect)
        } else {
            ivStatusInternet!!.setImageResource(R.drawable.icon_disconnect)
        }
        Log.e("INTERNET", if (isConnected) "TRUE" else "FALSE")
    }

    /**
     * Reads the current state from ConnectivityReceiver and applies it to the icon without
     * notifying mCallback.
     */
    fun checkConnection() {
        checkConnection(ConnectivityReceiver.isConnected(context))
    }

    fun setOnHeaderListener(callback: OnHeaderListener){
        mCallback = callback
    }
}
