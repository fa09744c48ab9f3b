/*
 * Adapts a Kotlin lambda to an RxJava Consumer by calling it with each emitted item.
 */
package queq.hospital.room.activity.status.update

import io.reactivex.functions.Consumer

class FunctionConsumer(private val function: (any: Any) -> Unit) : Consumer<Any> {
    override fun accept(any: Any) {
        function(any)
    }
}
