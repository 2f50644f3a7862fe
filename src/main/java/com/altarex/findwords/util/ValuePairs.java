package com.altarex.findwords.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Columns and values of one INSERT, in the order they were put. Text is quoted, with any quote
 * inside doubled.
 */
public class ValuePairs {

    private final List<String> columns = new ArrayList<>();
    private final List<String> values = new ArrayList<>();

    public void put(String column, Object value) {
        columns.add(column);
        if (value instanceof String) {
            values.add("'" + ((String) value).replace("'", "''") + "'");
        } else {
            values.add(String.valueOf(value));
        }
    }

    public String getColumns() {
        return String.join(", ", columns);
    }

    public String getValues() {
        return String.join(", ", values);
    }
}
