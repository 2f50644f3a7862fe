/*
 * Opens JDBC connections through the SQLDroid driver to the SQLite database named findwordsdyn, in
 * the file that the runtime manager gives for that name. The JDBC URL is built once, on the first
 * open, by makeFullPathWithProtocol, which the statics implementation also reuses, and is then
 * cached in a field. Each open overwrites the inherited lastConnection and returns it, or returns
 * null on any failure. If lastConnection is still set on entry, that is logged as a leak together
 * with the caller recorded at the previous open.
 */
package com.altarex.findwords.database;

import android.database.sqlite.SQLiteDatabase;
import com.badlogic.gdx.Gdx;
import com.altarex.findwords.FindwordsAndroidActivity;
import com.altarex.findwords.manager.FindwordsErrorManager;
import com.altarex.findwords.model.database.FindwordsDatabaseDynamics;
import com.altarex.findwords.util.FindwordsUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

public class FindwordsDatabaseDynamicsImplAndroid extends FindwordsDatabaseDynamics {

    private final FindwordsAndroidActivity baseActivity;
    private String databaseAbsolutePathWithProtocol;
    private String lastChainString;

    public FindwordsDatabaseDynamicsImplAndroid(FindwordsAndroidActivity baseActivity) {
        super(baseActivity.findwordsGame);
        this.baseActivity = baseActivity;
    }  

    //ON ANDROID, THE DATABASE AND BINARY FILES ARE STORED ON A SPECIFIC PLACE,
    //AND WE NEED TO STORE AND ABSOLUTE PATH THERE
    public static String makeFullPathWithProtocol(FindwordsAndroidActivity baseActivity, String dbName) {

        File databaseFile = baseActivity.findwordsGame.runtimeManager.getDatabaseFile(dbName);
        
        try {
            // Parent directories are created so that SQLite can create the file; a failure,
            // including a null parent, is only logged and the path is still returned.
            databaseFile.getParentFile().mkdirs();
        }
        catch (Exception ex) {
            baseActivity.log(FindwordsDatabaseDynamicsImplAndroid.class.getName(), "Except creating parent dirs for DB: ", ex);
        }        

        // Example: a file at /x/findwordsdyn yields the URL jdbc:sqldroid:/x/findwordsdyn, which
        // DriverManager routes to the SQLDroid driver.
        String protocol = "jdbc:sqldroid:";
        String fileAbsPath = databaseFile.getAbsolutePath();
        return protocol + fileAbsPath;
    }

    @Override
    public Connection openConnection(boolean autoCommit) {

        Connection dbConn = null;

        // The open is not refused: the leak is logged with the caller saved by the previous open,
        // and then lastChainString is overwritten with the current caller.
        if (lastConnection != null) {
            FindwordsErrorManager.logHandledException("OPEN_CONN_DYN_DB_LEAK", "Last Chain: " + lastChainString);
        }
        lastChainString = FindwordsUtil.getCallerMethodName();

        try {
            // Built lazily, so the path lookup and directory creation run once per instance.
            if(databaseAbsolutePathWithProtocol == null) {
                databaseAbsolutePathWithProtocol = makeFullPathWithProtocol(baseActivity, "findwordsdyn");
                Gdx.app.log(getClass().getName(), "DB URL initialized: " + databaseAbsolutePathWithProtocol);
            }

            // Cleared first so that a failed open leaves lastConnection null instead of holding
            // the previous connection.
            lastConnection = null;
            // Loading the class registers the driver with DriverManager before the URL is looked
            // up.
            Class.forName("org.sqldroid.SQLDroidDriver");

            Properties props = new Properties();
            // Lets SQLite create the database file when it does not exist yet.
            props.put("AdditionalDatabaseFlags", SQLiteDatabase.CREATE_IF_NECESSARY);

            lastConnection = DriverManager.getConnection(databaseAbsolutePathWithProtocol, props);

            // A failure here is only logged; the connection is still returned in the driver's
            // default commit mode.
            try {
                lastConnection.setAutoCommit(autoCommit);
            }
            catch (Exception ex) {
                Gdx.app.log(getClass().getName(), "createDatabaseAndTables: auto commit except: ", ex);
            }

            dbConn = lastConnection;

        } catch (Exception ex) {
            // Any failure is logged and the method returns null, so callers must check the result.
            FindwordsErrorManager.logHandledException("DB_GET_CONN_EXCEPTION", ex);
        }

        return dbConn;
    }
}
