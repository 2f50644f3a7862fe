/*
 * Keeps two databases: a statics one that answers board lookups and a dynamic one that holds board
 * progress, found words, preferences and owned in-app purchases.
 * openDatabasesAndInitializeIfNeeded prepares both, in order: it optionally deletes the dynamic
 * database, copies the bundled statics file into the runtime database path (or rebuilds it from
 * CSV), then creates or upgrades the dynamic database and marks the manager initialized. The match
 * methods read findwordsGame.currentMatch and store its header, its latest found word or its best
 * score, or clear its stored state. The owned purchase list is compared with the stored one and,
 * only when it differs, is saved and a purchase-updated callback is posted to the main thread.
 */
package com.altarex.findwords.manager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.altarex.findwords.FindwordsGame;
import com.altarex.findwords.model.database.FindwordsDatabaseDynamics;
import com.altarex.findwords.model.database.FindwordsDatabaseStatics;
import com.altarex.findwords.model.entity.FindwordsBoardDynamicHeaderRawData;
import com.altarex.findwords.model.entity.FindwordsBoardDynamicWordRawData;
import com.altarex.findwords.model.entity.FindwordsCurrentMatch;
import com.altarex.findwords.model.entity.FindwordsStaticBoardRawData;
import com.altarex.findwords.model.type.FindwordsDifficultyType;
import com.altarex.findwords.model.type.FindwordsIapPurchasableItemType;
import com.altarex.findwords.model.type.FindwordsIapUnlockableFeatureType;
import com.altarex.findwords.model.type.FindwordsLanguageType;
import com.altarex.findwords.util.FindwordsConfigDebug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class FindwordsDatabaseManager {

    /**
     * Becomes true only at the end of openDatabasesAndInitializeIfNeeded, and only if no call in
     * that method throws out of it.
     */
    private boolean isInitialized = false;

    private final FindwordsGame findwordsGame;
    private final FindwordsDatabaseStatics databaseStatics;
    private final FindwordsDatabaseDynamics databaseDyn;

    /**
     * Both database wrappers come from findwordsGame.runtimeManager, so that field must already be
     * set on the game when this runs.
     */
    public FindwordsDatabaseManager(FindwordsGame findwordsGame) {

        this.findwordsGame = findwordsGame;
        this.databaseStatics = findwordsGame.runtimeManager.buildDatabaseStatics();
        this.databaseDyn = findwordsGame.runtimeManager.buildDatabaseDyn();

    }

    /**
     * The answer comes from the purchases stored in the dynamic database, not from a store query,
     * unless the debug switch forces it to true.
     */
    public boolean readIsAdsRemovedFromDatabase() { //always verify owned items from db (to checked remove ads)
        if (FindwordsConfigDebug.is_FORCE_REMOVE_ADS()) {
            return true;
        }
        return databaseDyn.iapsDAO.isFeaturePurchased(FindwordsIapUnlockableFeatureType.REMOVE_ADS);
    }

    /**
     * Expects the complete owned list. An empty list is not a reset: with two stored items and an
     * empty list the sizes differ, so the empty list is saved and the callback posted.
     */
    public void processOwnedItems(final List<FindwordsIapPurchasableItemType> allPurchasedItems) {
        if (allPurchasedItems == null) { //special case: null list resets the owned items
            databaseDyn.iapsDAO.resetOwnedIaps();
        } else {
            final boolean ownedItemsHasChanged = hasOwnedItemsChanged(allPurchasedItems);
            if (ownedItemsHasChanged) {
                databaseDyn.iapsDAO.setOwnedIaps(allPurchasedItems);
                // The callback is posted, not called directly, so onIapPurchaseUpdated runs on the
                // main thread even when purchases are reported from another thread.
                findwordsGame.runtimeManager.postRunnableOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        findwordsGame.onIapPurchaseUpdated();
                    }
                });
            }
        }
    }

    /**
     * Order does not matter: the sizes are compared first, then each stored item must appear
     * somewhere in the new list. For example, stored [A, B] against new [B, A] has equal sizes and
     * both items found, so it returns false. == is enough because the items are enum-typed values.
     */
    private boolean hasOwnedItemsChanged(List<FindwordsIapPurchasableItemType> newUpdatedOwnedSkusList) {
        boolean different = true;
        final List<FindwordsIapPurchasableItemType> previouslySavedOwnedItems = getOwnedIaps();
        if (previouslySavedOwnedItems.size() != newUpdatedOwnedSkusList.size()) {
            different = true;
        } else {
            different = false;  //set to false now, but if any previously saved item is not found on new list, set to true
            //check all previously owned items, verifying if any line does not matches the new list received
            for (FindwordsIapPurchasableItemType previouslySavedOwnedItem : previouslySavedOwnedItems) {
                boolean hasLine = false;
                for (FindwordsIapPurchasableItemType eachLineSku : newUpdatedOwnedSkusList) {
                    if (previouslySavedOwnedItem == eachLineSku) {
                        hasLine = true;
                    }
                }
                if (!hasLine) {
                    different = true;
                    break;
                }
            }
        }
        return different;
    }

    public List<FindwordsIapPurchasableItemType> getOwnedIaps() {
        return databaseDyn.iapsDAO.getOwnedIaps();
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    /**
     * Returns -1 whenever the version query throws, for example when the version table cannot be
     * read.
     */
    public int getStaticDbVersion() {
        int result = -1;
        try {
            result = databaseStatics.dbVersionDAO.getCurrentVersion();
        } catch (Exception ignore) {}
        return result;
    }

    /**
     * openDatabasesAndInitializeIfNeeded treats a result below zero as a dynamic database that
     * does not exist yet.
     */
    public int getDynamicDbVersion() {
        int result = -1;
        try {
            result = databaseDyn.dbVersionDAO.getCurrentVersion();
        } catch (Exception ignore) {}
        return result;
    }

    public void openDatabasesAndInitializeIfNeeded() {

        //if activated by debug config, delete dynamics database here to force its recreation
        if (FindwordsConfigDebug.is_DELETE_DATABASE_DYNAMIC()) {
            Gdx.app.log(getClass().getName(), "openDatabasesAndInitializeIfNeeded: DELETING DYNAMIC DB");
            // This runs before the dynamic version check below, so that check sees the database
            // state after deletion.
            findwordsGame.runtimeManager.deleteDatabase("findwordsdyn");
        }

        //make sure the folder of the statics database exists
        final FileHandle srcStaticAssetFile = Gdx.files.internal("configs/findwordsstatics.db");
        // The destination is rewritten from the bundled asset on every call, because
        // FileOutputStream truncates an existing file.
        final File destStaticsBkpFile = findwordsGame.runtimeManager.getDatabaseFile("findwordsstatics");
        try {
            // A failure here is ignored. If the folder is still missing, the copy below fails and
            // the CSV rebuild takes over.
            destStaticsBkpFile.getParentFile().mkdirs();
        } catch (Exception e) {
        }

        boolean copyFileSuccess = false;
        //try copying the source file to the database path
        try (InputStream in = srcStaticAssetFile.read(); OutputStream out = new FileOutputStream(destStaticsBkpFile)) {
            byte[] buf = new byte[1024];
            int len;
            // Copies in chunks of up to 1024 bytes until read returns -1 at the end of the asset.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            // Set only after the whole asset has been written without an exception.
            copyFileSuccess = true;
        } catch (Exception e) {
            Gdx.app.log(getClass().getName(), "openDatabasesAndInitializeIfNeeded: Failed to copy Statics DB ", e);
        }

        //if could not copy, rebuild the statics database from the CSV files
        if (!copyFileSuccess || FindwordsConfigDebug.is_DEBUG_REPLACE_STATIC_DATABASE_FROM_CSV()) {
            Gdx.app.log(getClass().getName(), "openDatabasesAndInitializeIfNeeded: CREATING DATABASE FROM CSVs!!!!!!!!!");
            databaseStatics.createDatabaseAndTablesFromCSV();
        }

        final int currentDynamicDbVersion = getDynamicDbVersion();
        // For example, -1 leads to full creation, 0 leads to an upgrade from 0 to 1, and 1 or
        // higher leaves the database as it is.
        final int expectedDynamicDbVersion = 1;
        FindwordsErrorManager.logDebugMessage("CurrDyn[" + currentDynamicDbVersion + "]  ExpDyn[" + expectedDynamicDbVersion + "]");
        if (currentDynamicDbVersion < 0) {
            databaseDyn.createDatabaseAndTables();
        } else if (currentDynamicDbVersion < expectedDynamicDbVersion) {
            databaseDyn.upgradeFromToVersions(currentDynamicDbVersion, expectedDynamicDbVersion);
        }

        isInitialized = true;

    }

    public void saveMatchHeaderOnly() {
        // The header contents are built entirely by the current match.
        final FindwordsBoardDynamicHeaderRawData rawData = findwordsGame.currentMatch.buildDynRawDataHeader();
        databaseDyn.boardHeaderDAO.saveBoardHeader(rawData);
    }

    /**
     * Stores only the most recently found word, the last element of matchFoundWords, so that list
     * must not be empty. The language comes from the game's selected language, not from
     * boardRawData.
     */
    public void saveMatchWordOnly() {
        final int boardNum  = findwordsGame.currentMatch.boardRawData.boardNum;
        final FindwordsDifficultyType diffType = findwordsGame.currentMatch.boardRawData.diffType;
        final FindwordsLanguageType langType = findwordsGame.selectedLangType;
        final String letterPos = findwordsGame.currentMatch.matchFoundWords.get(findwordsGame.currentMatch.matchFoundWords.size() - 1).getLettersPosString();
        final String wordString = findwordsGame.currentMatch.matchFoundWords.get(findwordsGame.currentMatch.matchFoundWords.size() - 1).wordString;
        final int hashCode = findwordsGame.currentMatch.matchFoundWords.get(findwordsGame.currentMatch.matchFoundWords.size() - 1).hashCode;
        final FindwordsBoardDynamicWordRawData rawData = new FindwordsBoardDynamicWordRawData(boardNum, diffType, langType, letterPos, wordString, hashCode);
        databaseDyn.boardWordDAO.saveBoardWord(rawData);
    }

    public FindwordsBoardDynamicHeaderRawData getDynBoardHeaderBySeqNum(final int boardSeqNum, final FindwordsDifficultyType diffType, final FindwordsLanguageType langType) {
        return databaseDyn.boardHeaderDAO.getBoardDynHeaderDataBySeqNum(boardSeqNum, diffType, langType);
    }

    public void setPrefsString(final String prefName, final String value) {
        // A text preference is stored with 0 as its numeric part. setPrefsInt stores an empty text
        // part, so both kinds share the same setPrefValue call.
        databaseDyn.prefsDAO.setPrefValue(prefName, 0L, value);
    }

    public void setPrefsInt(final String prefName, final long value) {
        databaseDyn.prefsDAO.setPrefValue(prefName, value, "");
    }

    public String getPrefsString(final String prefName, final String defaultVal) {
        return databaseDyn.prefsDAO.getPrefValueText(prefName, defaultVal);
    }

    public long getPrefsInt(final String prefName, final long defaultVal) {
        return databaseDyn.prefsDAO.getPrefValueInt(prefName, defaultVal);
    }

    public FindwordsStaticBoardRawData getBoardData(final int boardSeqNum, final FindwordsDifficultyType diffType, final FindwordsLanguageType langType) {
        return databaseStatics.staticBoardDAO.getBoardData(boardSeqNum, diffType, langType);
    }

    public int getBoardCount(final FindwordsDifficultyType diffType, final FindwordsLanguageType langType) {
        return databaseStatics.staticBoardDAO.getBoardCount(diffType, langType);
    }

    /**
     * Writes only when the score is strictly higher. With a stored best of 120, a score of 120
     * writes nothing and a score of 121 is saved. A stored header must exist for the current
     * board, because its bestScore is read without a null check.
     */
    public void saveBestScoreIfApplicable() {
        final FindwordsCurrentMatch currentMatch = findwordsGame.currentMatch;
        final int currentMatchPoints = currentMatch.totalScore;
        final FindwordsBoardDynamicHeaderRawData boardExistingHeaderData = databaseDyn.boardHeaderDAO.getBoardDynHeaderDataBySeqNum(currentMatch.boardRawData.boardNum, currentMatch.boardRawData.diffType, currentMatch.boardRawData.langType);
		final int bestScore = boardExistingHeaderData.bestScore;
		if (currentMatchPoints > bestScore) {
            databaseDyn.boardHeaderDAO.saveFinishedMatchDataTime(currentMatch.boardRawData.boardNum, currentMatch.boardRawData.diffType, currentMatch.boardRawData.langType, currentMatchPoints);
		}
    }

    public void finishDatabaseInfo() {
        final FindwordsCurrentMatch currentMatch = findwordsGame.currentMatch;
        // The board is identified by number, difficulty and language taken from the current
        // match's board data.
        databaseDyn.boardHeaderDAO.clearCurrentMatchInfo(currentMatch.boardRawData.boardNum, currentMatch.boardRawData.diffType, currentMatch.boardRawData.langType);
    }

    public List<FindwordsBoardDynamicWordRawData> getDynBoardWords(int boardNum, FindwordsDifficultyType diffType, FindwordsLanguageType langType) {
        return databaseDyn.boardWordDAO.getBoardDynWordData(boardNum, diffType, langType);
    }

    public void deleteWordsOfCompletedMatch() {
        final FindwordsCurrentMatch currentMatch = findwordsGame.currentMatch;
        // Removes the stored found-word rows of the current board, using the same number,
        // difficulty and language key as the header methods.
        databaseDyn.boardWordDAO.deleteWordsOfCompletedMatch(currentMatch.boardRawData.boardNum, currentMatch.boardRawData.diffType, currentMatch.boardRawData.langType);
    }

    public int getCountOfThreeStarsOnDiff(final FindwordsDifficultyType diffType, final FindwordsLanguageType langType) {
        return databaseDyn.boardHeaderDAO.getCountOfThreeStars(diffType, langType);
    }

    public int getNumberOfGreatestUnlockedBoardOnDiff(final FindwordsDifficultyType diffType, final FindwordsLanguageType langType) {
        return databaseDyn.boardHeaderDAO.getNumberOfGreatestUnlockedBoard(diffType, langType);
    }

}
