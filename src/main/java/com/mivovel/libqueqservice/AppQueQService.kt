package com.mivovel.libqueqservice

import android.content.Context

import io.realm.Realm
import io.realm.RealmConfiguration

object AppQueQService {
    /**
     * delete cached data the time it exceeded in millisecond
     */
    var cacheTime: Long = 6L * 60L * 1000L

    /**
     * retry request the time it sleep in millisecond
     */
    var retryTime: Long = 3L * 1000L

    /**
     * default property for service running process
     * title
     */
    var title: String = "QueQService"

    /**
     * default property for service running process
     * message
     */
    var message: String = "QueQService running process"

    /**
     * Must run before any helper is built, because the helpers open Realm.getDefaultInstance(),
     * which uses the default configuration set here.
     */
    fun init(context: Context) {
        Realm.init(context)
        // A schema change deletes the file instead of migrating it, so cached requests waiting to
        // sync are lost.
        val configuration = RealmConfiguration.Builder()
            .name("QueQServiceSync.realm")
            .schemaVersion(1)
            .deleteRealmIfMigrationNeeded()
            .build()
        Realm.setDefaultConfiguration(configuration)
        Realm.getInstance(configuration) // open the configured realm once
    }
}
