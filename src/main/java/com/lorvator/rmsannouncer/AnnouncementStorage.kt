/*
 * Stores announcements in one SQLite table, where a category column separates user-made custom
 * entries from default extras. Every public call is a suspend function that runs its query on the
 * IO dispatcher. Reads return rows newest first by id. Remote defaults are synced in two steps:
 * upsertRemoteDefault is called for each fetched item, matched by remoteKey, and
 * pruneMissingRemoteDefaults is called once per section with all fetched keys to delete the stale
 * ones. Schema changes go through cumulative steps in onUpgrade.
 */
package com.lorvator.rmsannouncer

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AnnouncementStorage(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        // Fresh installs get every column up to version 5 here and never run onUpgrade, so any new
        // column must be added both here and as an upgrade step.
        db.execSQL(
            """
            CREATE TABLE $TABLE_NAME (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                section TEXT NOT NULL,
                title TEXT NOT NULL,
                filePath TEXT NOT NULL,
                repeatCount INTEGER NOT NULL DEFAULT 1,
                category TEXT NOT NULL DEFAULT '$CATEGORY_CUSTOM',
                remoteKey TEXT NOT NULL DEFAULT '',
                defaultScheduleTime TEXT NOT NULL DEFAULT '',
                customScheduleTime TEXT NOT NULL DEFAULT ''
            )
            """.trimIndent()
        )
    }

    /**
     * The checks are separate ifs rather than else-ifs, so each step runs in order from the stored
     * version up. For example, oldVersion 3 runs only the remoteKey and schedule-time steps, while
     * version 1 runs all four.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE $TABLE_NAME ADD COLUMN category TEXT NOT NULL DEFAULT '$CATEGORY_CUSTOM'")
        }
        if (oldVersion < 3) {
            // Rewrites stored section labels so that older rows still match queries that pass the
            // new labels.
            db.execSQL("UPDATE $TABLE_NAME SET section = 'MA - 1' WHERE section = 'MI-1'")
            db.execSQL("UPDATE $TABLE_NAME SET section = 'MA - 2' WHERE section = 'MI-2'")
            db.execSQL("UPDATE $TABLE_NAME SET section = 'NMA' WHERE section = 'MI-3'")
        }
        if (oldVersion < 4) {
            db.execSQL("ALTER TABLE $TABLE_NAME ADD COLUMN remoteKey TEXT NOT NULL DEFAULT ''")
        }
        if (oldVersion < 5) {
            db.execSQL("ALTER TABLE $TABLE_NAME ADD COLUMN defaultScheduleTime TEXT NOT NULL DEFAULT ''")
            db.execSQL("ALTER TABLE $TABLE_NAME ADD COLUMN customScheduleTime TEXT NOT NULL DEFAULT ''")
        }
    }

    suspend fun getBySection(section: String): List<CustomAnnouncement> = getBySectionAndCategory(section, CATEGORY_CUSTOM)

    suspend fun getDefaultExtrasBySection(section: String): List<CustomAnnouncement> = getBySectionAndCategory(section, CATEGORY_DEFAULT_EXTRA)

    private suspend fun getBySectionAndCategory(section: String, category: String): List<CustomAnnouncement> = withContext(Dispatchers.IO) {
        val items = mutableListOf<CustomAnnouncement>()
        // The projection order fixes the indexes read below, so the two must change together.
        // Category is used only as a filter and is not read back.
        val cursor = readableDatabase.query(
            TABLE_NAME,
            arrayOf("id", "section", "title", "filePath", "repeatCount", "remoteKey", "defaultScheduleTime", "customScheduleTime"),
            "section = ? AND category = ?",
            arrayOf(section, category),
            null,
            null,
            "id DESC"
        )

        // use closes the cursor even if a getter throws. No matching rows gives an empty list.
        cursor.use {
            while (it.moveToNext()) {
                items.add(
                    CustomAnnouncement(
                        id = it.getLong(0),
                        section = it.getString(1),
                        title = it.getString(2),
                        filePath = it.getString(3),
                        repeatCount = it.getInt(4),
                        remoteKey = it.getString(5),
                        defaultScheduleTime = it.getString(6),
                        customScheduleTime = it.getString(7)
                    )
                )
            }
        }
        items
    }

    suspend fun insert(item: CustomAnnouncement): Long = insertByCategory(item, CATEGORY_CUSTOM)

    suspend fun insertDefaultExtra(item: CustomAnnouncement): Long = insertByCategory(item, CATEGORY_DEFAULT_EXTRA)

    private suspend fun insertByCategory(
        item: CustomAnnouncement,
        category: String
    ): Long = withContext(Dispatchers.IO) {
        val values = ContentValues().apply {
            put("section", item.section)
            put("title", item.title)
            put("filePath", item.filePath)
            put("repeatCount", item.repeatCount)
            put("category", category)
            put("remoteKey", item.remoteKey)
            put("defaultScheduleTime", item.defaultScheduleTime)
            put("customScheduleTime", item.customScheduleTime)
        }
        // The id is not put, so AUTOINCREMENT assigns it. SQLiteDatabase.insert returns the new
        // row id, or -1 on failure instead of throwing.
        writableDatabase.insert(TABLE_NAME, null, values)
    }

    /**
     * section and category are not written, so an item keeps the section and category it was
     * inserted with. The result is the number of changed rows, which is 0 when no row has item.id.
     */
    suspend fun update(item: CustomAnnouncement): Int = withContext(Dispatchers.IO) {
        val values = ContentValues().apply {
            put("title", item.title)
            put("filePath", item.filePath)
            put("repeatCount", item.repeatCount)
            put("remoteKey", item.remoteKey)
            put("defaultScheduleTime", item.defaultScheduleTime)
            put("customScheduleTime", item.customScheduleTime)
        }
        writableDatabase.update(
            TABLE_NAME,
            values,
            "id = ?",
            arrayOf(item.id.toString())
        )
    }

    /**
     * Returns the count of deleted rows, which is 0 for an unknown id.
     */
    suspend fun delete(itemId: Long): Int = withContext(Dispatchers.IO) {
        writableDatabase.delete(
            TABLE_NAME,
            "id = ?",
            arrayOf(itemId.toString())
        )
    }

    /**
     * No category filter is applied, so custom entries and default extras are mixed in one list.
     */
    suspend fun allItems(): List<CustomAnnouncement> = withContext(Dispatchers.IO) {
        val items = mutableListOf<CustomAnnouncement>()
        val cursor = readableDatabase.query(
            TABLE_NAME,
            arrayOf("id", "section", "title", "filePath", "repeatCount", "remoteKey", "defaultScheduleTime", "customScheduleTime"),
            null,
            null,
            null,
            null,
            "id DESC"
        )

        cursor.use {
            while (it.moveToNext()) {
                items.add(
                    CustomAnnouncement(
                        id = it.getLong(0),
                        section = it.getString(1),
                        title = it.getString(2),
                        filePath = it.getString(3),
                        repeatCount = it.getInt(4),
                        remoteKey = it.getString(5),
                        defaultScheduleTime = it.getString(6),
                        customScheduleTime = it.getString(7)
                    )
                )
            }
        }
        items
    }

    suspend fun upsertRemoteDefault(item: CustomAnnouncement) = withContext(Dispatchers.IO) {
        val existing = readableDatabase.query(
            TABLE_NAME,
            arrayOf("id", "customScheduleTime"),
            "remoteKey = ? AND category = ?",
            arrayOf(item.remoteKey, CATEGORY_DEFAULT_EXTRA),
            null,
            null,
            null
        )

        // 0 means "not found", since AUTOINCREMENT ids start at 1. If several rows share the key,
        // only the first one returned is kept.
        var existingId = 0L
        var existingCustomTime = ""
        existing.use {
            if (it.moveToFirst()) {
                existingId = it.getLong(0)
                // orEmpty turns a null column value into an empty string, so the copy below gets a
                // non-null time.
                existingCustomTime = it.getString(1).orEmpty()
            }
        }

        if (existingId == 0L) {
            // insertByCategory does not write the id, so the new row gets a fresh one.
            insertByCategory(item.copy(id = 0), CATEGORY_DEFAULT_EXTRA)
        } else {
            // Keep the locally chosen schedule time when refreshing an existing remote default
            update(item.copy(id = existingId, customScheduleTime = existingCustomTime))
        }
    }

    // Removes remote defaults of the section whose key is not in remoteKeys
    suspend fun pruneMissingRemoteDefaults(section: String, remoteKeys: Set<String>): Unit = withContext(Dispatchers.IO) {
        // An empty key set deletes every keyed default extra of the section. In both branches,
        // rows with an empty remoteKey are left alone.
        if (remoteKeys.isEmpty()) {
            writableDatabase.delete(
                TABLE_NAME,
                "section = ? AND category = ? AND remoteKey <> ''",
                arrayOf(section, CATEGORY_DEFAULT_EXTRA)
            )
            return@withContext
        }

        // One placeholder per key, bound in order after section and category. For example, keys
        // {a, b} give "?,?" with args [section, default_extra, a, b].
        val placeholders = remoteKeys.joinToString(",") { "?" }
        val args = mutableListOf(section, CATEGORY_DEFAULT_EXTRA)
        args.addAll(remoteKeys)

        writableDatabase.delete(
            TABLE_NAME,
            "section = ? AND category = ? AND remoteKey <> '' AND remoteKey NOT IN ($placeholders)",
            args.toTypedArray()
        )
    }

    companion object {
        private const val DB_NAME = "announcement_db"
        /**
         * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, so it must go
         * up together with each new upgrade step.
         */
        private const val DB_VERSION = 5
        private const val TABLE_NAME = "custom_announcements"
        private const val CATEGORY_CUSTOM = "custom"
        private const val CATEGORY_DEFAULT_EXTRA = "default_extra"
    }
}
