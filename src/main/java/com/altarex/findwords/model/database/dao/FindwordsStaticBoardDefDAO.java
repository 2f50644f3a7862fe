/*
 * Creates and fills a static table of board definitions and queries it. Each row holds a board
 * number, a difficulty, a language, the board's letters and its total word count. createTable
 * creates the table and then calls databaseStatics.populateTable with a callback that turns each
 * parsed field array into one INSERT. getBoardData and getBoardCount filter by the difficulty and
 * language enum names, stored as plain text, and each opens and closes its own statics connection.
 * Errors are logged and produce a null board or a count of zero.
 */
package com.altarex.findwords.model.database.dao;

import com.altarex.findwords.FindwordsGame;
import com.altarex.findwords.manager.FindwordsErrorManager;
import com.altarex.findwords.model.database.FindwordsDatabaseStatics;
import com.altarex.findwords.model.database.SqlInsertExecution;
import com.altarex.findwords.model.entity.FindwordsStaticBoardRawData;
import com.altarex.findwords.model.type.FindwordsDatabaseTableType;
import com.altarex.findwords.model.type.FindwordsDifficultyType;
import com.altarex.findwords.model.type.FindwordsLanguageType;
import com.altarex.findwords.util.ValuePairs;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class FindwordsStaticBoardDefDAO {

    private static final FindwordsDatabaseTableType TABLE_TYPE = FindwordsDatabaseTableType.STATIC_BOARD_DEF;

    private final FindwordsGame findwordsGame;
    /**
     * Provides both populateTable, used while creating the table, and the connections used by the
     * read methods.
     */
    private final FindwordsDatabaseStatics databaseStatics;

    public FindwordsStaticBoardDefDAO(final FindwordsGame findwordsGame, final FindwordsDatabaseStatics databaseStatics) {
        this.findwordsGame = findwordsGame;
        this.databaseStatics = databaseStatics;
    }

    /*****************************/
    /** general management **********************************************************/
    /*****************************/

    public void createTable(final Connection conn) throws Exception {

        // Runs on the caller's connection, and the table is filled within this same call, so
        // creating and populating cannot happen apart.
        String createTable = "CREATE TABLE " + TABLE_TYPE.tableName + " (_id INTEGER PRIMARY KEY, board_num INTEGER, diff_type TEXT, lang_type TEXT, world_letters TEXT, total_word_count INTEGER )";
        final Statement statement = conn.createStatement();
        statement.execute (createTable);
        databaseStatics.populateTable(statement, TABLE_TYPE, new SqlInsertExecution() {
            @Override
            public void execInsert(FindwordsDatabaseTableType tableType, String[] fields, Statement statement) {
                final ValuePairs values = new ValuePairs();
                // Fields arrive in the order board_num, diff_type, lang_type, world_letters,
                // total_word_count. A non-numeric value at index 0 or 4 throws
                // NumberFormatException, which the catch below does not handle.
                final int board_num = Integer.parseInt(fields[0]);
                // The difficulty and language are inserted as raw text and must equal the enum
                // names, because the queries compare against name() and reading back uses
                // fromName.
                final String diff_type = fields[1];
                final String lang_type = fields[2];
                final String world_letters = fields[3];
                final int total_word_count = Integer.parseInt(fields[4]);
                values.put("board_num", board_num);
                values.put("diff_type", diff_type);
                values.put("lang_type", lang_type);
                values.put("world_letters", world_letters);
                values.put("total_word_count", total_word_count);
                try {
                    statement.executeUpdate("INSERT INTO " + tableType.tableName + " (" + values.getColumns() + ") VALUES (" + values.getValues() + ") ");
                } catch (SQLException e) {
                    // A failed insert is logged and the callback returns normally, so no exception
                    // reaches populateTable for that row.
                    FindwordsErrorManager.logHandledException("DB_ERR_POPULATE_STATIC_TABLE", "DB: " + tableType.tableName, e);
                }
            }
        });
        statement.close();

    }

    /*****************************/
    /** read data *****************************************************************/
    /*****************************/

    private FindwordsStaticBoardRawData readBoardFromRs(final ResultSet rs) throws SQLException {

        // The stored text is mapped back to the difficulty and language enums through their
        // fromName methods.
        final int board_num = rs.getInt("board_num");
        final FindwordsDifficultyType diff_type = FindwordsDifficultyType.fromName(rs.getString("diff_type"));
        final FindwordsLanguageType lang_type = FindwordsLanguageType.fromName(rs.getString("lang_type"));
        final String world_letters = rs.getString("world_letters");
        final int total_word_count = rs.getInt("total_word_count");
        return FindwordsStaticBoardRawData.buildBoardRawFromDAOData(board_num, diff_type, lang_type, world_letters, total_word_count);

    }

    /**
     * Returns null when no row matches or on any error. A null diffType or lang_type throws
     * NullPointerException while the query is built, and that is logged and also gives null.
     */
    public FindwordsStaticBoardRawData getBoardData(int boardNum, FindwordsDifficultyType diffType, FindwordsLanguageType lang_type) {

        Connection conn = null;
        Statement statement = null;
        ResultSet rs = null;
        FindwordsStaticBoardRawData board = null;
        try  {
            conn = databaseStatics.openConnection(true);
            statement = conn.createStatement();
            rs = statement.executeQuery("SELECT * FROM " + TABLE_TYPE.tableName + " " +
                    "WHERE board_num = " + boardNum + " " +
                    "AND diff_type = '" + diffType.name() + "' " +
                    "AND lang_type = '" + lang_type.name() + "' ;");
            // Only the first matching row is used if several share the same board number,
            // difficulty and language.
            if (rs.next()) {
                board = readBoardFromRs(rs);
            }
        } catch(Exception e) {
            FindwordsErrorManager.logHandledException("DB_STATICS_GET_BOARD_DATA_FROM_ID", "BoardNum: " + boardNum, e);
        } finally {
            if (rs != null) {try {rs.close();} catch (Exception e) {}}
            if (statement != null) {try {statement.close();} catch (Exception e) {}}
            try {databaseStatics.closeConnection(conn);} catch (Exception e) {}
        }

        return board;

    }


    /**
     * Counts the boards stored for one difficulty and language, for example all boards of a given
     * difficulty in one language. It returns 0 when there are none or on error.
     */
    public int getBoardCount(FindwordsDifficultyType diffType, FindwordsLanguageType lang_type) {

        Connection conn = null;
        Statement statement = null;
        ResultSet rs = null;
        int boardCount = 0;
        try {
            conn = databaseStatics.openConnection(true);
            statement = conn.createStatement();
            rs = statement.executeQuery("SELECT COUNT(*) FROM " + TABLE_TYPE.tableName + " " +
                    "WHERE diff_type = '" + diffType.name() + "' " +
                    "AND lang_type = '" + lang_type.name() + "' ;");
            if (rs.next()) {
                // COUNT(*) always yields exactly one row, so column 1 holds the total even when it
                // is zero.
                boardCount = rs.getInt(1);
            }
        } catch(Exception e) {
            FindwordsErrorManager.logHandledException("DB_STATICS_GET_BOARD_COUNT_OF_THEME", e);
        } finally {
            if (rs != null) {try {rs.close();} catch (Exception e) {}}
            if (statement != null) {try {statement.close();} catch (Exception e) {}}
            try {databaseStatics.closeConnection(conn);} catch (Exception e) {}
        }

        return boardCount;

    }

}
