package sqlite

// SQL text and the arguments it binds into a statement compiled from it.
interface SqlQuery {
    fun getQuery(): String
    /**
     * Must bind every placeholder of getQuery()'s text, and indexes start at 1.
     */
    fun bindArgs(statement: SqlStatement)
}
