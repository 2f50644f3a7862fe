/*
 * Holds a letter selection being built on the grid: the selected text plus parallel lists of each
 * letter's grid line, column and selection sprite, matched by index. One constructor starts from a
 * first letter with one entry in each list; the other starts with empty text and lists.
 */
package com.altarex.findwords.screen.match;

import com.badlogic.gdx.graphics.g2d.Sprite;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"EmptyMethod", "CanBeFinal"})
public class FindwordsMatchSelectedWord {
    public String selectedString;
    // Callers must add to lineLetters, colLetters and selectionSprites together to keep their
    // indices aligned.
    public List<Integer> lineLetters, colLetters;
    public List<Sprite> selectionSprites;

    public FindwordsMatchSelectedWord(final char firstChar, final int lineLetter, final int colLetter, final Sprite selectionSprite) {
        selectedString = String.valueOf(firstChar);
        lineLetters = new ArrayList<Integer>();
        colLetters = new ArrayList<Integer>();
        selectionSprites = new ArrayList<Sprite>();

        lineLetters.add(lineLetter);
        colLetters.add(colLetter);
        selectionSprites.add(selectionSprite);
    }

    public FindwordsMatchSelectedWord() {
        selectedString = "";
        lineLetters = new ArrayList<Integer>();
        colLetters = new ArrayList<Integer>();
        selectionSprites = new ArrayList<Sprite>();
    }
}
