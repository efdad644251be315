/*
 * Plays mode 2, whose game screen is a GameScreen2, pressing the aiming sequence until the result
 * screen and noting whether the screen ever passed through state 10. Then it checks that frames 0
 * to 8 end at ten pins or with a third roll recorded, that the shown score is correct, and that
 * the bowler's three skill rates at level 4 match what a fresh PlayerRecord reads from storage.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import org.junit.Test;

/* Ten frames of up to three balls; the total x5 may raise a skill, which is saved. */
public class ThreeBallTest {
    @Test
    public void tenFramesOfThreeBallsToTheResult() {
        start("target/bowling.jad");
        toMainMenu();
        openMode(2);
        startGame();
        GameScreen game = game();
        assertTrue(game instanceof GameScreen2);
        boolean award = false;
        while (!(screen() instanceof VersusScreen)) {
            pressAiming();
            // State 10 may last only between presses, so it is sampled after every aiming press
            // and or-ed in.
            award |= game.state == 10;
        }
        waitForScreen(VersusScreen.class);
        GameState card = game.game;
        // The tenth frame is left out, and getRoll(f, 2) >= 0 is taken as the third ball having
        // been thrown.
        for (int f = 0; f < 9; f++) {
            assertTrue("a frame ends at ten pins or after three balls",
                    card.getFramePins(f) <= 10 && (card.getFramePins(f) == 10 || card.getRoll(f, 2) >= 0));
        }
        assertEquals(Integer.toString(card.getScore()), ((Widget) field(VersusScreen.class, screen(), "leftCaption")).text);
        assertTrue("a first game's score x5 earns an award", award);
        PlayerRecord saved = new PlayerRecord(game.character.index);
        for (int skill = 0; skill < 3; skill++) {
            assertEquals("the award is saved", game.character.rate(skill, 4), saved.rate(skill, 4));
        }
        press(FIRE);
        waitFor("the main menu", () -> screen() instanceof MainMenu || screen() instanceof Dialog);
    }
}
