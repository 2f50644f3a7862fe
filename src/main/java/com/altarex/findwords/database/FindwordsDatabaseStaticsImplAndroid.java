/*
 * Uses the same connection logic as the dynamics implementation, but points it at the
 * findwordsstatics database and reuses that class's URL builder. The one difference is that a
 * leftover lastConnection is logged as a leak without recording which caller opened it.
 */
package com.altarex.findwords.database;

import android.database.sqlite.SQLiteDatabase;
import com.badlogic.gdx.Gdx;
import com.altarex.findwords.FindwordsAndroidActivity;
import com.altarex.findwords.manager.FindwordsErrorManager;
import com.altarex.findwords.model.database.FindwordsDatabaseStatics;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

public class FindwordsDatabaseStaticsImplAndroid extends FindwordsDatabaseStatics {

    private final FindwordsAndroidActivity baseActivity;
    private String databaseAbsolutePathWithProtocol;

    public FindwordsDatabaseStaticsImplAndroid(FindwordsAndroidActivity baseActivity) {
        super(baseActivity.findwordsGame);
        this.baseActivity = baseActivity;
    }

    @Override
    public Connection openConnection(boolean autoCommit) {

        Connection dbConn = null;

        // The leak is only logged; a new connection is still opened and replaces lastConnection.
        if (lastConnection != null) {
            FindwordsErrorManager.logHandledException("OPEN_CONN_STATIC_DB_LEAK");
        }

        try {
            // The URL is built and cached on the first open only.
            if(databaseAbsolutePathWithProtocol == null) {
                databaseAbsolutePathWithProtocol = FindwordsDatabaseDynamicsImplAndroid.makeFullPathWithProtocol(baseActivity, "findwordsstatics");
                Gdx.app.log(getClass().getName(), "DB URL initialized: " + databaseAbsolutePathWithProtocol);
            }

            // Cleared first so that a failed open leaves lastConnection null.
            lastConnection = null;
            Class.forName("org.sqldroid.SQLDroidDriver");

            Properties props = new Properties();
            props.put("AdditionalDatabaseFlags", SQLiteDatabase.CREATE_IF_NECESSARY);

            // Needs the driver class loaded just above and the create-if-necessary flag, so a
            // missing file is created.
            lastConnection = DriverManager.getConnection(databaseAbsolutePathWithProtocol, props);

            // An auto-commit failure is only logged; the connection is still returned.
            try {
                lastConnection.setAutoCommit(autoCommit);
            }
            catch (Exception ex) {
                Gdx.app.log(getClass().getName(), "createDatabaseAndTables: auto commit except: ", ex);
            }

            dbConn = lastConnection;

        } catch (Exception ex) {
            // Any failure is logged and null is returned, so callers must check the result.
            FindwordsErrorManager.logHandledException("DB_GET_CONN_EXCEPTION", ex);
        }

        return dbConn;
    }
}
