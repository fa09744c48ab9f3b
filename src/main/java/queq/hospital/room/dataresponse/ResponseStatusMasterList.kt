/*
 * Response holding a mutable status_list of StatusMaster entries, initially empty.
 */
package queq.hospital.room.dataresponse

import java.util.ArrayList

import queq.hospital.room.datamodel.StatusMaster

class ResponseStatusMasterList : ResponseReturn() {
    var status_list: ArrayList<StatusMaster> = ArrayList()

}
