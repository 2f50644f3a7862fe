/*
 * Builds the static database from semicolon-separated CSV files bundled under configs/.
 * createDatabaseAndTablesFromCSV deletes the old database, opens one connection and has the
 * board-definition and version DAOs create their tables. The version DAO's createTable calls
 * populateTable, which clears the table, reads the CSV line by line and passes each row to a
 * SqlInsertExecution callback for the insert. getExpectedStaticDbVersion reads the version number
 * straight from the bundled version CSV. closeConnection restores auto-commit before closing and
 * tracks lastConnection, like the dynamic database does.
 */
package com.altarex.findwords.model.database;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.altarex.findwords.FindwordsGame;
import com.altarex.findwords.manager.FindwordsErrorManager;
import com.altarex.findwords.model.database.dao.FindwordsBothVersionDAO;
import com.altarex.findwords.model.database.dao.FindwordsStaticBoardDefDAO;
import com.altarex.findwords.model.type.FindwordsDatabaseTableType;

import java.io.BufferedReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.Statement;

public abstract class FindwordsDatabaseStatics {
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_STATICS_NAME = "findwordsstatics";

	protected final FindwordsGame findwordsGame;
	public final FindwordsBothVersionDAO dbVersionDAO;
	public final FindwordsStaticBoardDefDAO staticBoardDAO;

	protected Connection lastConnection = null;

	public FindwordsDatabaseStatics(FindwordsGame findwordsGame) {
		this.findwordsGame = findwordsGame;

		dbVersionDAO = new FindwordsBothVersionDAO(findwordsGame, this, null, true);
		staticBoardDAO = new FindwordsStaticBoardDefDAO(findwordsGame, this);
	}

	public abstract Connection openConnection(boolean autoCommit);

	/**
	 * Limit -1 keeps trailing empty fields, so "a;b;" gives three fields, not two, and field
	 * counts still match csvNumFields when the last columns are blank. A null line yields null.
	 */
	private String[] splitCSV(String line) {
		String[] fields = null;
		if(line != null) {
			fields =  line.split(";", -1);
		}
		return fields;
	}

	// Only the first line of the version CSV is considered
	public int getExpectedStaticDbVersion() {
		// Stays 0 when the file can't be read, the first line is empty, the field count is wrong
		// or the first field is not numeric (that exception is caught and logged).
		int currentVerCSV = 0;
		try {
			FileHandle handle = Gdx.files.internal("configs/"+FindwordsDatabaseTableType.STATIC_DB_VERSION.sourceFilename);
			Reader reader = handle.reader();
			BufferedReader buffReader = new BufferedReader(reader);
			String line = buffReader.readLine();
			String[] fields;

			int lineNum = 0;
			if(line != null) {
				if(line.length() > 0) {
					fields = this.splitCSV(line);
					if(fields == null || fields.length != FindwordsDatabaseTableType.STATIC_DB_VERSION.csvNumFields) {
						currentVerCSV = 0;
						FindwordsErrorManager.logHandledException("STATICS_GET_CSV_VERSION_FIELDS",
								"getCsvVer["+FindwordsDatabaseTableType.STATIC_DB_VERSION+"] - Invalid number of fields! Line: "+lineNum);
					}else {
						// Only the first field is parsed; any other fields just have to be present
						// for the count check.
						currentVerCSV = Integer.parseInt(fields[0]);
					}
				}
				buffReader.readLine();
			}
			buffReader.close();
			reader.close();
		}catch(Exception e) {
			FindwordsErrorManager.logHandledException("STATICS_GET_CSV_VERSION_EXCEPTION", e);
		}
		return currentVerCSV;
	}

	public final void createDatabaseAndTablesFromCSV() {
		try {
			this.findwordsGame.runtimeManager.deleteDatabase(DATABASE_STATICS_NAME);
		}catch (Exception e) {
			FindwordsErrorManager.logHandledException("DB_STATICS_ON_CREATE_PRE_DELETE_EXCEPTION", e);
		}
		Connection conn = null;
		try {
			// Auto-commit is off, so the table creation and population commit together when
			// closeConnection turns auto-commit back on.
			conn = this.openConnection(false);

			Gdx.app.log(getClass().getName(), "createDatabaseAndTables: Creating STATIC tables");
			
			this.staticBoardDAO.createTable(conn);
			this.dbVersionDAO.createTable(conn);
		}catch (Exception e) {
			FindwordsErrorManager.logHandledException("DB_STATICS_ONCREATE_ERROR", e);
			// Removes the partly created database so no incomplete set of tables remains, then
			// rethrows unchecked.
			this.findwordsGame.runtimeManager.deleteDatabase(DATABASE_STATICS_NAME);
			throw new RuntimeException(e);
		}finally {
			closeConnection(conn);
		}
	}

	/**
	 * Fills one table from configs/<sourceFilename>, one row per non-blank line. A line with the
	 * wrong field count, or any other failure, stops reading there and is rethrown.
	 */
	public final void populateTable(Statement statement, FindwordsDatabaseTableType tableType, SqlInsertExecution dbInsert) {
		FileHandle handle = null;
		Reader reader = null;
		BufferedReader buffReader = null;
		try {
			handle = Gdx.files.internal("configs/"+tableType.sourceFilename);
			reader = handle.reader();
			buffReader = new BufferedReader(reader);
			String line = buffReader.readLine();
			String[] fields = null;
			// Existing rows are cleared first, so repopulating replaces the contents instead of
			// appending. The caller's statement is reused for this delete and for every insert.
			statement.executeUpdate("DELETE FROM " + tableType.tableName +" ; ");

			// Counted from 0 and also counted on blank lines, so error messages give the
			// zero-based position in the file.
			int lineNum = 0;
			while(line != null) {
				if(line.length() > 0) {
					fields = this.splitCSV(line);
					if(fields == null || fields.length != tableType.csvNumFields) {
						FindwordsErrorManager.logHandledException("POPULATE_STATIC_FIELDS_ERROR",
								"populateTable["+tableType+"] - Invalid number of fields! Line: "+lineNum+" Expected["+tableType.csvNumFields+"] Found["+fields.length+"]");
						// The readers are closed before throwing. The outer catch then wraps the
						// exception again, and the finally block's second close attempt ignores
						// any error.
						try {
							if(buffReader != null) {
								buffReader.close();
							}
							if(reader != null) {
								reader.close();
							}
						}catch(Exception e) {
							e.printStackTrace();
						}
						throw new RuntimeException("populateTable["+tableType+"] - Invalid number of fields! Line: "+lineNum+" Expected["+tableType.csvNumFields+"] Found["+fields.length+"]");
					}
					// Anything the callback throws propagates out of this method, ending the read
					// at that row.
					dbInsert.execInsert(tableType, fields, statement);
				}
				line = buffReader.readLine();
				lineNum++;
			}
		}catch(Exception e) {
			throw new RuntimeException(e);
		}finally{
			// Errors from closing are swallowed so they don't replace the exception that is
			// already propagating.
			try { buffReader.close(); } catch(Exception e) { }
			try { reader.close(); } catch(Exception e) { e.printStackTrace(); }
		}
	}

	public final void closeConnection(Connection conn) {
		if(conn != null) {
			try {
				if(!conn.getAutoCommit()) {
					conn.setAutoCommit(true);
				}
			}catch (Exception e) {
				FindwordsErrorManager.logHandledException("DB_CLOSING_CONN_COMMIT_EXCEPT", e);
			}
			try {
				conn.close();
			}catch (Exception e) {
				FindwordsErrorManager.logHandledException("DB_CLOSE_CONN_EXCEPT", e);
			}
			// Unlike the dynamic database, this logs on every mismatch, including when
			// lastConnection is already null.
			if(conn == lastConnection) {
				lastConnection = null;
			}else {
				Gdx.app.log(this.getClass().getName(), "closeConnection STATIC: Closed another connection (and not the lastConnection)");
			}
		}
	}
}
