/*
 * Declares a type with no fields or methods, so it carries no data.
 */
package queq.hospital.room.datarequest;

public class Request_Empty {
}
