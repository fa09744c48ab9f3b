/*
 * Holds the sort-screen title and button labels; Serializable so they can be passed in a Bundle or
 * Intent.
 */
package queq.hospital.room.activity.status.update

import java.io.Serializable

class TextArgument(
    var textTitleSort: String,
    var textCancel: String,
    var textConfirm: String
) : Serializable
