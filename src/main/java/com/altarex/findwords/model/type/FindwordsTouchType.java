/*
 * Phases of a touch gesture: press, drag and release.
 */
package com.altarex.findwords.model.type;

public enum FindwordsTouchType {

    TOUCH_DOWN,
    TOUCH_MOVE,
    TOUCH_UP,
    ;
}
