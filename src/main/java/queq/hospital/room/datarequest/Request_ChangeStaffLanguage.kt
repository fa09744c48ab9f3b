/*
 * Wraps one immutable, non-null lang string that is fixed at construction.
 */
package queq.hospital.room.datarequest

class Request_ChangeStaffLanguage (val lang : String)
