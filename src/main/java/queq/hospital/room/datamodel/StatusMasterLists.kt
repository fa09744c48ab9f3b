/*
 * Built from a list of StatusMaster entries; the parameter is not declared as a property.
 */
package queq.hospital.room.datamodel

class StatusMasterLists (statusMasterList: ArrayList<StatusMaster>) {

}
