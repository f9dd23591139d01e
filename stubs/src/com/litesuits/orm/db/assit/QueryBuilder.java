// Stand-in for the LiteOrm library (com.litesuits.orm), which no registry serves.
// A query on the table of one entity class with an optional where clause; the ? placeholders are
// bound to the arguments as parameters.
package com.litesuits.orm.db.assit;

public class QueryBuilder<T> {
    private final Class<T> claxx;
    private String where;
    private String[] whereArgs;

    public QueryBuilder(Class<T> claxx) {
        this.claxx = claxx;
    }

    public QueryBuilder<T> where(String where, Object... args) {
        this.where = where;
        whereArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) whereArgs[i] = String.valueOf(args[i]);
        return this;
    }

    public Class<T> getQueryClass() {
        return claxx;
    }

    public String getWhere() {
        return where;
    }

    public String[] getWhereArgs() {
        return whereArgs;
    }
}
