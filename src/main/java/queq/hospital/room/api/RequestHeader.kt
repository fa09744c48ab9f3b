/*
 * Constant HTTP header names and a key for the language master list.
 */
package queq.hospital.room.api

object RequestHeader {
    // Header code //
    const val KEY_LANGUAGE_MASTER_LIST = "YOUR_LANGUAGE_MASTER_LIST_KEY"
    const val X_QUEQHOSPITAL_USERTOKEN = "X-QueqHospital-UserToken"
    const val X_QUEQHOSPITAL_STAFF = "X-QueqHospital-Staff"
}
