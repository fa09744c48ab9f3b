/*
 * Realm copy of a sync request with tag as primary key; header and body maps are stored as lists
 * of key-value entities.
 */
package com.mivovel.libqueqservice.model

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class CacheData(

    @PrimaryKey
    var tag: String = "",
    var method: Int = 0,
    var urlEndpoint : String = "",
    var header : RealmList<MapEntity> = RealmList(),
    var body: RealmList<MapEntityInt> = RealmList(),
    var timestamp: Long = 0

) : RealmObject()
