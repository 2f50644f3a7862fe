/*
 * Immutable description of a board: its number, difficulty, language, total word count and a
 * line-by-line grid of letters. buildBoardRawFromDAOData sizes an empty grid from the letter
 * string's length and the difficulty's column count, then fills it in row-major order.
 */
package com.altarex.findwords.model.entity;

import com.altarex.findwords.model.type.FindwordsDifficultyType;
import com.altarex.findwords.model.type.FindwordsLanguageType;

public class FindwordsStaticBoardRawData {

    static public FindwordsStaticBoardRawData buildBoardRawFromDAOData(
            int boardNum, FindwordsDifficultyType diffType, FindwordsLanguageType langType,
            String worldLettersStr, int totalWordCount) {

        int numCols = diffType.numCols;
        // Integer division: for EASY (7 columns), 49 letters give 7 lines, and 50 letters still
        // give 7, with the extra letter ignored.
        int numLines = worldLettersStr.length() / numCols;

        FindwordsStaticBoardRawData boardRaw = new FindwordsStaticBoardRawData(
                boardNum, diffType, langType, numLines, numCols, totalWordCount
        );

        // Single running index into the string; cell (line, col) reads the character at line *
        // numCols + col.
        int letterCharPos = 0;
        for (int line = 0; line < numLines; line++) {
            for (int col = 0; col < numCols; col++) {
                boardRaw.worldLetters[line][col] = worldLettersStr.charAt(letterCharPos++);
            }
        }

        return boardRaw;
    }


    public final int boardNum;

    public final FindwordsDifficultyType diffType;
    public final FindwordsLanguageType langType;

    public final char[][] worldLetters;

    public final int totalWordCount;

    public FindwordsStaticBoardRawData(int boardNum, FindwordsDifficultyType diffType,
                                       FindwordsLanguageType langType, int numLines, int numCols, int totalWordCount) {
        this.boardNum = boardNum;
        this.diffType = diffType;
        this.langType = langType;

        // Cells start as the char zero value until filled; the array reference is final but its
        // contents are not.
        this.worldLetters = new char[numLines][numCols];

        this.totalWordCount = totalWordCount;
    }



}
