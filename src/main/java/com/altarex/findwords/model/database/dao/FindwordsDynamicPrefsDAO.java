/*
 * Keeps named preferences in a dynamic table, each row holding a name plus both an integer and a
 * text value. setPrefValue writes both columns at once, while getPrefValueInt and getPrefValueText
 * each read one column for a name. They return the caller's default when no row matches or an
 * error is logged. Every method binds the name with String.valueOf in a prepared statement and
 * opens and closes its own connection.
 */
package com.altarex.findwords.model.database.dao;

import com.altarex.findwords.FindwordsGame;
import com.altarex.findwords.manager.FindwordsErrorManager;
import com.altarex.findwords.model.database.FindwordsDatabaseDynamics;
import com.altarex.findwords.model.type.FindwordsDatabaseTableType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class FindwordsDynamicPrefsDAO {

    private static final FindwordsDatabaseTableType TABLE_TYPE = FindwordsDatabaseTableType.DYN_PREFERENCES;

    private final FindwordsGame findwordsGame;
    /**
     * Supplies the connections for every method except createTable, which uses the caller's.
     */
    private final FindwordsDatabaseDynamics databaseDynamics;


    public FindwordsDynamicPrefsDAO(FindwordsGame baseActivityParam, final FindwordsDatabaseDynamics databaseDynamicsParam) {
        findwordsGame = baseActivityParam;
        this.databaseDynamics = databaseDynamicsParam;
    }

    public void createTable(final Connection conn) throws Exception {

        // pref_name is not unique in the schema. One row per name is upheld only by setPrefValue
        // deleting before it inserts.
        String createTable = "CREATE TABLE " + TABLE_TYPE.tableName + " (_id INTEGER PRIMARY KEY, pref_name TEXT, pref_value_int INTEGER, pref_value_text TEXT ) ";
        final Statement statement = conn.createStatement();
        statement.execute (createTable);
        statement.close();

    }

    /**
     * Delete-then-insert acts as an upsert, and both columns are rewritten every time. For
     * example, setPrefValue("x", 5, null) stores (x, 5, "null"), so a later getPrefValueText("x",
     * "d") returns "null", not "d".
     */
    public void setPrefValue(final String prefName, long prefValInt, String prefValText) {

        Connection conn = null;
        PreparedStatement deleteStatement = null;
        PreparedStatement insertStatement = null;
        try {
            conn = databaseDynamics.openConnection(true);

            //delete any existing record
            deleteStatement = conn.prepareStatement("DELETE FROM " + TABLE_TYPE.tableName + " WHERE pref_name = ? ; ");
            // String.valueOf turns a null name into the key "null", the same key the insert and
            // both getters produce, so such calls stay consistent with each other.
            deleteStatement.setString(1, String.valueOf(prefName));
            deleteStatement.executeUpdate();

            //add the new one (values are stored as text, so null becomes "null")
            insertStatement = conn.prepareStatement("INSERT INTO " + TABLE_TYPE.tableName + " ( " +
                    "pref_name, pref_value_int, pref_value_text ) VALUES ( " +
                    "?, ?, ? ); ");
            insertStatement.setString(1, String.valueOf(prefName));
            insertStatement.setLong(2, prefValInt);
            insertStatement.setString(3, String.valueOf(prefValText));
            insertStatement.executeUpdate();


        } catch(Exception e) {
            FindwordsErrorManager.logHandledException("DB_PREFS_SET_VALUE_EXCEPT", e);
        } finally  {
            if (insertStatement != null) {try {insertStatement.close();} catch (Exception e) {}}
            // Closed in reverse order of creation, each in its own try.
            if (deleteStatement != null) {try {deleteStatement.close();} catch (Exception e) {}}
            try {databaseDynamics.closeConnection(conn);} catch (Exception e) {}
        }

    }

    /**
     * The default is returned only when no row matches or an exception is logged. If the column
     * holds SQL NULL, JDBC's getLong yields 0 instead.
     */
    public long getPrefValueInt(String prefName, long defaultVal) {

        Connection conn = null;
        PreparedStatement statement = null;
        ResultSet rs = null;
        long ret = defaultVal;
        try  {
            conn = databaseDynamics.openConnection(true);
            statement = conn.prepareStatement("SELECT * FROM " + TABLE_TYPE.tableName + " WHERE pref_name = ? ; ");
            statement.setString(1, String.valueOf(prefName));
            rs = statement.executeQuery();
            // Only the first matching row is read, which relies on setPrefValue keeping names
            // unique.
            if (rs.next ()) {
                ret = rs.getLong("pref_value_int");
            }
        } catch(Exception e) {
            FindwordsErrorManager.logHandledException("DB_PREFS_GET_INT_EXCEPT", e);
        } finally  {
            if (rs != null) {try {rs.close();} catch (Exception e) {}}
            if (statement != null) {try {statement.close();} catch (Exception e) {}}
            try {databaseDynamics.closeConnection(conn);} catch (Exception e) {}
        }
        return ret;

    }

    /**
     * Mirrors getPrefValueInt but reads the text column. A value stored from a null text comes
     * back as the string "null" rather than the default.
     */
    public String getPrefValueText(String prefName, String defaultVal) {

        Connection conn = null;
        PreparedStatement statement = null;
        ResultSet rs = null;
        String ret = defaultVal;
        try {
            conn = databaseDynamics.openConnection(true);
            statement = conn.prepareStatement("SELECT * FROM " + TABLE_TYPE.tableName + " WHERE pref_name = ? ; ");
            statement.setString(1, String.valueOf(prefName));
            rs = statement.executeQuery();
            if (rs.next()) {
                ret = rs.getString("pref_value_text");
            }
        } catch(Exception e) {
            FindwordsErrorManager.logHandledException("DB_PREFS_GET_TEXT_EXCEPT", e);
        } finally  {
            if (rs != null) {try {rs.close();} catch (Exception e) {}}
            if (statement != null) {try {statement.close();} catch (Exception e) {}}
            try {databaseDynamics.closeConnection(conn);} catch (Exception e) {}
        }
        return ret;

    }

}
