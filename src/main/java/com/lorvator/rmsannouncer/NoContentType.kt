package com.lorvator.rmsannouncer

/**
 * Returns null for every item, so no item gets a content type of its own.
 */
object NoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
