/*
 * Turns an index in the default list into the key of the announcement there.
 */
package com.lorvator.rmsannouncer

class DefaultItemsKey(
    val key: (CustomAnnouncement) -> Any,
    val items: List<CustomAnnouncement>
) : (Int) -> Any {

    override fun invoke(index: Int): Any = key(items[index])
}
