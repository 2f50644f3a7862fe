/*
 * Runs play inside one match: touch points are mapped to grid letters, the selected word grows as
 * letters are dragged over, and a finished selection is checked against words already found and
 * against the dictionary lookup, with new words scored by length. checkIfMatchEnded compares the
 * found count with the difficulty target and runs the victory path, which fixes the final time,
 * score and stars, saves the best score and starts the end animation. Selection sprites take their
 * size and offset from public fields set elsewhere, and all match state lives in the game's
 * current match.
 */
package com.altarex.findwords.manager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector3;
import com.altarex.findwords.FindwordsGame;
import com.altarex.findwords.model.entity.FindwordsBoardDynamicWordRawData;
import com.altarex.findwords.model.entity.FindwordsCurrentMatch;
import com.altarex.findwords.model.type.FindwordsDifficultyType;
import com.altarex.findwords.model.type.FindwordsGamesApiEventType;
import com.altarex.findwords.screen.FindwordsScreenMatch;
import com.altarex.findwords.screen.match.FindwordsMatchGridLetter;
import com.altarex.findwords.screen.match.FindwordsMatchSelectedWord;
import com.altarex.findwords.util.FindwordsConfigDebug;
import com.altarex.findwords.util.FindwordsUtil;

import java.util.Locale;

public class FindwordsIntraMatchManager {

    /**
     * Size of each selection sprite and, in the next two fields, its offset from a letter's
     * position; they start at zero until other code sets them.
     */
    public float selectionBallSize = 0.0f;
    public float selectionXPos = 0.0f;
    public float selectionYPos = 0.0f;
    private final FindwordsGame findwordsGame;
    /**
     * Packed RGBA value that tints every selection sprite.
     */
    private final Color selectionColor = new Color(0x3A8DA5FF);

    public FindwordsIntraMatchManager(FindwordsGame findwordsGame) {
        this.findwordsGame = findwordsGame;
    }

    /**
     * The star checks run in order, so a score that meets both thresholds ends with 3. Example:
     * with thresholds of 40 and 60, a score of 45 gives 2 stars and a score of 70 gives 3.
     */
    public void finishCurrentMatchVictory() {
        FindwordsCurrentMatch currentMatch = findwordsGame.currentMatch;
        FindwordsDifficultyType diffType = currentMatch.boardRawData.diffType;
        findwordsGame.matchEndedAnimationPendingBoardSeqNum = findwordsGame.currentMatch.boardRawData.boardNum;

        if (FindwordsConfigDebug.is_DEBUG_CHEAT_MODE_ACTIVE()) {
            currentMatch.totalScore = 9999;
        }

        currentMatch.finished = true;
        currentMatch.finishedTimeSeconds = currentMatch.totalSecondsPlayed;
        currentMatch.finishedScore = currentMatch.totalScore;

        //DEFINE STARS
        currentMatch.finishedStars = 1;

        if (currentMatch.finishedScore >= diffType.twoStarsScore) {
            currentMatch.finishedStars = 2;
        }
        if (currentMatch.finishedScore >= diffType.threeStarsScore) {
            currentMatch.finishedStars = 3;
        }


        // Read before saveBestScoreIfApplicable runs, so it reflects the best score the match
        // started with; the board-finished API call is sent only when the board had no earlier
        // best above zero.
        boolean previousBestFlag = currentMatch.previousBestScore > 0;

        findwordsGame.prefsManager.incrementNumberOfMatchesFinished();
        findwordsGame.databaseManager.saveBestScoreIfApplicable();

        if (!previousBestFlag) findwordsGame.apiManager.doSendBoardFinished(currentMatch.boardRawData.boardNum, diffType, currentMatch.finishedTimeSeconds, currentMatch.finishedScore);

        findwordsGame.recentlyFinishedBoardNums = findwordsGame.currentMatch.boardRawData.boardNum;
        findwordsGame.startMatchEndAnimation(currentMatch.boardRawData.boardNum);
        findwordsGame.updateAchievementsFinishedMatch(diffType);
    }

    /**
     * Returns false and does nothing when there is no match, it has already finished, or fewer
     * words than the difficulty's target are found, so the victory path runs at most once per
     * match.
     */
    public boolean checkIfMatchEnded() {
        FindwordsCurrentMatch currentMatch = findwordsGame.currentMatch;
        if (currentMatch == null || currentMatch.finished || currentMatch.foundWordsCount < currentMatch.boardRawData.diffType.wordsToFind) {
            return false;
        }
        finishCurrentMatchVictory();
        return true;
    }

    /**
     * Returns the first cell whose rectangle holds the point, with the left and bottom edges
     * inclusive and the right and top edges exclusive. On touch-down, any point inside the letter
     * counts. The grid needs at least one row, because the column count is read from row 0.
     */
    public FindwordsMatchGridLetter getLetterByPosition(float xPosition, float yPosition, FindwordsMatchGridLetter[][] worldLetters, boolean isTouchDown) {
        float limitAreaPerc = 0.4f;
        int numLines = worldLetters.length;
        int numCols = worldLetters[0].length;

        float touchDist;
        Vector3 touchPoint;
        Vector3 letterCenter;

        for (int line = 0; line < numLines; ++line) {
            for (int col = 0; col < numCols; ++col) {
                float xPos = worldLetters[line][col].getX();
                float yPos = worldLetters[line][col].getY();
                float width = worldLetters[line][col].getWidth();
                float height = worldLetters[line][col].getHeight();
                if (!(xPosition >= xPos) || !(xPosition < xPos + width) || !(yPosition >= yPos) || !(yPosition < yPos + height)) continue;

                // When dragging, only accept touches close enough to the letter center
                touchPoint = new Vector3(xPosition, yPosition, 0.0f);
                letterCenter = new Vector3(width / 2.0f + xPos, height / 2.0f + yPos, 0.0f);
                touchDist = letterCenter.dst(touchPoint);
                // Example: for a 100 by 80 letter the limit is 0.4 * 80 = 32, so a drag point 35
                // units from the center gives null even though it lies inside the letter.
                return !isTouchDown && !(touchDist < Math.min(width, height) * limitAreaPerc) ? null : worldLetters[line][col];
            }
        }
        return null;
    }

    /**
     * Letters are compared by reference, so staying on the same letter adds nothing. The line and
     * column lists are appended together and stay the same length, which addFoundWordIfValid
     * relies on. The same object is mutated and returned.
     */
    public FindwordsMatchSelectedWord getSelectedWord(FindwordsMatchSelectedWord selectedWord, FindwordsMatchGridLetter newLetter, FindwordsMatchGridLetter lastLetter) {
        if (newLetter != lastLetter) {
            selectedWord.lineLetters.add(newLetter.line);
            selectedWord.colLetters.add(newLetter.col);
            selectedWord.selectedString = String.valueOf(selectedWord.selectedString) + newLetter.charVal;
            Sprite selectionSprite = new Sprite(this.findwordsGame.texManager.matchSelectLetter);
            selectionSprite.setPosition(newLetter.getX() + this.selectionXPos, newLetter.getY() + this.selectionYPos);
            selectionSprite.setSize(this.selectionBallSize, this.selectionBallSize);
            selectionSprite.setColor(this.selectionColor);
            selectedWord.selectionSprites.add(selectionSprite);
        }
        return selectedWord;
    }

    /**
     * Selections shorter than 2 characters are rejected. Duplicates are caught by the stored hash
     * first, then by comparing formatted strings. A new word stores the lookup's returned string,
     * and its length is added to the score, so a 5-letter word adds 5 points.
     */
    public boolean addFoundWordIfValid(FindwordsMatchSelectedWord selectedWord, FindwordsScreenMatch screenMatch) {
        String dawdStr;
        FindwordsBoardDynamicWordRawData newWord;
        boolean added = false;
        if (selectedWord == null || selectedWord.selectedString == null || !(selectedWord.selectedString.length() > 1)) {
            return false;
        }

        int selectedHashCode = selectedWord.selectedString.hashCode();
        for (FindwordsBoardDynamicWordRawData word : findwordsGame.currentMatch.matchFoundWords) {
            if (selectedHashCode != word.hashCode || !FindwordsUtil.formatToWorldString(word.wordString).equals(FindwordsUtil.formatToWorldString(selectedWord.selectedString))) continue;

            showToastIfFirstTime(screenMatch);
            return false;
        }

        dawdStr = findwordsGame.dawgManager.unaccentedSearchStringNew(selectedWord.selectedString.toUpperCase(Locale.ENGLISH), null, -1);
        // Debug only: when the lookup fails and no more than 24 words are found, a word is made
        // with a suffix letter from the found count (0 gives 'A', 24 gives 'Y'), so each one
        // differs from the others.
        if (FindwordsConfigDebug.is_DEBUG_CHEAT_MODE_ACTIVE() && dawdStr == null && findwordsGame.currentMatch.foundWordsCount <= 24) {
            dawdStr = "BANANA" + (char) (findwordsGame.currentMatch.foundWordsCount + 65);
        }

        if (dawdStr != null) {
            int[] lines = new int[selectedWord.lineLetters.size()];
            int[] cols = new int[selectedWord.colLetters.size()];
            for (int i = 0; i < selectedWord.lineLetters.size(); ++i) {
                lines[i] = selectedWord.lineLetters.get(i);
                cols[i] = selectedWord.colLetters.get(i);
            }

            // Tagged with the game's selected difficulty and language, not the board data's.
            newWord = new FindwordsBoardDynamicWordRawData(findwordsGame.currentMatch.boardRawData.boardNum, findwordsGame.selectedDiffType, findwordsGame.selectedLangType, lines, cols, dawdStr, selectedHashCode);
            findwordsGame.currentMatch.matchFoundWords.add(newWord);
            findwordsGame.currentMatch.foundWordsCount++;
            findwordsGame.currentMatch.totalScore += newWord.wordString.length();
            added = true;
            findwordsGame.updateAchievementsFoundWords(findwordsGame.currentMatch.boardRawData.diffType, findwordsGame.currentMatch.foundWordsCount);
        }
        return added;
    }

    /**
     * Fires only on easy board 1 when at most one word is found, that is, when the first word is
     * selected again.
     */
    private void showToastIfFirstTime(FindwordsScreenMatch screenMatch) {
        if (findwordsGame.currentMatch.matchFoundWords.size() <= 1 && findwordsGame.selectedDiffType == FindwordsDifficultyType.EASY && findwordsGame.currentMatch.boardRawData.boardNum == 1) {
            screenMatch.showToast(findwordsGame.translationManager.getWordAlreadyFoundToastText());
            findwordsGame.runtimeManager.sendEvent(FindwordsGamesApiEventType.MATCH_FIRST_TIME_RETRY_WORD);
        }
    }

    /**
     * Tutorial mode is on for easy board 1 while the score is still zero or below, or always when
     * the debug flag forces it.
     */
    public boolean isShouldEnableTutorialMode() {
        boolean enableTutorial = false;

        if (findwordsGame.currentMatch.boardRawData.diffType == FindwordsDifficultyType.EASY) {
            if (findwordsGame.currentMatch.boardRawData.boardNum == 1) { //TUTORIAL ON
                if (FindwordsConfigDebug.is_DEBUG_FORCE_TUTORIAL_MODE()) {
                    enableTutorial = true;
                } else if (findwordsGame.currentMatch.totalScore <= 0) {
                    enableTutorial = true;
                }
            }
        }

        return enableTutorial;
    }

}
