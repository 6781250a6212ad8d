/*
 * Stand-in for the LiteOrm library (com.litesuits.orm), which no registry serves: how a primary key
 * gets its value (set by the bean, or by SQLite on insert).
 */
package com.litesuits.orm.db.enums;

public enum AssignType {
    BY_MYSELF,
    AUTO_INCREMENT
}
