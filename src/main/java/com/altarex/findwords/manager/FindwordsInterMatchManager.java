/*
 * Moves the game between matches by loading a board's static data and saved progress, then either
 * rebuilding the in-progress match or starting a fresh one, and storing it as the game's current
 * match. Saving is split into a throttled header save and a word-list save; both skip finished
 * matches, and saveCurrentMatch runs the header save first, then the word save. Board-selection
 * paging takes the last page from the board count for the selected difficulty and language, and
 * persists the clamped page. Leaving a match or moving on to the next board sends control back to
 * the board-selection screen with a destination board set.
 */
package com.altarex.findwords.manager;

import com.altarex.findwords.FindwordsGame;
import com.altarex.findwords.model.entity.FindwordsBoardDynamicHeaderRawData;
import com.altarex.findwords.model.entity.FindwordsCurrentMatch;
import com.altarex.findwords.model.entity.FindwordsStaticBoardRawData;
import com.altarex.findwords.model.type.FindwordsDifficultyType;
import com.altarex.findwords.model.type.FindwordsGamesApiEventType;
import com.altarex.findwords.model.type.FindwordsLanguageType;
import com.altarex.findwords.model.type.FindwordsScreenType;

import java.util.Random;

public class FindwordsInterMatchManager {

    private final FindwordsGame findwordsGame;
    private final Random rand = new Random(System.currentTimeMillis());

    public FindwordsInterMatchManager(FindwordsGame findwordsGame) {
        this.findwordsGame = findwordsGame;
    }

    /**
     * A board whose saved header shows more than zero seconds played counts as in progress;
     * otherwise a new match is built that carries the header's best score. The board-resumed API
     * call goes out in both cases, before the branch. When the static data is missing, only a
     * toast and a log entry result, and currentMatch keeps its previous value.
     */
    public void startOrResumeMatch(boolean changeScreen, int boardNum, FindwordsDifficultyType diffType, FindwordsLanguageType boardLanguage) {
        FindwordsStaticBoardRawData puzzleRawData = findwordsGame.databaseManager.getBoardData(boardNum, diffType, boardLanguage);
        if (puzzleRawData == null) {
            findwordsGame.showToast("Error loading match");
            FindwordsErrorManager.logHandledException("START_OR_RESUME_NULL_PUZZLE_DATA");
        } else {
            findwordsGame.apiManager.doSendBoardResumed(puzzleRawData.boardNum, puzzleRawData.diffType);

            // Looked up with the static data's board number but with the difficulty and language
            // the caller passed in.
            FindwordsBoardDynamicHeaderRawData matchDynHeader = findwordsGame.databaseManager.getDynBoardHeaderBySeqNum(puzzleRawData.boardNum, diffType, boardLanguage);
            boolean hasExistingMatch = matchDynHeader.currentMatchSecondsPlayed > 0;

            if (hasExistingMatch) {
                findwordsGame.runtimeManager.sendEvent(FindwordsGamesApiEventType.RESUMED_MATCH);
                findwordsGame.currentMatch = this.resumeExistingMatch(matchDynHeader, boardLanguage, puzzleRawData);
                if (changeScreen) findwordsGame.setCurrentScreen(FindwordsScreenType.MATCH);
            } else {
                findwordsGame.currentMatch = this.createNewMatch(puzzleRawData, boardLanguage, diffType, matchDynHeader.bestScore);

                //NEW MATCH
                switch (diffType) {
                    case EASY:
                        findwordsGame.runtimeManager.sendEvent(FindwordsGamesApiEventType.STARTED_NEW_MATCH_EASY);
                        break;
                    case MEDIUM:
                        findwordsGame.runtimeManager.sendEvent(FindwordsGamesApiEventType.STARTED_NEW_MATCH_MEDIUM);
                        break;
                    case HARD:
                        findwordsGame.runtimeManager.sendEvent(FindwordsGamesApiEventType.STARTED_NEW_MATCH_HARD);
                        break;
                    // Any difficulty other than the three listed starts the match without sending
                    // a start event.
                    default:
                        break;
                }

                if (changeScreen) findwordsGame.setCurrentScreen(FindwordsScreenType.MATCH);
            }
        }
    }

    /**
     * Everything comes from the static board data plus the prior best score; the found-word list
     * is emptied so a fresh match begins with no words found.
     */
    private FindwordsCurrentMatch createNewMatch(FindwordsStaticBoardRawData boardRawData, final FindwordsLanguageType boardLanguage, FindwordsDifficultyType diffType, int previousBestScoreSeconds) {
        FindwordsCurrentMatch newMatch = new FindwordsCurrentMatch(boardRawData, previousBestScoreSeconds);
        newMatch.matchFoundWords.clear();
        return newMatch;
    }

    /**
     * Restores time, score and found count from the saved header and the words themselves from the
     * per-board word store. The end-of-match fields are reset so a resumed match is never
     * finished. Setting lastSaveTimestamp to now holds off the next non-forced header save for 8
     * seconds.
     */
    private FindwordsCurrentMatch resumeExistingMatch(FindwordsBoardDynamicHeaderRawData matchDynHeader, final FindwordsLanguageType boardLanguage, FindwordsStaticBoardRawData boardRawData) {
        FindwordsCurrentMatch matchToResume = new FindwordsCurrentMatch(boardRawData, matchDynHeader.bestScore);
        matchToResume.totalSecondsPlayed = matchDynHeader.currentMatchSecondsPlayed;
        matchToResume.totalScore = matchDynHeader.currentMatchScore;
        matchToResume.foundWordsCount = matchDynHeader.foundWordCount;
        matchToResume.finished = false;
        matchToResume.finishedTimeSeconds = 0;
        matchToResume.finishedScore = 0;
        matchToResume.isAnimatingMatchEnd = false;
        matchToResume.lastSaveTimestamp = System.currentTimeMillis();
        matchToResume.matchFoundWords = findwordsGame.databaseManager.getDynBoardWords(boardRawData.boardNum, boardRawData.diffType, boardLanguage);

        return matchToResume;
    }

    /**
     * Does nothing without a live, unfinished match; database failures are logged and not
     * rethrown.
     */
    public void saveCurrentMatchWordsOnly() {
        FindwordsCurrentMatch currentMatch = findwordsGame.currentMatch;
        if (currentMatch == null || currentMatch.finished) {
            return;
        }
        try {
            findwordsGame.databaseManager.saveMatchWordOnly();
        } catch (Exception e) {
            FindwordsErrorManager.logHandledException("SAVE_CURR_MATCH_EXCEPT", e);
        }
    }

    /**
     * Non-forced calls pass only when at least 8 seconds have passed since the last save and more
     * than 3 seconds have been played. Example: last save at 10000 ms and a call at 17000 ms gives
     * 18000 > 17000, so it returns early. The best score is also saved once the found count
     * reaches the selected difficulty's target.
     */
    public void saveCurrentMatchHeaderOnly(boolean forceSave) {
        long saveStartMs = 0L;
        // Unless forced, save at most once every 8 seconds
        if (findwordsGame.currentMatch != null && findwordsGame.currentMatch.lastSaveTimestamp + 8000 > System.currentTimeMillis() && !forceSave) {
            return;
        }
        FindwordsCurrentMatch currentMatch = findwordsGame.currentMatch;
        // Because && binds tighter than ||, a null match returns even when the save is forced.
        if (currentMatch == null || currentMatch.totalSecondsPlayed <= 3 && !forceSave) {
            return;
        }
        if (currentMatch.lastSaveTimestamp + 1000 > System.currentTimeMillis() && !forceSave) {
            return;
        }
        saveStartMs = System.currentTimeMillis();
        try {
            findwordsGame.databaseManager.saveMatchHeaderOnly();
            // The target comes from the game's selected difficulty, not from the match's board
            // data.
            if (findwordsGame.currentMatch.foundWordsCount >= findwordsGame.selectedDiffType.wordsToFind) {
                findwordsGame.databaseManager.saveBestScoreIfApplicable();
            }
        } catch (Exception e) {
            FindwordsErrorManager.logHandledException("SAVE_CURR_MATCH_EXCEPT", e);
            return;
        }
        // Updated only after a successful save; after a failure the 8-second window still counts
        // from the last save that worked.
        currentMatch.lastSaveTimestamp = System.currentTimeMillis();
        long saveDurationMs = System.currentTimeMillis() - saveStartMs;
    }

    public int getCountOfBoardsOfTheme(FindwordsDifficultyType diffType, final FindwordsLanguageType langType) {
        return findwordsGame.databaseManager.getBoardCount(diffType, langType);
    }

    /**
     * The page is kept between 0 and the last page, which depends on the board count refreshed
     * below, before it is stored.
     */
    public void changeCurrentBoardPageNumber(boolean isNext) {
        int deltaPage = -1;
        if (isNext) deltaPage = 1;
        findwordsGame.selectedBoardPageNumber += deltaPage;
        if (findwordsGame.selectedBoardPageNumber < 0) findwordsGame.selectedBoardPageNumber = 0;

        this.updateBoardCountVars();
        // Example: with 27 boards the last page is 2, so pressing next while on page 2 leaves the
        // page at 2.
        if (findwordsGame.selectedBoardPageNumber > findwordsGame.selectedModeMaxPageNumber)
            findwordsGame.selectedBoardPageNumber = findwordsGame.selectedModeMaxPageNumber;

        findwordsGame.prefsManager.setSelectionPageNumber(findwordsGame.selectedDiffType, findwordsGame.selectedLangType, findwordsGame.selectedBoardPageNumber);
    }

    public void updateBoardCountVars() {
        final int boardsPerPage = 13;

        findwordsGame.selectedModeCountOfBoards = this.getCountOfBoardsOfTheme(findwordsGame.selectedDiffType, findwordsGame.selectedLangType);
        // Integer division with 13 boards per page: 26 boards give (25)/13 = 1, so pages 0 and 1;
        // 27 boards give 2; 0 boards give -1/13 = 0 because Java truncates toward zero.
        findwordsGame.selectedModeMaxPageNumber = (findwordsGame.selectedModeCountOfBoards - 1) / boardsPerPage;
    }

    /**
     * Looks for the board numbered one higher with the same difficulty and language. Both branches
     * go to board selection. If that board exists, it becomes the destination and
     * pendingStarNextMatch is raised. If not, recentlyFinishedBoardNums is cleared to -1 and the
     * current board stays the destination.
     */
    public void startMatchOnNextBoard() {
        int nextBoardSeqNum = findwordsGame.currentMatch.boardRawData.boardNum + 1;
        FindwordsDifficultyType boardDiffType = findwordsGame.currentMatch.boardRawData.diffType;
        FindwordsLanguageType boardLangType = findwordsGame.currentMatch.boardRawData.langType;
        FindwordsStaticBoardRawData nextBoardRawData = findwordsGame.databaseManager.getBoardData(nextBoardSeqNum, boardDiffType, boardLangType);
        if (nextBoardRawData == null) {
            findwordsGame.recentlyFinishedBoardNums = -1;
            findwordsGame.guyBoardNumDestination = findwordsGame.currentMatch.boardRawData.boardNum;
            findwordsGame.setCurrentScreen(FindwordsScreenType.SELECT_BOARD);
        } else {
            findwordsGame.guyBoardNumDestination = nextBoardSeqNum;
            findwordsGame.pendingStarNextMatch = true;
            findwordsGame.setCurrentScreen(FindwordsScreenType.SELECT_BOARD);
        }
    }

    /**
     * Saves first, while the match is still current, then points board selection at this board;
     * the method reads currentMatch directly, so it needs one to exist.
     */
    public void exitCurrentMatch() {
        saveCurrentMatch();
        findwordsGame.guyBoardNumDestination = findwordsGame.currentMatch.boardRawData.boardNum;
        findwordsGame.setCurrentScreen(FindwordsScreenType.SELECT_BOARD);
    }

    /**
     * Uses the same finished and 3-second gates as the header save, then forces the header save so
     * the 8-second throttle can't skip it, and writes the words afterwards.
     */
    public void saveCurrentMatch() {
        FindwordsCurrentMatch currentMatch = findwordsGame.currentMatch;
        if (currentMatch == null || currentMatch.finished || currentMatch.totalSecondsPlayed <= 3) {
            return;
        }
        findwordsGame.interMatchManager.saveCurrentMatchHeaderOnly(true);
        findwordsGame.interMatchManager.saveCurrentMatchWordsOnly();
    }

}
