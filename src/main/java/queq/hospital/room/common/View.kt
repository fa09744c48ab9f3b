/*
 * Contract each View provides: an Android Context and a string from getQr.
 */
package queq.hospital.room.common

import android.content.Context

interface View {
    fun getMContext(): Context
    fun getQr():String
}
