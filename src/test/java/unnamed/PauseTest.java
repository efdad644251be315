/*
 * Interrupts the running MIDlet the way a phone does, hiding the canvas and pausing the app, then
 * showing and starting it again and pressing a key. At the main menu the menu music returns; in a
 * game at the aiming state the pause menu appears, and Resume, its first item, brings back the
 * same throw with the sound on and track 1 current.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

import vallevel.Framework;

/* An interruption (the canvas hidden, the MIDlet paused by the host) shows the paused screen; a key resumes. */
public class PauseTest {
    private static void interrupt() throws Exception {
        Framework.screen.hideNotify();
        MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).pauseApp();
        assertTrue("the paused screen shows", InputLoop.paused);
        assertEquals("the music stops", -1, field(SoundManager.class, null, "playingTrack"));
        Framework.screen.showNotify();
        MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).startApp();
        press(FIRE);
        waitFor("the game to run again", () -> !InputLoop.paused);
    }

    @Test
    public void aKeyResumesTheMenuAndTheGame() throws Exception {
        start("target/bowling.jad");
        toMainMenu();
        interrupt();
        waitFor("the menu music", () -> (Integer) field(SoundManager.class, null, "playingTrack") == 0);
        assertTrue(screen() instanceof MainMenu);

        startGame();
        GameScreen game = game();
        pressUntil(FIRE, "aiming", () -> game.state == 2);
        interrupt();
        // In a game the key leads on to the pause menu rather than straight back to the throw.
        waitForScreen(MainMenuScreen.class);
        press(FIRE);
        waitForScreen(GameController.class);
        assertEquals("the game goes on where it was", 2, game.state);
        assertFalse(SoundManager.isMuted());
        assertEquals(1, SoundManager.currentTrack);
    }
}
