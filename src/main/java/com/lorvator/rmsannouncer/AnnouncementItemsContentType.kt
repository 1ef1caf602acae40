/*
 * Turns a lazy list index into the content type of the announcement at that position.
 */
package com.lorvator.rmsannouncer

class AnnouncementItemsContentType(
    val contentType: (CustomAnnouncement) -> Any?,
    val items: List<CustomAnnouncement>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = contentType(items[index])
}
