/*
 * Runs sync requests as a started Android service. Callers describe a request with a
 * QueQSyncOption, and push packs it into an Intent. onStartCommand unpacks that Intent and hands
 * the request to the sync helper built in onCreate. The helper reports back through the private
 * callback, which posts each success or failure on the default EventBus and, on completion,
 * releases the start id recorded for that tag. mKeyQueue ties pending tags to start ids, and once
 * it is empty the service clears its notifications and stops itself. clearData empties both the
 * helper's cache and that queue.
 */
package com.mivovel.libqueqservice.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.mivovel.libqueqservice.exception.QueQServiceException
import com.mivovel.libqueqservice.helper.IQueQSyncHelper
import com.mivovel.libqueqservice.helper.QueQSyncHelper
import com.mivovel.libqueqservice.helper.QueQSyncOption
import com.mivovel.libqueqservice.model.Method
import com.mivovel.libqueqservice.model.ResponseCallState
import com.mivovel.libqueqservice.ui.Notifications
import com.mivovel.libqueqservice.utils.getClient
import org.greenrobot.eventbus.EventBus
import timber.log.Timber
import kotlin.jvm.JvmStatic
import kotlin.properties.Delegates

class QueQService : Service() {

    companion object {
        private const val DATA_ACTION = "com.mivovel.libqueqservice.service.DATA_ACTION"
        private const val DATA_ACTION_CLEAR = "com.mivovel.libqueqservice.service.DATA_ACTION_CLEAR"

        private const val DATA_SYNC_ENDPOINT = "com.mivovel.libqueqservice.service.DATA_SYNC_ENDPOINT"
        private const val DATA_SYNC_METHOD = "com.mivovel.libqueqservice.service.DATA_SYNC_METHOD"
        private const val DATA_SYNC_HEADER = "com.mivovel.libqueqservice.service.DATA_SYNC_HEADER"
        private const val DATA_SYNC_BODY = "com.mivovel.libqueqservice.service.DATA_SYNC_BODY"
        private const val DATA_SYNC_TAG = "com.mivovel.libqueqservice.service.DATA_SYNC_TAG"
        private const val DATA_SYNC_TIMESTAMP = "com.mivovel.libqueqservice.service.DATA_SYNC_TIMESTAMP"

        /**
         * Every option field travels as an Intent extra, with the method sent as its enum ordinal,
         * so reordering Method changes what the service reads back. With a null context nothing is
         * started.
         */
        @JvmStatic
        fun push(option: QueQSyncOption) {
            val launchIntent = Intent(option.context, QueQService::class.java)
            launchIntent.action = DATA_ACTION
            launchIntent.putExtra(DATA_SYNC_TAG, option.tag)
            launchIntent.putExtra(DATA_SYNC_ENDPOINT, option.urlEndpoint)
            launchIntent.putExtra(DATA_SYNC_METHOD, option.method.ordinal)
            launchIntent.putExtra(DATA_SYNC_HEADER, option.header)
            launchIntent.putExtra(DATA_SYNC_BODY, option.body)
            launchIntent.putExtra(DATA_SYNC_TIMESTAMP, option.timestamp)
            option.context?.startService(launchIntent)

        }

        /**
         * Sends a start command that onStartCommand treats as a reset of cached data and pending
         * tags.
         */
        @JvmStatic
        fun clearData(context: Context?) {
            val clearIntent = Intent(context, QueQService::class.java)
            clearIntent.action = DATA_ACTION_CLEAR
            context?.startService(clearIntent)
        }
    }

    /**
     * Results leave the service only as EventBus events.
     */
    private val callback = object : IQueQCallback {
        override fun onSuccess(tag: String, response: String?) {
            Timber.d("print: push data Success")
            val resultSuccess = ResponseCallState.Response(tag, response)
            postEvent(resultSuccess)
        }

        override fun onFail(tag: String, throwable: QueQServiceException) {
            val resultFail = ResponseCallState.ErrorException(tag, throwable)
            postEvent(resultFail)
        }

        // stopSelf(startId) stops the service only if startId is the latest id it received, so
        // later commands keep it alive. The empty-queue check that follows can then stop it
        // outright.
        override fun onComplete(tag: String) {
            mKeyQueue.let {
                if (it.containsKey(tag)) {
                    it[tag]?.let { startId -> stopSelf(startId) }
                    it.remove(tag)
                }
            }
            Timber.d("on complete // update notification")
            updateNotification()

        }
    }

    private var sNotifications: Notifications? = null

    /**
     * Set in onCreate, which Android runs before any onStartCommand; reading it earlier throws
     * IllegalStateException.
     */
    private var mQueQSyncHelper: IQueQSyncHelper by Delegates.notNull()

    /**
     * Maps each pending tag to the start id of the command that first queued it. A tag stays
     * present from its push until onComplete or a clear.
     */
    private var mKeyQueue: HashMap<String, Int> = hashMapOf()

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        Timber.d("print: onStartCommand start id[$startId]")

        if (intent != null) {
            if (intent.action == DATA_ACTION) {
                val opt = intent.getSyncOptionFromIntent()
                opt?.let {
                    // A repeated tag is not pushed again and its start id is not stored; instead
                    // the helper is told to replace the current request for that tag. For example,
                    // two pushes tagged a with start ids 1 and 2 leave a mapped to 1.
                    if (!mKeyQueue.containsKey(it.tag)) {
                        mKeyQueue[opt.tag] = startId
                        mQueQSyncHelper.pushData(it)
                        updateNotification()
                    }
                    else {
                        mQueQSyncHelper.setReplaceCurrent(it.tag)
                    }
                }

            }
            else if (intent.action == DATA_ACTION_CLEAR) {
                mQueQSyncHelper.deleteAllCacheData()
                mKeyQueue.clear()
                updateNotification()

            }
        }

        // The system will not restart the service after killing it, so requests that were queued
        // but not finished are not redelivered.
        return START_NOT_STICKY

    }

    /**
     * Acts only when no tag is pending, in which case it clears any notifications and stops the
     * service.
     */
    private fun updateNotification() {
        if (mKeyQueue.isEmpty()) {
            sNotifications?.clear()
            stopSelf()

        }

    }

    /**
     * Lazily creates the single Notifications instance. Elsewhere sNotifications is read only with
     * a safe call, so clearing is skipped while it is null.
     */
    @Synchronized
    private fun getNotifications(context: Context): Notifications {
        if (sNotifications == null) {
            sNotifications = Notifications(context)
        }
        return sNotifications!!
    }

    override fun onCreate() {
        super.onCreate()
        Timber.d("print: onCreate")
        mQueQSyncHelper = QueQSyncHelper(
                getClient(),
                callback
        )

    }
    /**
     * A missing method extra falls back to ordinal 1 and a missing timestamp to the current time.
     * The header and body extras must be the HashMap types that push stores.
     */
    private fun Intent.getSyncOptionFromIntent(): QueQSyncOption? {
        val tag = getStringExtra(DATA_SYNC_TAG)
        val endpoint = getStringExtra(DATA_SYNC_ENDPOINT)
        val method =
                Method.values()[getIntExtra(DATA_SYNC_METHOD, 1)]
        @Suppress("UNCHECKED_CAST")
        val headers = getSerializableExtra(DATA_SYNC_HEADER) as HashMap<String, String>
        @Suppress("UNCHECKED_CAST")
        val body = getSerializableExtra(DATA_SYNC_BODY) as HashMap<String, Int>
        val timestamp = getLongExtra(DATA_SYNC_TIMESTAMP, System.currentTimeMillis())

        // The service itself serves as the builder's context.
        return QueQSyncOption.Builder(this@QueQService) {
            this.tag = tag
            urlEndpoint = endpoint
            this.method = method
            header = headers
            this.body = body
            this.timestamp = timestamp
        }.build()
    }

    private fun postEvent(state: ResponseCallState) {
        EventBus.getDefault().post(state)
    }

    /**
     * Clears notifications, creating them first if none exist, then closes the helper.
     */
    override fun onDestroy() {
        super.onDestroy()
        getNotifications(baseContext).clear()
        sNotifications = null
        mQueQSyncHelper.close()
        Timber.d("print: onDestroy")
    }

    /**
     * Returning null makes this a started-only service, so clients cannot bind to it.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    interface ServiceResponseCallback {
        fun onResponseCallState(state: ResponseCallState)
    }
}
