/*
 * Models an async result as a loading flag, a payload, or error text.
 */
package queq.hospital.room.activity.setting

sealed class ResponseData<T> {
    class Loading<T>(val b: Boolean) : ResponseData<T>()
    class Detail<T>(val data: T) : ResponseData<T>()
    class Fail<T>(val data: String) : ResponseData<T>()
}
