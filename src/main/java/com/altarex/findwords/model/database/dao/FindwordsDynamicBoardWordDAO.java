/*
 * Stores and loads the words recorded for a saved match, one row per word, keyed by board number,
 * difficulty and language in the dynamic database's word table. Like the header DAO, each public
 * method opens its own connection from FindwordsDatabaseDynamics, runs a concatenated SQL
 * statement, then closes the statement and connection and logs failures instead of throwing.
 * saveBoardWord only appends, so rows for a key accumulate until deleteWordsOfCompletedMatch
 * removes them all. getBoardDynWordData reads every row for the key back into raw-data objects.
 */
package com.altarex.findwords.model.database.dao;

import com.altarex.findwords.FindwordsGame;
import com.altarex.findwords.manager.FindwordsErrorManager;
import com.altarex.findwords.model.database.FindwordsDatabaseDynamics;
import com.altarex.findwords.model.entity.FindwordsBoardDynamicWordRawData;
import com.altarex.findwords.model.type.FindwordsDatabaseTableType;
import com.altarex.findwords.model.type.FindwordsDifficultyType;
import com.altarex.findwords.model.type.FindwordsLanguageType;
import com.altarex.findwords.util.ValuePairs;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class FindwordsDynamicBoardWordDAO {

	private static final FindwordsDatabaseTableType TABLE_TYPE = FindwordsDatabaseTableType.DYN_SAVE_ELEMENT;
	private final FindwordsGame findwordsGame;
	private final FindwordsDatabaseDynamics databaseDynamics;

	public FindwordsDynamicBoardWordDAO(FindwordsGame findwordsGame, FindwordsDatabaseDynamics databaseDynamics) {
		this.findwordsGame = findwordsGame;
		this.databaseDynamics = databaseDynamics;
	}

	public void createTable(Connection conn) throws Exception {
		// Runs on the caller's connection and lets failures propagate. letter_pos holds the text
		// form of a word's letter positions as produced by getLettersPosString.
		String createTable = "CREATE TABLE " + TABLE_TYPE.tableName + " (_id INTEGER PRIMARY KEY, board_num INTEGER, diff_type TEXT, lang_type TEXT, word_string TEXT, letter_pos TEXT)";

		Statement statement = conn.createStatement();
		statement.execute(createTable);
		statement.close();
	}

	public List<FindwordsBoardDynamicWordRawData> getBoardDynWordData(int boardNum, FindwordsDifficultyType diffType, FindwordsLanguageType langType) {
		Connection conn = null;
		Statement statement = null;
		ResultSet rs = null;

		// The list comes back empty when no rows match or the query fails before any row is read.
		// A failure partway through the loop leaves the rows read so far.
		List<FindwordsBoardDynamicWordRawData> wordsList = new ArrayList<FindwordsBoardDynamicWordRawData>();

		try {
			conn = databaseDynamics.openConnection(true);
			statement = conn.createStatement();
			rs = statement
					.executeQuery("SELECT * FROM " + TABLE_TYPE.tableName + " WHERE board_num = " + boardNum + " AND diff_type = '" + diffType.name() + "' AND lang_type = '" + langType.name() + "'  ;");

			// Unlike the header lookup, every matching row is collected, in whatever order the
			// database returns them, since the query has no ORDER BY.
			while (rs.next()) {
				FindwordsBoardDynamicWordRawData word = readDynWordFromRs(rs);
				wordsList.add(word);
			}

		} catch (Exception e) {
			FindwordsErrorManager.logHandledException("DB_DYN_GET_DYN_WORD_DATA_FROM_ID", "boardNum: " + boardNum, e);

		} finally {
			if (rs != null)
				try {
					rs.close();
				} catch (Exception ignore) {
				}
			if (statement != null)
				try {
					statement.close();
				} catch (Exception ignore) {
				}
			try {
				databaseDynamics.closeConnection(conn);
			} catch (Exception ignore) {
			}
		}

		return wordsList;
	}

	/**
	 * letter_pos is passed to the constructor as the stored text, without parsing here.
	 */
	private FindwordsBoardDynamicWordRawData readDynWordFromRs(ResultSet rs) throws SQLException {

		int board_num = rs.getInt("board_num");
		FindwordsDifficultyType diff_type = FindwordsDifficultyType.fromName(rs.getString("diff_type"));
		FindwordsLanguageType lang_type = FindwordsLanguageType.fromName(rs.getString("lang_type"));
		String word_string = rs.getString("word_string");
		String letter_pos = rs.getString("letter_pos");

		return new FindwordsBoardDynamicWordRawData(board_num, diff_type, lang_type, word_string, letter_pos);
	}

	public void saveBoardWord(FindwordsBoardDynamicWordRawData matchDynWordRaw) {
		Connection conn = null;
		Statement statement = null;

		try {
			conn = databaseDynamics.openConnection(true);
			statement = conn.createStatement();

			// No delete comes before this insert, so saving the same word twice for one key stores
			// two rows.
			ValuePairs values = new ValuePairs();
			values.put("board_num", matchDynWordRaw.boardNum);
			values.put("diff_type", matchDynWordRaw.diffType.name());
			values.put("lang_type", matchDynWordRaw.langType.name());
			values.put("word_string", matchDynWordRaw.wordString);
			values.put("letter_pos", matchDynWordRaw.getLettersPosString());

			statement.executeUpdate("INSERT INTO " + TABLE_TYPE.tableName + " (" + values.getColumns() + ") VALUES (" + values.getValues() + ") ");

		} catch (Exception e) {
			FindwordsErrorManager.logHandledException("DB_DYN_ERR_SAVE_BOARD_WORD", e);
		} finally {
			if (statement != null)
				try {
					statement.close();
				} catch (Exception ignore) {
				}
			try {
				databaseDynamics.closeConnection(conn);
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * Removes every word row for the key in one statement; if the key has no rows, nothing
	 * changes.
	 */
	public void deleteWordsOfCompletedMatch(int boardNum, FindwordsDifficultyType diffType, FindwordsLanguageType langType) {
		Connection conn = null;
		Statement statement = null;

		try {
			conn = databaseDynamics.openConnection(true);
			statement = conn.createStatement();

			statement.executeUpdate("DELETE FROM " + TABLE_TYPE.tableName + " WHERE  board_num = " + boardNum + " AND diff_type = '" + diffType.name() + "' AND lang_type = '" + langType.name()
					+ "'  ; ");

		} catch (Exception e) {
			FindwordsErrorManager.logHandledException("DB_DYN_ERR_DEL_BOARD_WORD", e);
		} finally {
			if (statement != null)
				try {
					statement.close();
				} catch (Exception ignore) {
				}
			try {
				databaseDynamics.closeConnection(conn);
			} catch (Exception ignore) {
			}
		}
	}

}
