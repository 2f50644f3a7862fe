/*
 * Creates, closes and upgrades the dynamic database, and owns one DAO per dynamic table: owned
 * IAPs, prefs, board headers, board words and the version table. Each DAO gets a reference to this
 * object and reaches connections through it. Subclasses supply openConnection. closeConnection
 * turns auto-commit back on, closes the connection and clears lastConnection when it matches.
 * createDatabaseAndTables deletes any existing database and creates every table on one connection.
 * upgradeFromToVersions walks the stored version up one step at a time.
 */
package com.altarex.findwords.model.database;

import com.badlogic.gdx.Gdx;
import com.altarex.findwords.FindwordsGame;
import com.altarex.findwords.manager.FindwordsErrorManager;
import com.altarex.findwords.model.database.dao.FindwordsBothVersionDAO;
import com.altarex.findwords.model.database.dao.FindwordsDynamicBoardHeaderDAO;
import com.altarex.findwords.model.database.dao.FindwordsDynamicBoardWordDAO;
import com.altarex.findwords.model.database.dao.FindwordsDynamicOwnedIAPsDAO;
import com.altarex.findwords.model.database.dao.FindwordsDynamicPrefsDAO;
import com.altarex.findwords.util.FindwordsUtil;

import java.sql.Connection;

public abstract class FindwordsDatabaseDynamics {
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_DYNAMICS_NAME = "findwordsdyn";

	protected final FindwordsGame findwordsGame;

	public final FindwordsBothVersionDAO dbVersionDAO;
	public final FindwordsDynamicOwnedIAPsDAO iapsDAO;
	public final FindwordsDynamicPrefsDAO prefsDAO;
	public final FindwordsDynamicBoardHeaderDAO boardHeaderDAO;
	public final FindwordsDynamicBoardWordDAO boardWordDAO;

	/**
	 * Cleared here only when the exact same object (identity, not equality) is closed.
	 */
	protected Connection lastConnection;
	/**
	 * Name of the method that made the previous closeConnection call, logged when a connection
	 * other than lastConnection is closed.
	 */
	private String lastChainString;

	public FindwordsDatabaseDynamics(FindwordsGame findwordsGame) {
		this.findwordsGame = findwordsGame;

		// Null statics reference and isStatic false make this DAO use the dynamic version table
		// and this object's connections.
		dbVersionDAO = new FindwordsBothVersionDAO(findwordsGame, null, this, false);
		iapsDAO = new FindwordsDynamicOwnedIAPsDAO(findwordsGame, this);
		prefsDAO = new FindwordsDynamicPrefsDAO(findwordsGame, this);
		boardHeaderDAO = new FindwordsDynamicBoardHeaderDAO(findwordsGame, this);
		boardWordDAO = new FindwordsDynamicBoardWordDAO(findwordsGame, this);
	}

	public abstract Connection openConnection(boolean checkIfLastConnectionClosed);

	public final void closeConnection(Connection conn) {
		if(conn != null) {
			try {
				// Per JDBC, switching auto-commit back on commits any open transaction, so work
				// done with auto-commit off is committed before the close.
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
			if(conn == lastConnection) {
				lastConnection = null;
			}else {
				if(lastConnection != null) {
					Gdx.app.log(this.getClass().getName(), "closeConnection DYN: Closed non-last conn. Last Chain: "+lastChainString);
				}
			}
			// Recorded after every close so the next mismatched close can report who closed last.
			lastChainString = FindwordsUtil.getCallerMethodName();
		}
	}

	public final void createDatabaseAndTables() {
		try {
			// A failed delete is only logged, so creation still proceeds.
			this.findwordsGame.runtimeManager.deleteDatabase(DATABASE_DYNAMICS_NAME);
		}catch (Exception e) {
			FindwordsErrorManager.logHandledException("DB_DYNAMICS_ON_CREATE_PRE_DELETE_EXCEPTION", e);
		}
		Connection conn = null;
		try {
			conn = this.openConnection(false);

			Gdx.app.log(getClass().getName(), "createDatabaseAndTables: Creating DYNAMIC tables");
			this.iapsDAO.createTable(conn);
			this.prefsDAO.createTable(conn);
			this.boardHeaderDAO.createTable(conn);
			this.boardWordDAO.createTable(conn);
			// For the dynamic table this also writes the DATABASE_VERSION row.
			this.dbVersionDAO.createTable(conn);
		}catch (Exception e) {
			FindwordsErrorManager.logHandledException("DB_DYNAMICS_ON_CREATE_EXCEPTION", "Database Dynamics - Failed to create the tables, aborting", e);
			// The half-built database is deleted before rethrowing unchecked; the finally block
			// still closes the connection.
			this.findwordsGame.runtimeManager.deleteDatabase(DATABASE_DYNAMICS_NAME);
			throw new RuntimeException(e);
		}finally {
			closeConnection(conn);
		}
	}

	public void upgradeFromToVersions(int fromVersion, int toVersion) {
		// For example, fromVersion 1 and toVersion 3 calls upgradeVersionToNext(1) and then (2);
		// when fromVersion is not below toVersion, nothing runs.
		for(int oldVer=fromVersion; oldVer<toVersion; oldVer++) {
			upgradeVersionToNext(oldVer);
		}
	}

	private void upgradeVersionToNext(int oldVersion) {
		// Case 1 does nothing; any other version is logged as DB_MIGR_UNIMPLEMENTED and the loop
		// moves on to the next one.
		switch (oldVersion) {
			case 1: {
				break;
			}
			default: {
				FindwordsErrorManager.logHandledException("DB_MIGR_UNIMPLEMENTED", "OldVer: "+oldVersion);
				break;
			}
		}
	}
}
