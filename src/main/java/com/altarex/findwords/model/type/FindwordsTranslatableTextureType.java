/*
 * Textures that have per-language variants; only the flag is listed.
 */
package com.altarex.findwords.model.type;

public enum FindwordsTranslatableTextureType {


    FLAG,
    ;



}
