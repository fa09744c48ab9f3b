/*
 * Declares two queue-calling actions on top of the shared View contract.
 */
package queq.hospital.room.adapter

import queq.hospital.room.common.View

interface CallQueue : View {
    fun firstCallQueue()
    fun againCallQueue()
}
