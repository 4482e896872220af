/*
 * Returns the first list position whose ticket id equals the given ticket's id, or -1 when there
 * is no match or the list is null.
 */
package kr.privovio.manager.fragment

import kr.privovio.manager.data.Ticket

internal class TicketIndexFunction(private val tickets: ArrayList<Ticket>?, private val ticket: Ticket) : () -> Int {
    override fun invoke(): Int {
        tickets?.forEachIndexed { index, item -> if (item.id == ticket.id) {
            return index
        } }
        return -1
    }
}
