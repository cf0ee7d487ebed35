/*
 * Loads a bitmap font resource and draws text with it, building one RGB image per glyph and
 * palette on first use. Each glyph stores one colour number per pixel; image() maps those numbers
 * to ARGB through the font's colours, optionally overridden by one of the palettes passed to the
 * constructor and chosen with setPalette, and caches the result in images. Layout works on char
 * arrays: width and drawGlyphs measure and place a single line, wrap splits text into lines, and
 * drawBoxed and drawScrolled pass the wrapped lines to drawLines, which places them by anchor.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// .ssf: height, spacing, colours (RGB of colour 1..n), then glyphs: char, width, a colour number a pixel
public final class BitmapFont {
    public int height;
    public int spacing;
    /**
     * Index 0 is left unset because colour number 0 is drawn transparent; the file's colours fill
     * 1..n.
     */
    private int[] colours;
    /**
     * Each entry packs a colour number in its top byte and a replacement RGB in its low 24 bits.
     */
    private int[][] palettes;
    /**
     * 0 uses the font's own colours; a value p above 0 applies palettes[p - 1].
     */
    private int palette;
    private char[] chars;
    private int[] widths;
    private byte[][] pixels;
    /**
     * Cache indexed [palette][glyph], filled lazily by image().
     */
    private Image[][] images;

    public BitmapFont(byte[] data, int[][] palettes) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            this.height = in.readUnsignedByte();
            this.spacing = in.readUnsignedByte();
            this.colours = new int[in.readUnsignedByte() + 1];
            for (int i = 1; i < this.colours.length; ++i) {
                this.colours[i] = in.readInt();
            }
            int count = in.readUnsignedShort();
            this.chars = new char[count];
            this.widths = new int[count];
            this.pixels = new byte[count][];
            for (int i = 0; i < count; ++i) {
                this.chars[i] = in.readChar();
                this.widths[i] = in.readUnsignedByte();
                // Pixels are row-major, width times height bytes per glyph, the layout
                // createRGBImage takes.
                this.pixels[i] = new byte[this.widths[i] * this.height];
                in.readFully(this.pixels[i]);
            }
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
        this.palettes = palettes;
        // One cache row for the font's own colours plus one per palette, so a null palettes still
        // gets the plain row.
        this.images = new Image[(palettes == null ? 0 : palettes.length) + 1][this.chars.length];
    }

    public final void setPalette(int palette) {
        this.palette = palette;
    }

    // the glyph of a char; the first glyph (space) for chars the font lacks
    private int glyph(char c) {
        // Linear search for each char; if a char appears twice, the first glyph wins.
        for (int i = 0; i < this.chars.length; ++i) {
            if (this.chars[i] == c) {
                return i;
            }
        }
        return 0;
    }

    private Image image(int glyph) {
        if (this.images[this.palette][glyph] == null) {
            // Works on a copy so palette overrides never change the font's own colours.
            int[] rgb = new int[this.colours.length];
            System.arraycopy(this.colours, 0, rgb, 0, rgb.length);
            if (this.palette > 0) {
                for (int i = 0; i < this.palettes[this.palette - 1].length; ++i) {
                    // E.g. an entry 0x02FF0000 sets colour number 2 to 0xFF0000.
                    rgb[this.palettes[this.palette - 1][i] >>> 24] = this.palettes[this.palette - 1][i] & 0xFFFFFF;
                }
            }
            int[] argb = new int[this.pixels[glyph].length];
            for (int i = 0; i < argb.length; ++i) {
                // Colour 0 becomes fully transparent; any other number gets alpha 0xFF.
                argb[i] = this.pixels[glyph][i] == 0 ? 0 : 0xFF000000 | rgb[this.pixels[glyph][i]];
            }
            // processAlpha true keeps the colour-0 pixels see-through.
            this.images[this.palette][glyph] = Image.createRGBImage(argb, this.widths[glyph], this.height, true);
        }
        return this.images[this.palette][glyph];
    }

    public final int width(char[] text) {
        return this.width(text, 0, text.length);
    }

    private int width(char[] text, int from, int to) {
        int w = 0;
        for (int i = from; i < to; ++i) {
            // Chars the font lacks count with glyph 0's width.
            w += this.widths[this.glyph(text[i])];
        }
        return w;
    }

    public final void drawText(Graphics graphics, char[] text, int x, int y, int anchor) {
        // Resets the clip to a fixed 176 by 208 area from the origin, so a clip left by an earlier
        // cell draw does not cut the text.
        graphics.setClip(0, 0, 176, 208);
        this.drawGlyphs(graphics, text, x, y, anchor);
    }

    private void drawGlyphs(Graphics graphics, char[] text, int x, int y, int anchor) {
        // x moves by the whole or half the line width; a 40-pixel line with HCENTER at x 88 starts
        // at 68. LEFT or no horizontal flag leaves x as given.
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= this.width(text) / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= this.width(text);
        }
        // The vertical anchor uses the font height alone, not the spacing.
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= this.height / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= this.height;
        }
        for (int i = 0; i < text.length; ++i) {
            int glyph = this.glyph(text[i]);
            graphics.drawImage(this.image(glyph), x, y, Graphics.TOP | Graphics.LEFT);
            x += this.widths[glyph];
        }
    }

    // breaks the text at spaces into lines no wider than width
    public final char[][] wrap(char[] text, int width) {
        Vector lines = new Vector();
        int start = 0;
        int space = -1;
        int w = 0;
        for (int i = 0; i < text.length; ++i) {
            if (text[i] == ' ') {
                space = i;
            }
            w += this.widths[this.glyph(text[i])];
            // Once the running width passes the limit, the line breaks at the last space seen,
            // which is dropped, and w is recomputed for the chars after it up to i. While no space
            // has been seen since start, nothing is broken, so one long word stays on a line wider
            // than width.
            if (w > width && space > start) {
                lines.addElement(this.copy(text, start, space));
                start = space + 1;
                w = this.width(text, start, i + 1);
            }
        }
        // The rest always becomes the last line, so empty text gives one empty line.
        lines.addElement(this.copy(text, start, text.length));
        char[][] result = new char[lines.size()][];
        lines.copyInto(result);
        return result;
    }

    private char[] copy(char[] text, int from, int to) {
        char[] line = new char[to - from];
        System.arraycopy(text, from, line, 0, line.length);
        return line;
    }

    public final void drawBlock(Graphics graphics, char[] text, int x, int y, int w, int h, int anchor) {
        // Integer.MAX_VALUE as lineCount means every line from the first.
        this.drawBoxed(graphics, text, x, y, w, h, anchor, 0, Integer.MAX_VALUE);
    }

    // lines firstLine.. of the wrapped text, placed in the box by the anchor
    public final void drawBoxed(Graphics graphics, char[] text, int x, int y, int w, int h, int anchor, int firstLine, int lineCount) {
        graphics.setClip(0, 0, 176, 208);
        this.drawLines(graphics, this.wrap(text, w), x, y, w, h, anchor, firstLine, lineCount);
    }

    private void drawLines(Graphics graphics, char[][] lines, int x, int y, int w, int h, int anchor, int firstLine, int lineCount) {
        // count is capped by the lines left after firstLine; a firstLine past the end makes count
        // negative and nothing is drawn.
        int count = Math.min(lineCount, lines.length - firstLine);
        int lineHeight = this.height + this.spacing;
        if ((anchor & Graphics.VCENTER) != 0) {
            // Placement uses count lines of height plus spacing; 3 lines of 12 + 2 in a 60-high
            // box with VCENTER start (60 - 42) / 2 = 9 pixels down.
            y += (h - count * lineHeight) / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y += h - count * lineHeight;
        }
        if ((anchor & Graphics.HCENTER) != 0) {
            // x moves to the box's anchor point, and each line then keeps only its horizontal flag
            // with TOP, so drawGlyphs aligns every line against that point.
            x += w / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x += w;
        }
        for (int i = 0; i < count; ++i) {
            this.drawGlyphs(graphics, lines[firstLine + i], x, y + i * lineHeight, (anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) | Graphics.TOP);
        }
    }

    // wrapped text in a clipped box, moved up a pixel every speed calls; returns the new scroll
    public final int drawScrolled(Graphics graphics, char[] text, int x, int y, int w, int h, int anchor, int scroll, int speed, int colour) {
        // The clip is the box itself, so lines scrolled above it are cut off.
        graphics.setClip(x, y, w, h);
        if (colour != 0) {
            graphics.setColor(colour);
            graphics.fillRect(x, y, w, h);
        }
        char[][] lines = this.wrap(text, w);
        int textHeight = lines.length * (this.height + this.spacing);
        int offset = 0;
        // Scrolling happens only when the text is taller than the box; otherwise scroll comes back
        // unchanged. offset grows one pixel per speed calls: speed 3 and scroll 30 give 10. Once
        // offset passes the whole text height both restart at 0, so the text rolls by again. The
        // caller has to pass the returned scroll back in on each call.
        if (textHeight > h) {
            offset = scroll / speed;
            if (offset > textHeight) {
                offset = 0;
                scroll = 0;
            }
            ++scroll;
        }
        // Vertical flags are dropped and the box height becomes textHeight, so lines start at the
        // box top minus the offset.
        this.drawLines(graphics, lines, x, y - offset, w, textHeight, anchor & ~(Graphics.VCENTER | Graphics.BOTTOM), 0, Integer.MAX_VALUE);
        return scroll;
    }
}
