/*
 * Mutable holder for one dictionary word: id, language, text and hash. Both constructors route
 * through setWord, and resetWord clears the holder to id 0, null language, null text and hash 0,
 * so one instance can be reused for successive words.
 */
package com.altarex.findwords.model.entity;

import com.altarex.findwords.model.type.FindwordsLanguageType;

public class FindwordsStaticWordRawData {

    public int wordId;
    public FindwordsLanguageType languageType;
    public String wordString;
    /**
     * Stored as given; setWord never derives it from wordString.
     */
    public int hashCode;

    public FindwordsStaticWordRawData(int wordId, FindwordsLanguageType languageType, String wordString, int hashCode) {
        setWord(wordId, languageType, wordString, hashCode);
    }

    public FindwordsStaticWordRawData() {
        resetWord();
    }

    public void setWord(int wordId, FindwordsLanguageType languageType, String wordString, int hashCode) {
        this.wordId = wordId;
        this.languageType = languageType;
        this.wordString = wordString;
        this.hashCode = hashCode;
    }

    public void resetWord() {
        setWord(0, null, null, 0);
    }


}
