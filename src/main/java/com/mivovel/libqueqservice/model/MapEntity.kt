/*
 * One string key-value pair, letting Realm store a header map as a list.
 */
package com.mivovel.libqueqservice.model

import io.realm.RealmObject

open class MapEntity(
    var key: String = "",
    var value: String = ""
) : RealmObject()
