/*
 * Loads each language's dictionary straight from src/main/assets and looks up words traced without
 * accents. Each lookup should return the dictionary's upper-case spelling with its accents, or
 * null when no word matches. It runs as a plain JUnit test without Robolectric.
 */
package com.altarex.findwords;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.altarex.findwords.manager.FindwordsDawgManager;
import com.altarex.findwords.model.type.FindwordsLanguageType;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Dictionary lookups of traced (unaccented, upper case) words in the shipped dictionaries.
 */
public class FindwordsDawgTest {

    @BeforeClass
    public static void assetsFromTheSources() {
        // Every Files call becomes a file under src/main/assets named by its first argument, so
        // the dictionary reads the source asset whichever Files method it uses.
        Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class<?>[]{Files.class},
                (proxy, method, args) -> new FileHandle(new File("src/main/assets", (String) args[0])));
    }

    private static String lookUp(FindwordsLanguageType lang, String traced) {
        // Each lookup builds a new manager with null and loads only the language it was asked for.
        FindwordsDawgManager dawg = new FindwordsDawgManager(null);
        dawg.initializeDictionary(lang);
        return dawg.unaccentedSearchStringNew(traced, null, -1);
    }

    @Test
    public void aWordWithoutAccentsIsFoundAsTheDictionarySpellsIt() {
        assertEquals("WORDS", lookUp(FindwordsLanguageType.EN, "WORDS"));
        assertEquals("ÉTÉ", lookUp(FindwordsLanguageType.FR, "ETE"));
        assertEquals("CAFÉ", lookUp(FindwordsLanguageType.PT, "CAFE"));
        assertEquals("ÁRBOL", lookUp(FindwordsLanguageType.ES, "ARBOL"));
    }

    @Test
    public void aPrefixOrALetterRunThatIsNoWordIsNotFound() {
        // A prefix of a word, letters that spell nothing, and a word with one letter added all
        // return null.
        assertNull(lookUp(FindwordsLanguageType.EN, "ABANDO"));
        assertNull(lookUp(FindwordsLanguageType.EN, "QZX"));
        assertNull(lookUp(FindwordsLanguageType.EN, "WORDSX"));
    }
}
