package com.lorvator.rmsannouncer

/**
 * Returns null for every item, so no item gets a key of its own.
 */
object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
