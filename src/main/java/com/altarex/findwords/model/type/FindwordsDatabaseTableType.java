/*
 * Names every database table. The three static ones also carry the source text file they load from
 * and the number of fields per CSV line. Dynamic ones use the one-argument constructor, which
 * leaves the filename null and the field count 0.
 */
package com.altarex.findwords.model.type;

public enum FindwordsDatabaseTableType {

    STATIC_DB_VERSION("static_db_ver", "static_version.txt", 1),
    STATIC_BOARD_DEF("static_board_def", "boardsraw.txt", 5),
    STATIC_WORD_DEF("static_word_def", "wordsraw.txt", 3),

    DYN_SAVE_HEADER("save_header"),
    DYN_SAVE_ELEMENT("save_word"),
    DYN_OWNED_IAPS("owned_iap"),
    DYN_DB_VERSION("dynamic_db_ver"),
    DYN_PREFERENCES("preferences")
    ;

    public final String tableName;
    public final String sourceFilename;
    public final int csvNumFields;

    FindwordsDatabaseTableType(String tableName, String sourceFilename, int csvNumFields) {
        this.tableName = tableName;
        this.sourceFilename = sourceFilename;
        this.csvNumFields = csvNumFields;
    }

    FindwordsDatabaseTableType(String tableName) {
        this.tableName = tableName;
        this.sourceFilename = null;
        this.csvNumFields = 0;
    }

    /**
     * True exactly for the constants built with a source filename, which are the three STATIC_
     * ones.
     */
    public boolean isStatic() {
        return sourceFilename != null;
    }

}
