/*
 * Holds a board of boxes parsed from a byte array and draws it. load must run before draw: it
 * turns the bytes into the grid size, a per-box bonus array, a horizontal centring offset and the
 * board height. draw then lays the tiles and bonus pictures from those fields, using the tiles and
 * diamonds animations, which must be set beforehand.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// .dts: cols, rows, then the bonus kind of each box row by row (-1 = none)
public final class StageData {
    public Animation tiles;
    public Animation diamonds;
    public int cols;
    public int rows;
    public byte[] bonus;
    public int offsetX;
    public int height;
    private byte[] data;

    public StageData(byte[] data) {
        this.data = data;
    }

    public final void load() {
        this.cols = this.data[0];
        this.rows = this.data[1];
        this.bonus = new byte[this.cols * this.rows];
        System.arraycopy(this.data, 2, this.bonus, 0, this.bonus.length);
        // Boxes are 18 pixels wide and 36 of the 176 screen pixels are reserved, so a 5-column
        // board gets offsetX = (176 - 36 - 90) / 2 = 25.
        this.offsetX = (176 - 36 - this.cols * 18) / 2;
        this.height = this.rows * 18 + 32;
    }

    public final void draw(Graphics graphics, int x, int y) {
        // Both loops run one step past the last row and column, so cell 4 is drawn at every grid
        // corner, (cols + 1) * (rows + 1) times, while box backgrounds and bonuses are drawn only
        // for real boxes.
        for (int r = 0; r <= this.rows; ++r) {
            for (int c = 0; c <= this.cols; ++c) {
                int px = x + 16 + this.offsetX + c * 18 + 2;
                int py = y + 16 + r * 18 + 2;
                if (r < this.rows && c < this.cols) {
                    this.tiles.drawCell(graphics, 3, px, py, 0);
                    if (this.bonus[r * this.cols + c] >= 0) {
                        // Bonus kind k is drawn as frame 2 + k of diamonds.
                        this.diamonds.draw(graphics, 2 + this.bonus[r * this.cols + c], px, py, 0);
                    }
                }
                this.tiles.drawCell(graphics, 4, px - 2, py - 2, 0);
            }
        }
    }
}
