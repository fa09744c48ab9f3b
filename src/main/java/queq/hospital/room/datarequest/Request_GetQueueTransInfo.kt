/*
 * Wraps a single mutable, non-null qr_url string with no default value.
 */
package queq.hospital.room.datarequest

class Request_GetQueueTransInfo(var qr_url : String)
