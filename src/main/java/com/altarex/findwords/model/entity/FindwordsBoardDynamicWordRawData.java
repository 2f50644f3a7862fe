/*
 * Holds one found word on a dynamic board together with the grid cell of each of its letters, kept
 * as parallel line and column arrays. Positions travel as a string of 3-digit cell indices, index
 * = line * numCols + col, with numCols taken from the difficulty. Two constructors decode such a
 * string and getLettersPosString encodes the arrays back, so the two round-trip. The hash is
 * either computed from the word or passed in ready-made.
 */
package com.altarex.findwords.model.entity;

import com.altarex.findwords.model.type.FindwordsDifficultyType;
import com.altarex.findwords.model.type.FindwordsLanguageType;
import com.altarex.findwords.util.FindwordsUtil;

public class FindwordsBoardDynamicWordRawData {

    public final int boardNum;
    public final FindwordsDifficultyType diffType;
    public final FindwordsLanguageType langType;

    public String wordString;

    /**
     * Fixed at construction; assigning a new wordString later does not update it.
     */
    public final int hashCode;

    public final int[] lineLettersPos;
    public final int[] colLettersPos;

    /**
     * Derives the hash from the word after it is run through FindwordsUtil.formatToWorldString,
     * not from the raw string.
     */
    public FindwordsBoardDynamicWordRawData(int boardNum, FindwordsDifficultyType diffType, FindwordsLanguageType langType,
                                            String wordString, String letterPos) {
        this.boardNum = boardNum;
        this.diffType = diffType;
        this.langType = langType;

        this.wordString = wordString;
        this.hashCode = FindwordsUtil.formatToWorldString(wordString).hashCode();

        // Integer division: a trailing group shorter than 3 characters is dropped, and an empty
        // string yields empty arrays.
        int numLetters = letterPos.length() / 3;
        lineLettersPos = new int[numLetters];
        colLettersPos = new int[numLetters];
        for (int i = 0; i < numLetters; i++) {
            int position = FindwordsUtil.getIntFromString(letterPos, 3, i);
            lineLettersPos[i] = position / diffType.numCols;
            colLettersPos[i] = position % diffType.numCols;
        }
    }

    /**
     * Stores the given arrays themselves, so later changes the caller makes to them show up here;
     * both must have the same length for getLettersPosString.
     */
    public FindwordsBoardDynamicWordRawData(int boardNum, FindwordsDifficultyType diffType, FindwordsLanguageType langType,
                                            int[] lineLettersPos, int[] colLettersPos, String wordString, int hashCode) {
        this.boardNum = boardNum;
        this.diffType = diffType;
        this.langType = langType;

        this.wordString = wordString;

        this.lineLettersPos = lineLettersPos;
        this.colLettersPos = colLettersPos;

        this.hashCode = hashCode;
    }

    /**
     * Same decoding as the first constructor, but takes the supplied hash instead of computing
     * one.
     */
    public FindwordsBoardDynamicWordRawData(int boardNum, FindwordsDifficultyType diffType, FindwordsLanguageType langType,
                                            String letterPos, String wordString, int hashCode) {
        this.boardNum = boardNum;
        this.diffType = diffType;
        this.langType = langType;

        this.wordString = wordString;
        this.hashCode = hashCode;

        int numLetters = letterPos.length() / 3;
        lineLettersPos = new int[numLetters];
        colLettersPos = new int[numLetters];
        for (int i = 0; i < numLetters; i++) {
            int position = FindwordsUtil.getIntFromString(letterPos, 3, i);
            lineLettersPos[i] = position / diffType.numCols;
            colLettersPos[i] = position % diffType.numCols;
        }
    }

    // Each letter is encoded as a 3-digit board index (line * numCols + col)
    public String getLettersPosString() {
        String linePosition = "";
        for(int i=0; i < lineLettersPos.length; i++) {

            int position = lineLettersPos[i] * diffType.numCols + colLettersPos[i];
            linePosition += FindwordsUtil.getNumberWithLeadingZeros(3, position);

        }
        return linePosition;
    }



}
