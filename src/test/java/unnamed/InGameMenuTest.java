/*
 * Plays one game in the emulator and drives its pause menu. Resume keeps the same GameScreen at
 * the aiming state, Restart after confirming empties the card and returns to state 0, and Sound
 * turned Off mutes and comes back to the pause menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import org.junit.Test;

/* Back in a game opens the pause menu: Resume 0, Restart 1, Sound 2, Main menu 3. */
public class InGameMenuTest {
    private static void pauseAndChoose(int item) {
        press(SOFT_RIGHT);
        waitForScreen(MainMenuScreen.class);
        for (int i = 0; i < item; i++) {
            press(RIGHT);
        }
        press(FIRE);
    }

    @Test
    public void resumeRestartSoundAndMainMenu() {
        start("target/bowling.jad");
        toMainMenu();
        startGame();
        GameScreen game = game();
        pressUntil(FIRE, "aiming", () -> game.state == 2);

        pauseAndChoose(0);
        waitForScreen(GameController.class);
        assertSame(game, game());
        assertEquals("Resume returns to the same throw", 2, game.state);

        // A ball must be on the card so that Restart has something to clear.
        pressUntil(FIRE, "the first ball on the card", () -> game.game.getRoll(0, 0) >= 0);
        pauseAndChoose(1);
        waitForScreen(Dialog.class);
        press(RIGHT, FIRE);
        waitForScreen(GameController.class);
        assertEquals("Restart clears the card", -1, game.game.getRoll(0, 0));
        assertEquals(0, game.state);

        pauseAndChoose(2);
        waitForScreen(Dialog.class);
        press(LEFT, FIRE);
        waitForScreen(MainMenuScreen.class);
        assertTrue(SoundManager.isMuted());
        // One RIGHT from Sound reaches Main menu, whose dialog also confirms with RIGHT then FIRE.
        press(RIGHT, FIRE);
        waitForScreen(Dialog.class);
        press(RIGHT, FIRE);
        waitForScreen(MainMenu.class);
    }
}
