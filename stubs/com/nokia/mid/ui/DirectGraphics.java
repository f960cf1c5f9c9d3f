/*
 * Stand-in for the handset vendor's UI extension (not served by any registry). Only the members
 * this game calls: a mirrored image draw and an alpha-blended polygon fill.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

    /** Manipulation flag for drawImage: mirror the image left to right. */
    int FLIP_HORIZONTAL = 1;

    /** Draws img at x, y with the given anchor, mirrored when manipulation has FLIP_HORIZONTAL. */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);

    /**
     * Fills the polygon of n points (xs[xOffset + i], ys[yOffset + i]) with the colour argb, its
     * top byte the alpha, blended over what is already drawn.
     */
    void fillPolygon(int[] xs, int xOffset, int[] ys, int yOffset, int n, int argb);
}
