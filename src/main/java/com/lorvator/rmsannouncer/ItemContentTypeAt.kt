package com.lorvator.rmsannouncer

/** Item-content-type provider mirroring the `contentType` parameter of `items(...)`. */
class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Like ItemKeyAt but yields the content type, which may be null.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
