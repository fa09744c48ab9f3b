/*
 * Carries a required, non-null ArrayList of CustomerLevelList in a Serializable data class that
 * also extends ResponseReturn.
 */
package queq.hospital.room.datamodel

import java.io.Serializable

import queq.hospital.room.dataresponse.ResponseReturn

data class GetCustomerLevelMasterList(
    var customer_level_list: ArrayList<CustomerLevelList>
) : ResponseReturn(), Serializable
