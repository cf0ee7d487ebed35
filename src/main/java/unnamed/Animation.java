/*
 * Parses a packed animation resource and draws from it: a length-prefixed PNG sheet, then three
 * short tables read by readTable. Drawing goes through three levels: an animation row lists frame
 * and duration pairs, a frame names a cell plus an offset, and a cell is a rectangle of the sheet
 * drawn with drawRegion. drawCell replaces the clip and drawTile only narrows it, so drawTile
 * relies on the caller having set a clip first.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// .lqa: PNG sheet, cells (x, y, w, h), frames (cell, dx, dy), animations (frame, ms pairs)
public final class Animation {
    private Image sheet;
    private short[][] cells;
    private short[][] frames;
    private short[][] anims;

    public Animation(byte[] data) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            int length = in.readInt();
            // The PNG bytes start right after the 4-byte length, so the image is decoded straight
            // from the array; skipBytes then moves the stream past them to the first table.
            this.sheet = Image.createImage(data, 4, length);
            in.skipBytes(length);
            this.cells = readTable(in, 4);
            this.frames = readTable(in, 3);
            this.anims = readTable(in, 0);
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    // rows of a fixed size, or (size 0) rows that each start with their own length
    private static short[][] readTable(DataInputStream in, int size) throws IOException {
        // The row count comes first as a signed short; for size 0 each row's own length precedes
        // its values, e.g. 4, 5, 100, 6, 150 is a row of two frame and duration pairs.
        short[][] rows = new short[in.readShort()][];
        for (int i = 0; i < rows.length; ++i) {
            rows[i] = new short[size > 0 ? size : in.readShort()];
            for (int j = 0; j < rows[i].length; ++j) {
                rows[i][j] = in.readShort();
            }
        }
        return rows;
    }

    // the cell alone: the clip becomes the cell
    public final void drawCell(Graphics graphics, int cell, int x, int y, int transform) {
        graphics.setClip(x, y, this.cells[cell][2], this.cells[cell][3]);
        this.drawTile(graphics, cell, x, y, transform);
    }

    // the cell within the clip already set
    public final void drawTile(Graphics graphics, int cell, int x, int y, int transform) {
        short[] c = this.cells[cell];
        // clipRect intersects with the current clip, so drawRegion spills past neither the cell
        // nor the caller's clip.
        graphics.clipRect(x, y, c[2], c[3]);
        graphics.drawRegion(this.sheet, c[0], c[1], c[2], c[3], transform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final int stepX(int cell) {
        return this.cells[cell][2];
    }

    public final int stepY(int cell) {
        return this.cells[cell][3];
    }

    public final void draw(Graphics graphics, int frame, int x, int y, int transform) {
        short[] f = this.frames[frame];
        // The frame's dx and dy are added first, so x, y is the frame's origin rather than the
        // cell's corner.
        this.drawCell(graphics, f[0], x + f[1], y + f[2], transform);
    }

    public final int frameWidth(int frame) {
        return this.stepX(this.frames[frame][0]);
    }

    public final int frameHeight(int frame) {
        return this.stepY(this.frames[frame][0]);
    }

    public final void draw(Graphics graphics, int anim, long elapsed, int x, int y, boolean loop, int transform) {
        short[] a = this.anims[anim];
        // Only the odd entries, the durations, are summed; pairs (5, 100) and (6, 150) give 250.
        long total = 0L;
        for (int i = 1; i < a.length; i += 2) {
            total += a[i];
        }
        if (elapsed < 0L) {
            elapsed = 0L;
        } else if (loop) {
            // Looping wraps elapsed into one cycle: 300 ms into the 250 ms example becomes 50.
            // Without looping elapsed keeps growing and the walk below stops on the last frame,
            // which stays shown.
            elapsed %= total;
        }
        int i = 0;
        // Subtracts each duration until elapsed falls inside one; the walk never steps past the
        // last pair, so a[i] is always a frame. With 50 ms, 50 < 100 stops at frame 5.
        while (i < a.length - 2 && elapsed >= a[i + 1]) {
            elapsed -= a[i + 1];
            i += 2;
        }
        this.draw(graphics, a[i], x, y, transform);
    }
}
