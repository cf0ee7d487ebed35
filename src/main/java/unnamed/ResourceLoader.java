/*
 * Reads files packaged with the application. loadData opens a stream, loadBytes drains that stream
 * into a byte array, and loadImage decodes an image; I/O failures are rethrown as
 * RuntimeExceptions carrying the original message.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Image;

public final class ResourceLoader {
    public final byte[] loadBytes(String name) {
        InputStream in = this.loadData(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            // Copies at most 1024 bytes per read and stops as soon as read returns 0 or -1.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            in.close();
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
        return out.toByteArray();
    }

    public final Image loadImage(String name) {
        try {
            return Image.createImage("/" + name);
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    public final InputStream loadData(String name) {
        // The leading slash makes the name resolve from the root of the class path, not from this
        // class's package.
        return this.getClass().getResourceAsStream("/" + name);
    }
}
