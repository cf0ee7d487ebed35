/*
 * Starts the game on the first startApp call only: it creates the full-screen canvas, shows it and
 * runs it on its own thread. destroyApp clears the canvas's running flag and stops the music.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet {
    private GameCanvas canvas;

    protected void startApp() {
        // The null check keeps the existing canvas and its thread when startApp is called again
        // after a pause.
        if (this.canvas == null) {
            this.canvas = new GameCanvas(this);
            this.canvas.setFullScreenMode(true);
            Display.getDisplay(this).setCurrent(this.canvas);
            new Thread(this.canvas).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        this.canvas.running = false;
        this.canvas.renderer.midiPlayer.stop();
    }
}
