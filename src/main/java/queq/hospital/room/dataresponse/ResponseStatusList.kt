/*
 * Response carrying status_list, a list of StatusData entries, with no default value.
 */
package queq.hospital.room.dataresponse

import queq.hospital.room.datamodel.StatusData

data class ResponseStatusList(var status_list:List<StatusData>):ResponseReturn()
