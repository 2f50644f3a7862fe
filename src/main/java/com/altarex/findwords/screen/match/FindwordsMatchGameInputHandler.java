/*
 * Turns raw pointer input into touch coordinates and gesture calls for the match screen.
 * updateTouchVariablesAdapter records each touch down, drag and release by unprojecting it into
 * both HUD and world space and passing both pairs to updateLastTouch. It returns false, so later
 * processors still receive the event. The handler itself forwards touch down and up to the screen
 * only while a match exists and its end animation is not running, and leaves keys, drags, mouse
 * moves and scrolling unhandled.
 */
package com.altarex.findwords.screen.match;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector3;
import com.altarex.findwords.FindwordsGame;
import com.altarex.findwords.model.type.FindwordsTouchType;
import com.altarex.findwords.screen.FindwordsScreenMatch;

public class FindwordsMatchGameInputHandler implements InputProcessor {

    private final FindwordsGame findwordsGame;
    private final FindwordsScreenMatch wordScreenMatch;

    private int lastDragPosX, lastDragPosY;
    private float lastZoomChangeInitialDistance, lastZoomChangeInitialZoom;

    public final InputAdapter updateTouchVariablesAdapter;
    private final Vector3 tempScreenToCameraCoords = new Vector3();

    public int numZoomLockedTries = 0;

    public FindwordsMatchGameInputHandler(final FindwordsGame findwordsGameParam, final FindwordsScreenMatch wordScreenMatchParam) {

        findwordsGame = findwordsGameParam;
        wordScreenMatch = wordScreenMatchParam;

        // Because handleTouchDown and handleTouchUp take no coordinates, this adapter must receive
        // each event before the handler for the screen to see that event's position.
        updateTouchVariablesAdapter = new InputAdapter() {

            @Override
            public boolean touchDown(int screenPixelX, int screenPixelY, final int pointer, final int button) {
                FindwordsMatchGameInputHandler.this.updateTouchVariables(screenPixelX, screenPixelY, FindwordsTouchType.TOUCH_DOWN);
                return false;
            }

            @Override
            public boolean touchDragged(int screenPixelX, int screenPixelY, final int pointer) {
                FindwordsMatchGameInputHandler.this.updateTouchVariables(screenPixelX, screenPixelY, FindwordsTouchType.TOUCH_MOVE);
                return false;
            }

            @Override
            public boolean touchUp(int screenPixelX, int screenPixelY, final int pointer, final int button) {
                FindwordsMatchGameInputHandler.this.updateTouchVariables(screenPixelX, screenPixelY, FindwordsTouchType.TOUCH_UP);
                return false;
            }
        };
    }

    /**
     * Converts one screen pixel position twice, through the HUD stage's viewport and through the
     * match camera; unproject also turns the top-left screen origin into the bottom-up y axis of
     * those spaces.
     */
    public void updateTouchVariables(final float screenPixelX, final float screenPixelY, final FindwordsTouchType touchType) {

        // hud coords
        tempScreenToCameraCoords.x = screenPixelX;
        tempScreenToCameraCoords.y = screenPixelY;
        wordScreenMatch.mainStage.getViewport().unproject(tempScreenToCameraCoords);
        float hudX = tempScreenToCameraCoords.x;
        float hudY = tempScreenToCameraCoords.y;

        // game coords
        tempScreenToCameraCoords.x = screenPixelX;
        tempScreenToCameraCoords.y = screenPixelY;
        // The HUD unproject overwrote the shared vector in place, which is why x and y were
        // reloaded before this second conversion.
        wordScreenMatch.cameraMatch.unproject(tempScreenToCameraCoords);
        float worldX = tempScreenToCameraCoords.x;
        float worldY = tempScreenToCameraCoords.y;

        // World coordinates go first, then HUD ones, along with the touch phase.
        wordScreenMatch.updateLastTouch(worldX, worldY, hudX, hudY, touchType);
    }

    @Override
    public boolean keyDown(final int keycode) {
        return false;
    }

    @Override
    public boolean keyUp(final int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(final char character) {
        return false;
    }

    @Override
    public boolean touchDown (final int screenPixelX, final int screenPixelY, final int pointer, final int button) {

        // Touches are ignored without a current match or while isAnimatingMatchEnd is set, a flag
        // the match-end panel's continue button clears. The screen's return value decides whether
        // the event is consumed.
        if(findwordsGame.currentMatch != null && !findwordsGame.currentMatch.isAnimatingMatchEnd) {
            return wordScreenMatch.handleTouchDown();
        }

        return false;
    }

    @Override
    public boolean touchUp (final int screenPixelX, final int screenPixelY, final int pointer, final int button) {

        if(findwordsGame.currentMatch != null && !findwordsGame.currentMatch.isAnimatingMatchEnd) {
            return wordScreenMatch.handleTouchUp();
        }

        return false;
    }

    /**
     * Drag positions are recorded by the adapter; this processor does not consume drags.
     */
    @Override
    public boolean touchDragged(int screenPixelX, int screenPixelY, final int pointer) {
        return false;
    }

    @Override
    public boolean mouseMoved(final int screenX, final int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(final float amountX, final float amountY) {
        return false;
    }

}
