/*
 * Board languages with a display name and an enabled flag, plus lookup by constant name and
 * cycling through the enabled languages.
 */
package com.altarex.findwords.model.type;

public enum FindwordsLanguageType {

    EN("English", true),
    PT("Português", true),
    DE("Deutsch", false),
    FR("Français", true),
    ES("Español", true),
    ;

    public final String languageName;
    public final boolean enabledLang;

    FindwordsLanguageType(String languageName, boolean enabledLang) {
        this.languageName = languageName;
        this.enabledLang = enabledLang;
    }

    public static FindwordsLanguageType fromName(String elemName) {
        for (FindwordsLanguageType elems : values()) {
            if (elems.name().equals(elemName)) {
                return elems;
            }
        }
        return null;
    }

    /**
     * Steps one place back or forward with wrap-around, then keeps stepping the same way while the
     * language is disabled. Example: next after PT hits DE, which is disabled, so FR is returned;
     * previous from EN wraps to ES.
     */
    public static FindwordsLanguageType getNextValidLang(FindwordsLanguageType currentLang, boolean prevLang) {

        int langIndex = currentLang.ordinal();
        langIndex += prevLang ? -1 : 1;

        if (langIndex >= values().length) {
            langIndex = 0;
        }
        if (langIndex < 0) {
            langIndex = values().length - 1;
        }

        while (!values()[langIndex].enabledLang) {

            langIndex += prevLang ? -1 : 1;

            if (langIndex >= values().length) {
                langIndex = 0;
            }
            if (langIndex < 0) {
                langIndex = values().length - 1;
            }
        }
        return values()[langIndex];
    }


}
