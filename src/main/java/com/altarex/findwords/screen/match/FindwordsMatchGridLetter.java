/*
 * Draws one letter of the word grid as a sprite, keeping its character and grid line and column.
 * The sprite stays square and centred inside the cell it is given. setSize keeps the shorter side
 * and stores half the excess as an offset, setPosition adds that offset, and the getters subtract
 * it so callers still see the full cell. Call setSize, then the optional setPadding, then
 * setPosition, because the offset is applied only when the position is set.
 */
package com.altarex.findwords.screen.match;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.altarex.findwords.FindwordsGame;

public class FindwordsMatchGridLetter extends Sprite {

    public final char charVal;
    public final int line, col;

    private float xPosAdj = 0, yPosAdj = 0;

    public FindwordsMatchGridLetter(final char charVal, final FindwordsGame findwordsGame, final int line, final int col) {
        // The texture index is the char minus 'A', e.g. 'C' gives 2, so charVal must be an
        // uppercase letter that has a region in matchletters.
        super(findwordsGame.texManager.matchletters.get(charVal - 65));

        this.charVal = charVal;
        this.line = line;
        this.col = col;

    }

    @Override
    public void setSize(final float width, final float height) {
        // E.g. setSize(60, 40) makes a 40x40 square with xPosAdj 10; setPosition(100, 200) then
        // draws at (110, 200), while getX returns 100 and getWidth 60.
        if(width > height) {
            xPosAdj = (width - height)/2f;
            yPosAdj = 0;
            super.setSize(height, height);
        } else {
            xPosAdj = 0;
            yPosAdj = (height - width)/2f;
            super.setSize(width, width);
        }
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(xPosAdj + x, yPosAdj + y);
    }

    @Override
    public float getX() {
        return super.getX() - xPosAdj;
    }

    @Override
    public float getY() {
        return super.getY() - yPosAdj;
    }

    @Override
    public float getWidth() {
        return super.getWidth() + xPosAdj*2f;
    }

    @Override
    public float getHeight() {
        return super.getHeight() + yPosAdj*2f;
    }

    public float getTop() {
        return super.getY() + super.getHeight() + yPosAdj;
    }

    public float getRight() {
        return super.getX() + super.getWidth() + xPosAdj;
    }

    @SuppressWarnings("unused")
    public String getText() {
        return Character.toString(charVal);
    }

    /**
     * Adds pad to both offsets and shrinks the square by twice pad, keeping it centred; in the
     * 60x40 example, pad 4 gives a 32x32 square with offsets 14 and 4.
     */
    public void setPadding(final float pad) {
        xPosAdj += pad;
        yPosAdj += pad;
        super.setSize(super.getWidth() - 2f*pad, super.getWidth() - 2f*pad);
    }
}
