/*
 * Stores which in-app purchase items the player owns, one row per item holding the item's enum
 * name in a dynamic database table. createTable builds the table on a connection the caller
 * supplies. Every other method opens its own connection from the dynamics database and closes it
 * in a finally block. setOwnedIaps replaces the whole table, and getOwnedIaps reads it back into
 * enum values. isFeaturePurchased and isItemPurchased reload that list on every call, and a debug
 * config flag can force the ad-removal case to true. Failures are logged through the error manager
 * and never rethrown to the caller.
 */
package com.altarex.findwords.model.database.dao;

import com.altarex.findwords.FindwordsGame;
import com.altarex.findwords.manager.FindwordsErrorManager;
import com.altarex.findwords.model.database.FindwordsDatabaseDynamics;
import com.altarex.findwords.model.type.FindwordsDatabaseTableType;
import com.altarex.findwords.model.type.FindwordsIapPurchasableItemType;
import com.altarex.findwords.model.type.FindwordsIapUnlockableFeatureType;
import com.altarex.findwords.util.FindwordsConfigDebug;
import com.altarex.findwords.util.ValuePairs;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FindwordsDynamicOwnedIAPsDAO {

    private final FindwordsGame findwordsGame;
    /**
     * Source of the connections for every read and write except createTable.
     */
    private final FindwordsDatabaseDynamics databaseDynamics;

    /*****************************/
    /** general management **********************************************************/
    /*****************************/

    public FindwordsDynamicOwnedIAPsDAO (final FindwordsGame baseActivityParam, final FindwordsDatabaseDynamics databaseDynamicsParam) {
        this.findwordsGame = baseActivityParam;
        this.databaseDynamics = databaseDynamicsParam;
    }

    /**
     * Runs on the caller's connection and leaves it open. iap_sku has no unique constraint, so one
     * row per item depends on setOwnedIaps clearing the table before it inserts.
     */
    public void createTable(final Connection conn) throws Exception {

        String createTable = "CREATE TABLE " + FindwordsDatabaseTableType.DYN_OWNED_IAPS.tableName + " ( _id INTEGER PRIMARY KEY, iap_sku TEXT )";
        final Statement statement = conn.createStatement();
        statement.execute (createTable);
        statement.close();

    }

    /*****************************/
    /** get data ************************************************************************/
    /*****************************/

    public List<FindwordsIapPurchasableItemType> getOwnedIaps() {

        Connection conn = null;
        Statement statement = null;
        ResultSet rs = null;
        final List<FindwordsIapPurchasableItemType> ownedIapsList = new ArrayList<FindwordsIapPurchasableItemType>();
        try  {
            conn = databaseDynamics.openConnection(true);
            statement = conn.createStatement();
            rs = statement.executeQuery("SELECT * FROM " + FindwordsDatabaseTableType.DYN_OWNED_IAPS.tableName + " ; ");
            while(rs.next()) {
                // Rows that readFromRs cannot turn into an item come back as null and are logged
                // and skipped, so the returned list never holds null.
                final FindwordsIapPurchasableItemType iapElem = readFromRs(rs);
                if (iapElem != null) {
                    ownedIapsList.add (iapElem);
                } else {
                    FindwordsErrorManager.logHandledException("DB_OWNED_IAPS_NULL_ELEM");
                }
            }
        } catch(SQLException e) {
            // Only SQLException is caught here, so a runtime exception still propagates, after the
            // finally block has released the resources.
            FindwordsErrorManager.logHandledException("DB_OWNED_IAPS_EXCEPT", e);
        } finally {
            // Each close has its own try so that one failing close cannot stop the later ones;
            // they run in reverse order of opening.
            if (rs != null) {try {rs.close();} catch (Exception e) {}}
            if (statement != null) {try {statement.close();} catch (Exception e) {}}
            try {databaseDynamics.closeConnection(conn);} catch (Exception e) {}
        }
        // On a read error this holds whatever rows were collected before the failure, often none.
        return ownedIapsList;

    }

    /**
     * Turns the stored text back into an item through fromName, the inverse of the name() written
     * by setOwnedIaps.
     */
    private FindwordsIapPurchasableItemType readFromRs(final ResultSet rs) throws SQLException {

        final String iap_sku_name = rs.getString("iap_sku");
        return FindwordsIapPurchasableItemType.fromName(iap_sku_name);

    }

    /**
     * Replace semantics: the table ends up matching the given list rather than being merged with
     * it. An empty list leaves the table empty, like resetOwnedIaps. Duplicates in the list become
     * duplicate rows.
     */
    public void setOwnedIaps(final List<FindwordsIapPurchasableItemType> purchasedItems) {

        Connection conn = null;
        Statement statement = null;
        try  {
            conn = databaseDynamics.openConnection(true);
            statement = conn.createStatement();

            //delete all existing rows
            statement.executeUpdate("DELETE FROM " + FindwordsDatabaseTableType.DYN_OWNED_IAPS.tableName + " ; ");

            //create again the items one by one
            ValuePairs values = null;
            for (FindwordsIapPurchasableItemType ownedItem : purchasedItems) {
                // Null entries are skipped, so they never reach the table as rows.
                if (ownedItem != null) {
                    values = new ValuePairs();
                    // The enum name is what readFromRs later hands to fromName, so the two must
                    // stay in step.
                    values.put("iap_sku", ownedItem.name());
                    statement.executeUpdate("INSERT INTO " + FindwordsDatabaseTableType.DYN_OWNED_IAPS.tableName + " (" + values.getColumns() + ") VALUES (" + values.getValues() + ") ");
                }
            }

        } catch(Exception e) {
            FindwordsErrorManager.logHandledException("DB_ERR_SET_OWNED_IAPS", e);
        } finally {
            if (statement != null) {try {statement.close();} catch (Exception e) {}}
            try {databaseDynamics.closeConnection(conn);} catch (Exception e) {}
        }

    }

    /**
     * Clears every row without inserting anything. getOwnedIaps then returns an empty list.
     */
    public void resetOwnedIaps() {

        Connection conn = null;
        Statement statement = null;
        try {
            conn = databaseDynamics.openConnection(true);
            statement = conn.createStatement();
            statement.executeUpdate("DELETE FROM " + FindwordsDatabaseTableType.DYN_OWNED_IAPS.tableName + " ; ");
        } catch (Exception e) {
            FindwordsErrorManager.logHandledException("DYN_RESET_OWNED_IAPS_EXCEPT", e);
        } finally {
            if (statement != null) {try {statement.close();} catch (Exception e) {}}
            try {databaseDynamics.closeConnection(conn);} catch (Exception e) {}
        }

    }

    /**
     * A feature counts as purchased when any owned item reports it through containsFeature, so one
     * bundle item can unlock several features. A null feature returns false without touching the
     * database.
     */
    public boolean isFeaturePurchased(final FindwordsIapUnlockableFeatureType searchedFeatureType) {

        boolean purchased = false;

        if (searchedFeatureType != null) {
            final List<FindwordsIapPurchasableItemType> ownedIaps = getOwnedIaps();
            for (FindwordsIapPurchasableItemType ownedIapType : ownedIaps) {
                if (ownedIapType.containsFeature(searchedFeatureType)) {
                    purchased = true;
                    break;
                }
            }

            //force ads removed feature if necessary
            if (searchedFeatureType == FindwordsIapUnlockableFeatureType.REMOVE_ADS && FindwordsConfigDebug.is_FORCE_REMOVE_ADS()) {
                // This runs after the scan, so it forces true even when nothing is owned or the
                // read failed.
                purchased = true;
            }
        }

        return purchased;

    }

    public boolean isItemPurchased(final FindwordsIapPurchasableItemType searchedItemType) {

        // Starts true so that the forced ad-removal case returns without reading the database.
        boolean purchased = true;
        if ( ! (searchedItemType == FindwordsIapPurchasableItemType.word_remove_ads_v1 && FindwordsConfigDebug.is_FORCE_REMOVE_ADS()) ) {
            final List<FindwordsIapPurchasableItemType> ownedIaps = getOwnedIaps();
            purchased = false;
            for (FindwordsIapPurchasableItemType ownedIapType : ownedIaps) {
                // Items are compared by identity. Since the loaded list has no nulls, a null
                // argument ends as false.
                if (ownedIapType == searchedItemType) {
                    purchased = true;
                    break;
                }
            }
        }

        return purchased;

    }

}
