package queq.hospital.room.utils

import queq.hospital.room.helper.ResponseUtil2

/**
 * The same checks as helper/ResponseUtil2, under the name the status screens' services import.
 */
typealias ResponseUtil = ResponseUtil2
