/*
 * Stand-in for the handset vendor's UI extension (not served by any registry): hands out a
 * DirectGraphics that draws on a MIDP Graphics with the plain MIDP 2.0 calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {

            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                if ((manipulation & FLIP_HORIZONTAL) == 0) {
                    g.drawImage(img, x, y, anchor);
                } else {
                    g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_MIRROR, x, y, anchor);
                }
            }

            public void fillPolygon(int[] xs, int xOffset, int[] ys, int yOffset, int n, int argb) {
                // Only the part of the polygon's bounding box inside the clip is painted; clip and
                // points are both in the translated coordinates of g.
                int left = g.getClipX(), top = g.getClipY();
                int right = left + g.getClipWidth(), bottom = top + g.getClipHeight();
                int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
                int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
                for (int i = 0; i < n; i++) {
                    minX = Math.min(minX, xs[xOffset + i]);
                    maxX = Math.max(maxX, xs[xOffset + i]);
                    minY = Math.min(minY, ys[yOffset + i]);
                    maxY = Math.max(maxY, ys[yOffset + i]);
                }
                minX = Math.max(minX, left);
                minY = Math.max(minY, top);
                maxX = Math.min(maxX, right);
                maxY = Math.min(maxY, bottom);
                int w = maxX - minX, h = maxY - minY;
                if (w <= 0 || h <= 0) {
                    return;
                }
                int[] pixels = new int[w * h];
                for (int py = 0; py < h; py++) {
                    for (int px = 0; px < w; px++) {
                        if (inside(xs, xOffset, ys, yOffset, n, minX + px, minY + py)) {
                            pixels[py * w + px] = argb;
                        }
                    }
                }
                g.drawImage(Image.createRGBImage(pixels, w, h, true), minX, minY, Graphics.TOP | Graphics.LEFT);
            }
        };
    }

    /** Even-odd test of the pixel whose top-left corner is (x, y), sampled at its centre. */
    private static boolean inside(int[] xs, int xOffset, int[] ys, int yOffset, int n, int x, int y) {
        boolean in = false;
        double cx = x + 0.5, cy = y + 0.5;
        for (int i = 0, j = n - 1; i < n; j = i++) {
            int xi = xs[xOffset + i], yi = ys[yOffset + i];
            int xj = xs[xOffset + j], yj = ys[yOffset + j];
            if ((yi > cy) != (yj > cy) && cx < (double) (xj - xi) * (cy - yi) / (yj - yi) + xi) {
                in = !in;
            }
        }
        return in;
    }
}
