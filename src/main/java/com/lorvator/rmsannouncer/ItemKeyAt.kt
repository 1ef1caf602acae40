package com.lorvator.rmsannouncer

/** Item-key provider mirroring the `key` parameter of `items(...)`. */
class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    /**
     * Maps a position to the key of the item there. An out-of-range index throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
