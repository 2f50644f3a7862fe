/*
 * Callback that populateTable calls once per valid CSV row, passing the row's fields and the
 * shared statement.
 */
package com.altarex.findwords.model.database;

import com.altarex.findwords.model.type.FindwordsDatabaseTableType;

import java.sql.Statement;

public interface SqlInsertExecution {
	void execInsert(FindwordsDatabaseTableType tableType, String[] fields, Statement statement);
}
