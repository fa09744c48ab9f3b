/*
 * Integer-valued counterpart of MapEntity, whose value defaults to -1 when unset.
 */
package com.mivovel.libqueqservice.model

import io.realm.RealmObject

open class MapEntityInt(
    var key: String = "",
    var value: Int = -1
) : RealmObject()
