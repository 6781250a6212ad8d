/*
 * Stand-in for the LiteOrm library (com.litesuits.orm), which no registry serves: a query on one
 * bean class with "column = ?" conditions joined by AND; the values stay bound parameters.
 */
package com.litesuits.orm.db.assit;

import java.util.ArrayList;
import java.util.List;

public class QueryBuilder<T> {

    private final Class<T> claxx;
    private final List<String> columns = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    public QueryBuilder(Class<T> claxx) {
        this.claxx = claxx;
    }

    public QueryBuilder<T> whereEquals(String column, Object value) {
        columns.add(column);
        values.add(value);
        return this;
    }

    public Class<T> getQueryClass() {
        return claxx;
    }

    public List<String> getWhereColumns() {
        return columns;
    }

    public List<Object> getWhereValues() {
        return values;
    }
}
