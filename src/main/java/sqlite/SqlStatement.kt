/*
 * Forwards each bind to the wrapped SupportSQLiteProgram, so callers bind through one type.
 */
package sqlite

import androidx.sqlite.db.SupportSQLiteProgram

// Binds into a compiled SQLite program; indexes are 1-based.
class SqlStatement(private val program: SupportSQLiteProgram) {
    fun bindNull(index: Int) = program.bindNull(index)
    /**
     * Blob and double take the value first, while long and string take the index first; each call
     * still hands the program its index first.
     */
    fun bindBlob(value: ByteArray, index: Int) = program.bindBlob(index, value)
    fun bindDouble(value: Double, index: Int) = program.bindDouble(index, value)
    fun bindLong(index: Int, value: Long) = program.bindLong(index, value)
    fun bindString(index: Int, value: String) = program.bindString(index, value)
}
