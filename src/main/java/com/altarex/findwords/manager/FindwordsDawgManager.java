/*
 * Loads a per-language DAWG word list from a bundled binary file into an int array, then looks up
 * an unaccented word in it and returns the accented spelling stored in the dictionary. Each int is
 * one node: the low 8 bits index DAWG_ORDERED_CHARSET, bit 8 ends a sibling list, bit 9 ends a
 * word, and bits 10 and up give the index of the first child. Siblings are stored contiguously,
 * and the search relies on them being ordered by unaccented letter. initializeDictionary must run
 * before searching, and isDictionaryEmpty reports whether a node array is loaded.
 */
package com.altarex.findwords.manager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.altarex.findwords.FindwordsGame;
import com.altarex.findwords.model.type.FindwordsLanguageType;
import com.altarex.findwords.util.FindwordsUtil;

import java.io.BufferedInputStream;
import java.io.DataInputStream;

public class FindwordsDawgManager {

    /**
     * Assigned once the node count has been read, before the nodes themselves are loaded.
     */
    public FindwordsLanguageType loadedLanguageType;
    private int[] theDawgArray;
    private int numberOfNodes;
    private static final int END_OF_WORD_BIT_MASK = 0x00000200;
    private static final int END_OF_LIST_BIT_MASK = 0x00000100;
    /**
     * The child index uses the upper 22 bits, so the largest node index a child can refer to is
     * 4194303.
     */
    private static final int CHILD_INDEX_BIT_MASK = 0xFFFFFC00;
    private static final int LETTER_BIT_MASK = 0x000000FF;
    private static final int CHILD_BIT_SHIFT = 10;

    private final FindwordsGame findwordsGame;

    public FindwordsDawgManager(FindwordsGame findwordsGame) {
        this.findwordsGame = findwordsGame;
    }

    public boolean isDictionaryEmpty() {
        return (theDawgArray == null || theDawgArray.length == 0);
    }

    public void initializeDictionary(final FindwordsLanguageType langType) {
        BufferedInputStream dawgInput = null;
        DataInputStream dawgDataFile;
        try {
            FileHandle fileHandle = Gdx.files.internal("configs/dawglist_" + langType.name() + ".dat");
            dawgInput = new BufferedInputStream(fileHandle.read());
            dawgDataFile = new DataInputStream(dawgInput);
            // The file starts with the node count, followed by that many node ints, each stored
            // with the opposite byte order to the one readInt uses.
            numberOfNodes = endianConversion(dawgDataFile.readInt());
            theDawgArray = new int[numberOfNodes];
            loadedLanguageType = langType;
            for (int x = 0; x < numberOfNodes; x++) {
                theDawgArray[x] = endianConversion(dawgDataFile.readInt()); // Change endianness, since Java is big-endian
            }
            dawgDataFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                dawgInput.close();
            } catch (Exception ignore) {}
        }
    }

    /**
     * Swaps all four bytes. For example, 0x0A000000 becomes 0x0000000A, which is 10. The masked
     * parts never overlap, so the + acts like |.
     */
    private int endianConversion(int thisInteger) {
        return ((thisInteger & 0xFF) << 24) + ((thisInteger & 0xFF00) << 8) + ((thisInteger & 0xFF0000) >>> 8) + ((thisInteger & 0xFF000000) >>> 24);
    }

    private char nodeLetter(int index) {
        int letterIndexOnCharset = (theDawgArray[index] & LETTER_BIT_MASK);
        return FindwordsUtil.DAWG_ORDERED_CHARSET[letterIndexOnCharset];
    }

    private boolean nodeEndOfWord(int index) {
        return (theDawgArray[index] & END_OF_WORD_BIT_MASK) != 0;
    }

    /**
     * Returns 0 at the end of a sibling list. Index 0 can serve as "none" because every search
     * starts at index 1.
     */
    private int nodeNext(int index) {
        return (theDawgArray[index] & END_OF_LIST_BIT_MASK) != 0 ? 0 : index + 1;
    }

    /**
     * For example, node 0x00001603 has letter index 3, end-of-word set, end-of-list clear, and
     * child index 0x1400 >>> 10 = 5.
     */
    private int nodeChild(int index) {
        return (theDawgArray[index] & CHILD_INDEX_BIT_MASK) >>> CHILD_BIT_SHIFT;
    }

    /**
     * Recursive matching. A null prefix or a negative index starts at the root list, index 1, with
     * an empty prefix. Recursive calls pass the prefix built so far and the child index. The
     * source word must not be empty, because its first char is read at once. Returns the full
     * accented word or null.
     */
    public String unaccentedSearchStringNew(final String unaccentedSourceWord, String alreadyFoundWord, int currentNodeIndex) {

        if (alreadyFoundWord == null || currentNodeIndex < 0) {
            currentNodeIndex = 1;
            alreadyFoundWord = "";
        }

        while (currentNodeIndex > 0) {

            // The next char to match sits at the current prefix length.
            final char currentWordUnaccentedChar = unaccentedSourceWord.charAt(alreadyFoundWord.length());
            final char currentNodeBizarreChar = nodeLetter(currentNodeIndex);
            final char currentNodeAccentedChar = FindwordsUtil.convertBizarreCharToAccentedChar(currentNodeBizarreChar);
            final char currentNodeUnaccentedChar = FindwordsUtil.convertAccentedCharToUnaccentedChar(currentNodeAccentedChar);
            final boolean isLastChar = unaccentedSourceWord.length() == alreadyFoundWord.length() + 1;

            // try next
            if (currentWordUnaccentedChar > currentNodeUnaccentedChar) {
                currentNodeIndex = nodeNext(currentNodeIndex);

                // found mismatch
            } else if (currentWordUnaccentedChar < currentNodeUnaccentedChar) {
                return null;

                // char founded
            } else {

                // Accepts at once when this is the final char and the node ends a word, without
                // trying other accented siblings.
                if (isLastChar && nodeEndOfWord(currentNodeIndex)) {
                    alreadyFoundWord += currentNodeAccentedChar;
                    return alreadyFoundWord;
                }

                // Several adjacent siblings can share one unaccented letter with different
                // accents. The first pass re-examines the node just matched, and later passes move
                // to the next sibling.
                boolean isFirstLoop = true;
                while (true) {

                    if (!isFirstLoop) {
                        currentNodeIndex = nodeNext(currentNodeIndex);
                    }

                    if (currentNodeIndex == 0) { //if got to the end of the sibling list, stop searching
                        return null;
                    }

                    isFirstLoop = false;

                    final char eachSiblingNodeBizarreChar = nodeLetter(currentNodeIndex);
                    final char eachSiblingNodeAccentedChar = FindwordsUtil.convertBizarreCharToAccentedChar(eachSiblingNodeBizarreChar);
                    final char eachSiblingNodeUnaccentedChar = FindwordsUtil.convertAccentedCharToUnaccentedChar(eachSiblingNodeAccentedChar);

                    //if siblings now handle other letter, stop loop and do not check any other sibling
                    if (eachSiblingNodeUnaccentedChar != currentWordUnaccentedChar) {
                        return null;

                        // if sibling char is the same, keep trying
                    } else {

                        String newGeneratedWord = alreadyFoundWord + eachSiblingNodeAccentedChar;
                        if (newGeneratedWord.length() == unaccentedSourceWord.length()) {
                            if (nodeEndOfWord(currentNodeIndex)) {
                                return newGeneratedWord;
                            }
                            // The final char matched but this node does not end a word, so the
                            // next sibling with another accent is tried.
                            continue;

                        } else {
                            // Searches the child list with the longer prefix. A child index of 0
                            // means no children: the recursive loop does not run and it returns
                            // null.
                            newGeneratedWord = unaccentedSearchStringNew(unaccentedSourceWord, newGeneratedWord, nodeChild(currentNodeIndex));
                            // Any null or partial result makes this sibling a dead end, so the
                            // next same-letter sibling is tried.
                            if (newGeneratedWord == null || newGeneratedWord.length() != unaccentedSourceWord.length()) {
                                continue;
                            }
                            return newGeneratedWord;
                        }
                    }
                }
            }
        }
        // Reached when the sibling list runs out before any letter at or above the target.
        return null;
    }

}
