/*
 * Persists and queries per-board progress headers for a saved match, keyed by board number,
 * difficulty and language, in the dynamic database's header table. Each public method opens its
 * own connection from the shared FindwordsDatabaseDynamics, runs plain SQL built by string
 * concatenation, then closes the statement and connection, swallowing any close errors. Difficulty
 * and language are stored as their enum name() text and turned back with fromName when rows are
 * read. saveBoardHeader deletes any row for the key before inserting, so its rows stay one per
 * key, and the single-row read takes only the first match. The UPDATE methods change only an
 * existing row, and failures are logged and turned into default results rather than thrown.
 */
package com.altarex.findwords.model.database.dao;

import com.badlogic.gdx.Gdx;
import com.altarex.findwords.FindwordsGame;
import com.altarex.findwords.manager.FindwordsErrorManager;
import com.altarex.findwords.model.database.FindwordsDatabaseDynamics;
import com.altarex.findwords.model.entity.FindwordsBoardDynamicHeaderRawData;
import com.altarex.findwords.model.type.FindwordsDatabaseTableType;
import com.altarex.findwords.model.type.FindwordsDifficultyType;
import com.altarex.findwords.model.type.FindwordsLanguageType;
import com.altarex.findwords.util.ValuePairs;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class FindwordsDynamicBoardHeaderDAO {

	/**
	 * Every statement in this class targets this one table, named by the enum's tableName.
	 */
	private static final FindwordsDatabaseTableType TABLE_TYPE = FindwordsDatabaseTableType.DYN_SAVE_HEADER;
	private final FindwordsGame findwordsGame;
	private final FindwordsDatabaseDynamics databaseDynamics;

	public FindwordsDynamicBoardHeaderDAO(FindwordsGame findwordsGame, FindwordsDatabaseDynamics databaseDynamics) {
		this.findwordsGame = findwordsGame;
		this.databaseDynamics = databaseDynamics;
	}

	/**
	 * Uses the caller's connection and leaves it open, and unlike the other methods it lets
	 * failures propagate. The columns mirror the fields read by readDynHeaderFromRs, and _id is
	 * not among the columns the inserts below supply.
	 */
	public void createTable(Connection conn) throws Exception {
		String createTable = "CREATE TABLE " + TABLE_TYPE.tableName
				+ " (_id INTEGER PRIMARY KEY, board_num INTEGER, diff_type TEXT, lang_type TEXT, "
				+ "current_time_secs INTEGER, found_word_count INTEGER, current_score INTEGER, best_score INTEGER )";

		Statement statement = conn.createStatement();
		statement.execute(createTable);
		statement.close();
	}

	public FindwordsBoardDynamicHeaderRawData getBoardDynHeaderDataBySeqNum(int boardNum, FindwordsDifficultyType diffType, FindwordsLanguageType langType) {
		Connection conn = null;
		Statement statement = null;
		ResultSet rs = null;
		// Default result with zero time, count and scores. It is returned unchanged when no row
		// matches or the query fails, so callers get a non-null header for the requested key
		// either way.
		FindwordsBoardDynamicHeaderRawData dynHeader = new FindwordsBoardDynamicHeaderRawData(boardNum, diffType, langType, 0, 0, 0, 0);

		try {

			conn = databaseDynamics.openConnection(true);
			statement = conn.createStatement();
			rs = statement
					.executeQuery("SELECT * FROM " + TABLE_TYPE.tableName + " WHERE board_num = " + boardNum + " AND diff_type = '" + diffType.name() + "' AND lang_type = '" + langType.name() + "' ;");

			// Only the first matching row is read; the break makes the loop act as an if.
			while (rs.next()) {
				dynHeader = readDynHeaderFromRs(rs);
				break;
			}

		} catch (Exception e) {
			FindwordsErrorManager.logHandledException("DB_DYN_GET_DYN_HEADER_DATA_FROM_ID", "boardNum: " + boardNum, e);

		} finally {
			// Resources close in reverse order of opening: result set, then statement, then
			// connection. Each close has its own catch, so one failing close does not skip the
			// rest.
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

		return dynHeader;
	}

	/**
	 * Columns are read by name, so their order in the table does not matter; fromName converts the
	 * stored enum names back into types.
	 */
	private FindwordsBoardDynamicHeaderRawData readDynHeaderFromRs(ResultSet rs) throws SQLException {

		int board_num = rs.getInt("board_num");
		FindwordsDifficultyType diff_type = FindwordsDifficultyType.fromName(rs.getString("diff_type"));
		FindwordsLanguageType lang_type = FindwordsLanguageType.fromName(rs.getString("lang_type"));
		int current_time_secs = rs.getInt("current_time_secs");
		int found_word_count = rs.getInt("found_word_count");
		int current_score = rs.getInt("current_score");
		int best_score = rs.getInt("best_score");

		return new FindwordsBoardDynamicHeaderRawData(board_num, diff_type, lang_type, current_time_secs, found_word_count, current_score, best_score);
	}

	public void saveBoardHeader(FindwordsBoardDynamicHeaderRawData matchDynHeaderRaw) {
		Connection conn = null;
		Statement statement = null;

		try {
			conn = databaseDynamics.openConnection(true);
			statement = conn.createStatement();

			// Removing the old row first makes the save replace the header: a repeated save for
			// the same board, difficulty and language leaves one row instead of two.
			statement.executeUpdate("DELETE FROM " + TABLE_TYPE.tableName + " WHERE board_num = " + matchDynHeaderRaw.boardNum + " AND diff_type = '" + matchDynHeaderRaw.diffType.name()
					+ "' AND lang_type = '" + matchDynHeaderRaw.langType.name() + "' ; ");

			// ValuePairs holds each column name with its value and renders both lists for the
			// INSERT. Field and column names differ here, for example currentMatchSecondsPlayed is
			// stored as current_time_secs.
			ValuePairs values = new ValuePairs();
			values.put("board_num", matchDynHeaderRaw.boardNum);
			values.put("diff_type", matchDynHeaderRaw.diffType.name());
			values.put("lang_type", matchDynHeaderRaw.langType.name());
			values.put("current_time_secs", matchDynHeaderRaw.currentMatchSecondsPlayed);
			values.put("found_word_count", matchDynHeaderRaw.foundWordCount);
			values.put("current_score", matchDynHeaderRaw.currentMatchScore);
			values.put("best_score", matchDynHeaderRaw.bestScore);

			statement.executeUpdate("INSERT INTO " + TABLE_TYPE.tableName + " (" + values.getColumns() + ") VALUES (" + values.getValues() + ") ");

		} catch (Exception e) {
			FindwordsErrorManager.logHandledException("DB_DYN_ERR_SAVE_BOARD_HEADER", e);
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
	 * Writes only best_score. If no header row exists for the key, the UPDATE matches nothing and
	 * nothing is stored.
	 */
	public void saveFinishedMatchDataTime(int boardNum, FindwordsDifficultyType diffType, FindwordsLanguageType langType, int best_score) {
		Connection conn = null;
		Statement statement = null;

		try {
			conn = databaseDynamics.openConnection(true);
			statement = conn.createStatement();

			statement.executeUpdate(
					"UPDATE " + TABLE_TYPE.tableName + " SET best_score = " + best_score + "  WHERE board_num = " + boardNum + " AND diff_type = '" + diffType.name() + "' AND lang_type = '" + langType.name() + "' ; ");

		} catch (Exception e) {
			FindwordsErrorManager.logHandledException("DB_DYN_ERR_UPDATE_BOARD_HEADER", e);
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
	 * Resets the in-progress time and score to 0 while keeping best_score and found_word_count.
	 * For example, a row with time 240, score 35 and best 90 becomes time 0, score 0 and best 90.
	 */
	public void clearCurrentMatchInfo(int boardNum, FindwordsDifficultyType diffType, FindwordsLanguageType langType) {
		Connection conn = null;
		Statement statement = null;

		try {
			conn = databaseDynamics.openConnection(true);
			statement = conn.createStatement();

			statement.executeUpdate("UPDATE " + TABLE_TYPE.tableName + " SET current_time_secs = 0, current_score = 0  WHERE board_num = " + boardNum + " AND diff_type = '" + diffType.name()
					+ "' AND lang_type = '" + langType.name() + "'  ; ");

		} catch (Exception e) {
			FindwordsErrorManager.logHandledException("DB_DYN_ERR_CLEAR_COMPLETED_MATCH_HEADER", e);
		}

		// Cleanup runs after the catch block, so it follows both the successful path and the
		// logged-failure path.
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

	/**
	 * Returns the highest board_num whose best_score is above 0 for this difficulty and language,
	 * or 0 when no such row exists or the query fails. For example, boards 1, 2 and 3 with best
	 * scores 40, 25 and 0 give 2.
	 */
	public int getNumberOfGreatestUnlockedBoard(FindwordsDifficultyType diffType, FindwordsLanguageType langType) {

		Connection conn = null;
		Statement statement = null;
		ResultSet rs = null;

		int greatestCompletedBoardNum = 0;

		try {
			conn = databaseDynamics.openConnection(true);
			statement = conn.createStatement();
			rs = statement.executeQuery("SELECT * FROM " + TABLE_TYPE.tableName + " WHERE diff_type = '" + diffType.name() + "' AND lang_type = '" + langType.name()
					+ "' AND best_score > 0 ORDER BY board_num DESC LIMIT 1 ;");

			while (rs.next()) {
				greatestCompletedBoardNum = rs.getInt("board_num");
				break;
			}
		} catch (Exception e) {
			// Errors here go to the libGDX log instead of FindwordsErrorManager, and the method
			// still returns the 0 default.
			Gdx.app.log(getClass().getName(), "getNumberOfGreatestUnlockedBoard: Except: ", e);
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

		return greatestCompletedBoardNum;
	}

	/**
	 * Counts the rows for this difficulty and language whose best_score reaches the difficulty's
	 * threeStarsScore threshold. With a threshold of 100 and best scores 120, 100 and 80, the
	 * result is 2.
	 */
	public int getCountOfThreeStars(FindwordsDifficultyType diffType, FindwordsLanguageType langType) {

		Connection conn = null;
		Statement statement = null;
		ResultSet rs = null;

		int numberOfThreeStars = 0;

		try {
			conn = databaseDynamics.openConnection(true);
			statement = conn.createStatement();

			rs = statement.executeQuery("SELECT count(*) FROM " + TABLE_TYPE.tableName + " WHERE diff_type = '" + diffType.name() + "' AND lang_type = '" + langType.name() + "' AND best_score >= "
					+ diffType.threeStarsScore + " ;");

			while (rs.next()) {
				// count(*) without grouping yields a single row whose first column is the total,
				// so 0 remains only when the query fails.
				numberOfThreeStars = rs.getInt(1);
				break;
			}

		} catch (Exception e) {
			Gdx.app.log(getClass().getName(), "getCountOfThreeStars: Except: ", e);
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

		return numberOfThreeStars;
	}

}
