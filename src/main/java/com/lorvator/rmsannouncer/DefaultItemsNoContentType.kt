package com.lorvator.rmsannouncer

/**
 * Always returns null whatever the item is, so no item gets a content type from this.
 */
object DefaultItemsNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
