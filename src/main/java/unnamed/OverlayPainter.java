/*
 * Paints the magic blast over the whole 176x208 screen as up to four doubled circles centred on
 * (88, 104), in a colour chosen by canvas.currentPlayer, growing as frame rises.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class OverlayPainter {
    public int frame;

    // the magic blast: rings in the caster's colour spread from the middle of the screen
    public static void paint(Graphics graphics, int frame, GameCanvas canvas) {
        graphics.setClip(0, 0, 176, 208);
        graphics.setColor(canvas.currentPlayer == 0 ? 13106944 : 16711776);
        for (int i = 0; i < 4; ++i) {
            // Rings lag each other by 12 pixels and grow by 8 per frame: at frame 3 the radii are
            // 24, 12, 0 and -12, so only the first two are drawn.
            int radius = frame * 8 - i * 12;
            if (radius > 0) {
                graphics.drawArc(88 - radius, 104 - radius, radius * 2, radius * 2, 0, 360);
                graphics.drawArc(87 - radius, 103 - radius, radius * 2 + 2, radius * 2 + 2, 0, 360);
            }
        }
        // At frames 0 and 1 a full white fill covers the rings, giving a flash.
        if (frame < 2) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, 176, 208);
        }
    }
}
