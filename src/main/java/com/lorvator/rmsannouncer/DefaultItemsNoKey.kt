package com.lorvator.rmsannouncer

/**
 * Always returns null whatever the item is, so no item gets a key from this.
 */
object DefaultItemsNoKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
