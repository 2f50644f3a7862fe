/*
 * Palette for word selections. Each constant holds a packed color int and a libgdx Color built
 * from it once, when the enum loads, so drawing code can reuse the Color without allocating.
 * libgdx's Color(int) constructor reads the int as RGBA8888.
 */
package com.altarex.findwords.model.type;

import com.badlogic.gdx.graphics.Color;

public enum FindwordsSelectionColorType {


    ORANGE(0xF89C2FFF),
    RED(0xC9595FFF),
    DARK_PURPLE(0x544EA1FF),
    NEON_PINK(0xB54F90FF),
    GREEN(0x9DBC53FF),
    RICH_BLUE(0x3B78D4FF),
    DARK_GREEN(0x4B8759FF),
    MAROON(0x957553FF),
    DIM_GREY(0x5D5E4DFF),
    OLD_GOLD(0xE4D550FF),
    TURQUOISE(0x32CBC9FF),
    CADET_BLUE(0x5F9F9FFF),
    SEMI_SWEET_CHOCOLATE(0x6B4226FF),
    MAGENTA(0xFF00FFFF),
    CYAN(0x00FFFFFF),
    YELLOW(0xFFFF00FF),
    AQUAMARINE(0x70DB93FF),
    BRASS(0xB5A642FF),
    COPPER(0xB87333FF),
    DARK_ORCHID(0x9932CDFF),
    DARK_WOOD(0x855E42FF),
    FIREBRICK(0x8E2323FF),
    FOREST_GREEN(0x238E23FF),
    GOLD(0xCD7F32FF),
    GREEN_COPPER(0x527F76FF),
    KHAKI(0x9F9F5FFF),
    MIDNIGHT_BLUE(0x2F2F4FFF),
    ORCHID(0xDB70DBFF),
    SCARLET(0x8C1717FF),
    SEA_GREEN(0x238E68FF),
    SIENNA(0x8E6B23FF),
    SLATE_BLUE(0x007FFFFF),
    SPRING_GREEN(0x00FF7FFF),
    STEEL_BLUE(0x236B8EFF),
    SUMMER_SKY(0x38B0DEFF),
    TAN(0xDB9370FF),
    VERY_DARK_BROWN(0x5C4033FF),
    VIOLET(0x4F2F4FFF),
    VIOLET_RED(0xCC3299FF),
    YELLOW_GREEN(0x99CC32FF),
    DARK_TURQUOISE(0x7093DBFF),
    DARK_SLATE_GREY(0x2F4F4FFF),
    DARK_TAN(0x97694FFF),
    ORANGE_RED(0xFF2400FF),
    DARK_SLATE_BLUE(0x6B238EFF);
    ;

    public final int colorValue;
    public final Color colorLibgdx;

    FindwordsSelectionColorType(int colorValue) {
        this.colorValue = colorValue;
        // Each constant owns one shared, mutable Color instance; changing its components would
        // change the color for every user of that constant.
        this.colorLibgdx = new Color(colorValue);
    }


}
