import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The two music loops start and stop with their scenes, and stay off with sound off.
 * Without an audio device loadAudio's first WAV player fails and leaves every player null, so
 * the test makes the two MIDI players with the same Manager call as loadAudio (MicroEmulator's
 * MIDI player reports STARTED with no device too). WAV players cannot be made here at all.
 */
public class SoundTest extends Play {
    static int state(int index) {
        return ((Player[]) GameHost.get("GameScreen", "audioPlayers"))[index].getState();
    }

    /** A fresh start, with the music players loadAudio makes where there is audio. */
    static void startWithMusic() {
        GameHost.start();
        Player[] players = (Player[]) GameHost.get("GameScreen", "audioPlayers");
        String[] files = (String[]) GameHost.get("GameScreen", "audioFiles");
        for (int i = 4; i < 6; i++) {
            String file = files[i];
            players[i] = GameHost.run(() -> Manager.createPlayer(
                    GameHost.cls("GameScreen").getResourceAsStream(file), "audio/midi"));
        }
        GameHost.framesUntil(() -> scene() == 2, 20);
    }

    @Test
    public void musicLoopsPlayInTheirScenes() {
        startWithMusic();
        assertEquals("menu music", Player.STARTED, state(4));
        MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).pauseApp(); // window minimised
        assertNotEquals("no music while hidden", Player.STARTED, state(4));
        GameHost.key(GameHost.FIRE);
        GameHost.framesUntil(() -> scene() == 10, 20);
        assertEquals("comm-panel music", Player.STARTED, state(5));
        assertNotEquals(Player.STARTED, state(4));
        for (int i = 0; i < 100 && scene() == 10; i++) {
            GameHost.press(GameHost.FIRE);
            GameHost.frames(1);
            GameHost.release(GameHost.FIRE);
        }
        assertNotEquals("stops with the comm panel", Player.STARTED, state(5));
    }

    @Test
    public void soundOffSilencesTheMusic() {
        startWithMusic();
        MenuTest.keys(GameHost.LEFT, 3);
        GameHost.key(GameHost.FIRE);
        GameHost.key(GameHost.FIRE); // 音效 关
        GameHost.key(GameHost.SOFT_R);
        assertEquals(2, scene());
        assertNotEquals("no menu music", Player.STARTED, state(4));
        GameHost.key(GameHost.FIRE);
        GameHost.framesUntil(() -> scene() == 10, 20);
        assertNotEquals("no comm-panel music", Player.STARTED, state(5));
    }
}
