/*
 * Sends queued HTTP requests one at a time and keeps each in a Realm cache until it yields a
 * result. pushData saves the option as a CacheData entry, then emits a lazy Observable wrapping a
 * blocking OkHttp call into a relay. The init subscription concatenates these, so a request starts
 * only after the previous one completes. Thrown errors are retried after a growing delay; a result
 * reaches callback.onSuccess on the main thread, after which its cache entry is deleted and the
 * delay reset.
 */
package com.mivovel.libqueqservice.helper

import com.jakewharton.rxrelay2.PublishRelay
import com.mivovel.libqueqservice.AppQueQService
import com.mivovel.libqueqservice.exception.QueQServiceException
import com.mivovel.libqueqservice.model.CacheData
import com.mivovel.libqueqservice.model.MapEntity
import com.mivovel.libqueqservice.model.MapEntityInt
import com.mivovel.libqueqservice.model.ResponseCallState
import com.mivovel.libqueqservice.service.IQueQCallback
import com.mivovel.libqueqservice.utils.getRequestBuilder

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import io.realm.RealmList

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import timber.log.Timber

class QueQSyncHelper(private val client: OkHttpClient, private val callback: IQueQCallback) : IQueQSyncHelper {
    private var compositedisposable = CompositeDisposable()
    private var realm: Realm = Realm.getDefaultInstance()
    private val relay: PublishRelay<Observable<ResponseCallState.Response>> = PublishRelay.create()

    /**
     * Shared by all queued requests: it grows on each retry and returns to the configured value
     * after any success.
     */
    private var retryTime: Long = AppQueQService.retryTime

    override fun setReplaceCurrent(tag: String) {
        // Only reports the rejection to the callback; no request is removed or queued.
        callback.onFail(tag, QueQServiceException.ReplaceCurrent(tag, "not replace current tag: $tag"))
    }

    override fun pushData(option: QueQSyncOption) {
        val tag = option.tag
        saveCacheData(option)
        val observable = Observable.fromCallable {
            val request = option.getRequestBuilder()
            val response = client.newCall(request).execute()
            // A non-success status produces a null body instead of an exception, so it is not
            // retried and still reaches onSuccess.
            if (response.isSuccessful) {
                ResponseCallState.Response(tag, response.body?.string())
            } else {
                ResponseCallState.Response(tag, null)
            }
        }.retryWhen { throwableObservable ->
            throwableObservable.flatMap { throwable ->
                Timber.d("throwable ==> retry[$retryTime]: $throwable")
                callback.onFail(tag, QueQServiceException.ReplaceCurrent(tag, "retry job by tag[$tag]"))
                // With the default 3000 ms, successive retries wait 8000, 13000, then 18000 ms.
                retryTime += 5000
                Observable.timer(retryTime, TimeUnit.MILLISECONDS)
            }
        }.doOnComplete {
            Timber.d("on complete")
            // This runs on the computation thread, while onSuccess is delivered through the main
            // thread, so the two may arrive in either order.
            callback.onComplete(tag)
        }.subscribeOn(Schedulers.computation())

        relay.accept(observable)
    }

    init {
        compositedisposable.add(relay
            .concatMap { it }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                callback.onSuccess(it.tag, it.response)
                Timber.d("print: subscribe next ${Thread.currentThread()}")
                // Deleting only after success leaves an interrupted request in the cache for
                // AutoSyncDataHelper to replay on its next start.
                deleteCacheData(it.tag)
                retryTime = AppQueQService.retryTime
            }, {
                Timber.e(it)
            }))
    }

    private fun saveCacheData(option: QueQSyncOption) {
        realm.executeTransaction { realm ->
            val headerRealmList = RealmList<MapEntity>().apply {
                addAll(option.header.map { MapEntity(it.key, it.value) })
            }
            val bodyRealmList = RealmList<MapEntityInt>().apply {
                addAll(option.body.map { MapEntityInt(it.key, it.value) })
            }
            // copyToRealmOrUpdate overwrites a stored entry with the same primary key rather than
            // adding a duplicate.
            realm.copyToRealmOrUpdate(
                CacheData(
                    option.tag,
                    option.method.ordinal,
                    option.urlEndpoint,
                    headerRealmList,
                    bodyRealmList,
                    option.timestamp
                )
            )
        }
    }

    private fun deleteCacheData(tag: String) {
        realm.executeTransaction { realm ->
            val cacheData =
                realm.where(CacheData::class.java).equalTo("tag", tag).findAll()

            for (data in cacheData) {
                // Nested lists go first, while the parent objects are still valid to read.
                data.body.deleteAllFromRealm()
                data.header.deleteAllFromRealm()
            }

            cacheData.deleteAllFromRealm()
        }
    }

    override fun deleteAllCacheData() {
        realm.executeTransaction { realm ->
            val cacheData = realm.where(CacheData::class.java).findAll()
            cacheData.deleteAllFromRealm()
        }
    }

    override fun close() {
        realm.close()
        compositedisposable.clear()
    }
}
