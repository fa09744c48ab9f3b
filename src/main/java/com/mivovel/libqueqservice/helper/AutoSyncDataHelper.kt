/*
 * Replays cached sync requests while a lifecycle owner is started, and forwards service state
 * events to an optional callback. Construction opens the default Realm and registers the helper as
 * an observer. ON_START subscribes to EventBus and walks the cached entries oldest first,
 * re-pushing those within AppQueQService.cacheTime and deleting the rest. ON_STOP unsubscribes,
 * and ON_DESTROY closes the Realm and detaches the observer.
 */
package com.mivovel.libqueqservice.helper

import android.content.Context

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.mivovel.libqueqservice.AppQueQService
import com.mivovel.libqueqservice.model.CacheData
import com.mivovel.libqueqservice.model.Method
import com.mivovel.libqueqservice.model.ResponseCallState
import com.mivovel.libqueqservice.service.QueQService
import com.mivovel.libqueqservice.utils.isServiceRunning

import io.realm.Realm
import io.realm.Sort

import kotlin.properties.Delegates

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AutoSyncDataHelper(
    private val context: Context,
    private val lifecycle: Lifecycle,
    private val responseCallback: QueQService.ServiceResponseCallback?
) : LifecycleObserver {
    /**
     * Delegates.notNull throws if this is read before assignment; init assigns it at once.
     */
    private var realm: Realm by Delegates.notNull()
    private var mEvent: EventBus = EventBus.getDefault()

    init {
        realm = Realm.getDefaultInstance()
        lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun startAutoSyncData() {
        mEvent.register(this)

        realm.executeTransaction { realm ->
            val currentTimeStamp = System.currentTimeMillis()
            val cachedData = realm.where(CacheData::class.java)
                .sort("timestamp", Sort.ASCENDING)
                .findAll()

            if (cachedData != null && cachedData.isNotEmpty()) {
                for (data in cachedData) {
                    // remove cache data once it is older than the configured cache time
                    if (currentTimeStamp - data.timestamp < AppQueQService.cacheTime) {
                        val syncOption = createSyncOption(data)
                        push(syncOption)
                    } else {
                        // The child lists are removed before the parent, because a deleted Realm
                        // object can no longer be read for its lists.
                        data.body.deleteAllFromRealm()
                        data.header.deleteAllFromRealm()
                        data.deleteFromRealm()
                    }
                }
            }
        }
    }

    fun push(option: QueQSyncOption) {
        QueQService.push(option)
    }

    private fun createSyncOption(cacheData: CacheData): QueQSyncOption {
        val headerMap = hashMapOf<String, String>()
        for (map in cacheData.header) {
            headerMap[map.key] = map.value
        }

        val bodyMap = hashMapOf<String, Int>()
        for (map in cacheData.body) {
            bodyMap[map.key] = map.value
        }

        return QueQSyncOption.Builder(context) {
            tag = cacheData.tag
            // The stored value is the enum ordinal written by QueQSyncHelper.saveCacheData, so
            // reordering Method would map old entries to different methods.
            method = Method.values()[cacheData.method]
            urlEndpoint = cacheData.urlEndpoint
            body = bodyMap
            header = headerMap
        }.build()
    }

    /**
     * MAIN_ORDERED queues delivery onto the main thread in posting order; events arrive only
     * between ON_START and ON_STOP.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun subscribeQueQServiceState(state: ResponseCallState) {
        responseCallback?.onResponseCallState(state)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun clearAutoSyncData() {
        mEvent.unregister(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun cleanup() {
        realm.close()
        lifecycle.removeObserver(this)
    }

    companion object {
        @JvmStatic
        fun stopAutoService(context: Context) {
            // Data is cleared only when the service is already running.
            if (context.isServiceRunning(QueQService::class.java)) {
                QueQService.clearData(context)
            }
        }
    }
}
