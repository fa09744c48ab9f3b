/*
 * Holds the Activity given at construction in a private, unchanging field.
 */
package queq.hospital.room.api

import android.app.Activity

class ConnectWebSocket2 {
    private val activity : Activity

    constructor(activity : Activity){
        this.activity = activity
    }
}
