package com.lorvator.rmsannouncer

/**
 * Always returns null whatever the item is, so this selector never supplies a content type.
 */
object AnnouncementItemsNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
