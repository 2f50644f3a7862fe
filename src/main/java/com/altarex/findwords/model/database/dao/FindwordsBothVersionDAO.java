/*
 * Reads and writes the version table of either the static or the dynamic database, chosen by
 * isStatic at construction. Only the matching database reference is ever dereferenced, so the
 * other may be null. getCurrentVersion opens and closes its own connection. createTable runs on
 * the caller's connection: the dynamic table gets the DATABASE_VERSION constant, while the static
 * table is filled from the version CSV through populateTable. updateVersionDynamic rewrites the
 * dynamic row.
 */
package com.altarex.findwords.model.database.dao;

import com.altarex.findwords.FindwordsGame;
import com.altarex.findwords.manager.FindwordsErrorManager;
import com.altarex.findwords.model.database.FindwordsDatabaseDynamics;
import com.altarex.findwords.model.database.FindwordsDatabaseStatics;
import com.altarex.findwords.model.database.SqlInsertExecution;
import com.altarex.findwords.model.type.FindwordsDatabaseTableType;
import com.altarex.findwords.util.ValuePairs;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class FindwordsBothVersionDAO {
	private final FindwordsGame findwordsGame;
	private final FindwordsDatabaseStatics databaseStatics;
	private final FindwordsDatabaseDynamics databaseDyn;
	private final FindwordsDatabaseTableType tableType;

	public FindwordsBothVersionDAO(FindwordsGame findwordsGame, FindwordsDatabaseStatics databaseStatics, FindwordsDatabaseDynamics databaseDyn, boolean isStatic) {
		this.findwordsGame = findwordsGame;
		this.databaseStatics = databaseStatics;
		this.databaseDyn = databaseDyn;

		if(isStatic) {
			this.tableType = FindwordsDatabaseTableType.STATIC_DB_VERSION;
		}else {
			this.tableType = FindwordsDatabaseTableType.DYN_DB_VERSION;
		}
	}

	private Connection openDatabaseConnection(boolean cancelIfAlreadyOpened) {
		// The flag is passed unchanged to whichever database matches the table type.
		return this.tableType.isStatic() ? this.databaseStatics.openConnection(cancelIfAlreadyOpened) : this.databaseDyn.openConnection(cancelIfAlreadyOpened);
	}

	private void closeDatabaseConnection(Connection conn) {
		if(this.tableType.isStatic()) {
			this.databaseStatics.closeConnection(conn);
		}else {
			this.databaseDyn.closeConnection(conn);
		}
	}

	public int getCurrentVersion() {
		// -1 is returned when the table is empty or the read fails, which sets it apart from a
		// stored version.
		int currentVer = -1;

		Connection conn = null;
		Statement statement = null;
		ResultSet rs = null;
		try {
			conn = this.openDatabaseConnection(true);
			statement = conn.createStatement();
			rs = statement.executeQuery("SELECT * FROM " + this.tableType.tableName +" ; ");
			// Only the first row is read. A SQLException, such as one for a missing table, is
			// swallowed without logging and leaves -1; other exceptions are logged.
			if (rs.next()) {
				currentVer = rs.getInt("db_version");
			}
		} catch (SQLException e) {

		}catch (Exception e) {
			FindwordsErrorManager.logHandledException("SQL_CURR_VER", "DB Table: "+this.tableType.name(), e);
		}finally {
			if(rs != null) { try { rs.close(); }catch(Exception e) { } }
			if(statement != null) { try { statement.close(); }catch(Exception e) { } }
			// conn is null if opening failed; closeConnection does nothing for null.
			try { this.closeDatabaseConnection(conn); }catch(Exception e) { }
		}
		return currentVer;
	}

	public void createTable(Connection conn) throws Exception {
		final String createTable = "CREATE TABLE " + this.tableType.tableName +" (_id INTEGER PRIMARY KEY, " +
				"db_version INTEGER " +
				")";
		Statement statement = conn.createStatement();
		statement.execute(createTable);

		if(!this.tableType.isStatic()) {
			// Closed here because insertVersionDynamic opens a statement of its own.
			statement.close(); //insertVersionDynamic creates a new one
			insertVersionDynamic(conn);
		}else {
			// populateTable clears the table and reads the version CSV, and this callback inserts
			// each row's first field as db_version.
			this.databaseStatics.populateTable(statement, this.tableType, new SqlInsertExecution() {
				@Override
				public void execInsert(FindwordsDatabaseTableType tableType, String[] fields, Statement statement) {
					// A non-numeric field throws here. populateTable stops reading and rethrows it.
					final int db_version = Integer.parseInt(fields[0]);

					ValuePairs values = new ValuePairs();
					values.put("db_version", db_version);

					// A failed insert is only logged, so that row is skipped and reading
					// continues.
					try {
						statement.executeUpdate("INSERT INTO " + tableType.tableName + " (" + values.getColumns() + ") VALUES (" + values.getValues() + ") " );
					}catch (SQLException e) {
						FindwordsErrorManager.logHandledException("DB_ERR_POPULATE_STATIC_TABLE", "DB: "+tableType.tableName, e);
					}
				}
			});
			statement.close();
		}
	}

	public void updateVersionDynamic(Connection conn) {
		// Same as the initial insert: delete, then insert, leaving at most one row.
		this.insertVersionDynamic(conn);
	}

	private void insertVersionDynamic(Connection conn) {
		Statement statement = null;
		try {
			statement = conn.createStatement();
			// Deleting first keeps repeated calls from piling up rows; getCurrentVersion reads
			// only the first row anyway.
			statement.executeUpdate("DELETE FROM " + this.tableType.tableName +" ; ");

			statement.executeUpdate("INSERT INTO " + this.tableType.tableName
					+ " ( db_version ) VALUES ( '" + FindwordsDatabaseDynamics.DATABASE_VERSION + "' ); " );
		}catch (Exception e) {
			// Failures are logged, not thrown, so the dynamic createTable still completes when
			// writing the version fails.
			FindwordsErrorManager.logHandledException("DB_INSERT_CURRENT_DYN_VER_EXCEPT", e);
		}finally {
			if(statement != null) { try { statement.close(); }catch (Exception e) { } }
		}
	}
}
