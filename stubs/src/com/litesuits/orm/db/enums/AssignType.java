// Stand-in for the LiteOrm library (com.litesuits.orm), which no registry serves.
// Who sets the key: the app (BY_MYSELF) or SQLite when the key is null or 0 (AUTO_INCREMENT).
package com.litesuits.orm.db.enums;

public enum AssignType {
    BY_MYSELF, AUTO_INCREMENT
}
