/*
 * Keeps one prefetched MIDI player per loaded tune, addressed by the index that load returns, and
 * plays at most one tune at a time. play does nothing unless soundOn is set; otherwise it stops
 * the current tune, rewinds the chosen one and starts it.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MidiPlayer {
    public boolean soundOn;
    private Vector players = new Vector();
    private Player current;

    /**
     * A tune that cannot be created or prefetched still takes an index, stored as null, so ids
     * follow load order: the third load returns 2 even if the first two failed.
     */
    public final int load(InputStream data, int flags) {
        Player player;
        try {
            player = Manager.createPlayer(data, "audio/midi");
            player.prefetch();
        } catch (Exception e) {
            // no sound device: this one stays silent
            player = null;
        }
        this.players.addElement(player);
        return this.players.size() - 1;
    }

    public final void play(int id) {
        Player player = (Player) this.players.elementAt(id);
        if (!this.soundOn || player == null) {
            return;
        }
        // Stopping first means a replay of the current tune restarts it from the beginning.
        this.stop();
        try {
            player.setMediaTime(0L);
            player.start();
            this.current = player;
        } catch (Exception e) {
        }
    }

    public final void stop() {
        try {
            if (this.current != null) {
                this.current.stop();
            }
        } catch (Exception e) {
        }
        // current is cleared even if stop threw, so a failing player is never stopped twice.
        this.current = null;
    }
}
