package com.lorvator.rmsannouncer

/** Item-content-type provider mirroring the `contentType` parameter of `items(...)`. */
class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Like ItemKeyAt but yields the content type, which may be null.
     */
    override fun invoke(p1: Int): Any? {
        val item = items[p1]
        return contentType.invoke(item)
    }
}
