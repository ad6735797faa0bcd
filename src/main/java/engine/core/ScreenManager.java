package engine.core;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the sounds: sound n is the resource "/n.wav".
 */
public final class ScreenManager {

    public void play(int sound, int times) throws Exception {
        Player player = Manager.createPlayer(getClass().getResourceAsStream("/" + sound + ".wav"), "audio/x-wav");
        player.setLoopCount(times);
        player.start();
    }
}
