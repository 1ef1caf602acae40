package com.lorvator.rmsannouncer

/**
 * Always returns null whatever the item is, so this selector never supplies a key.
 */
object AnnouncementItemsNoKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
