// Stand-in for the Firebase Realtime Database (firebase-database is not served). It holds the
// value tree in memory for the life of the process, as the server would: child paths, setValue,
// removeValue and reading a node back with its children. Only the members the app calls are here.
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseDatabase private constructor() {
    internal val root = mutableMapOf<String, Any?>()

    val reference: DatabaseReference get() = DatabaseReference(this, emptyList())

    companion object {
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance(): FirebaseDatabase = instance
    }
}

class DatabaseReference internal constructor(private val db: FirebaseDatabase, private val path: List<String>) {
    val key: String? get() = path.lastOrNull()

    fun child(pathString: String) = DatabaseReference(db, path + pathString.split('/').filter { it.isNotEmpty() })

    /** Stores a copy of the value (maps become nodes, numbers Long or Double); null removes it. */
    fun setValue(value: Any?): Task<Void> {
        synchronized(db) {
            var node = db.root
            for (name in path.dropLast(1)) {
                @Suppress("UNCHECKED_CAST")
                node = node.getOrPut(name) { mutableMapOf<String, Any?>() } as? MutableMap<String, Any?>
                    ?: mutableMapOf<String, Any?>().also { node[name] = it }
            }
            val stored = normalize(value)
            if (stored == null) node.remove(path.last()) else node[path.last()] = stored
        }
        return Tasks.forResult(null)
    }

    fun removeValue(): Task<Void> = setValue(null)

    fun get(): Task<DataSnapshot> = synchronized(db) {
        var value: Any? = db.root
        for (name in path) value = (value as? Map<*, *>)?.get(name)
        Tasks.forResult(DataSnapshot(key, normalize(value)))
    }

    private fun normalize(value: Any?): Any? = when (value) {
        is Map<*, *> -> value.entries.mapNotNull { (k, v) -> normalize(v)?.let { k.toString() to it } }
            .toMap(mutableMapOf()).takeIf { it.isNotEmpty() }
        is Int, is Short, is Byte -> (value as Number).toLong()
        is Float -> value.toDouble()
        else -> value
    }
}

class DataSnapshot internal constructor(val key: String?, val value: Any?) {
    val children: Iterable<DataSnapshot>
        get() = (value as? Map<*, *>)?.map { (k, v) -> DataSnapshot(k.toString(), v) }.orEmpty()

    fun child(path: String): DataSnapshot {
        var node: Any? = value
        for (name in path.split('/').filter { it.isNotEmpty() }) node = (node as? Map<*, *>)?.get(name)
        return DataSnapshot(path.substringAfterLast('/'), node)
    }

    fun exists(): Boolean = value != null
}
