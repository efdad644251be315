/*
 * Drives the packaged game through the emulator into mode 1, then presses fire until the result
 * screen appears. After each thrown ball it checks that a hit advances the target counter and that
 * the panel shows the pattern's next target. The counter is the puzzle screen's private frame
 * field, read by reflection, and the pattern is picked by its level field. At the end it checks
 * that each frame's first roll is 0 or at least 11, and that the result labels show hits out of
 * ten, the score without the time bonus, and the total.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import org.junit.Test;

/* Ten targets in the order of a pattern, one ball each. */
public class PinChallengeTest {
    @Test
    public void tenTargetsInPatternOrderToTheResult() {
        start("target/bowling.jad");
        toMainMenu();
        openMode(1);
        startGame();
        PuzzleScreen game = (PuzzleScreen) game();
        int[] pattern = PuzzleScreen.patterns[(Integer) field(PuzzleScreen.class, game, "level")];
        int balls = 0;
        while (!(screen() instanceof VersusScreen)) {
            int state = game.state;
            int hits = (Integer) field(PuzzleScreen.class, game, "frame");
            press(FIRE);
            // Only the press that takes the state from 8 to 1 is counted as a thrown ball, so
            // balls - 1 indexes the frame just rolled.
            if (state == 8 && game.state == 1) {
                balls++;
                int hitsNow = (Integer) field(PuzzleScreen.class, game, "frame");
                assertEquals("a hit moves to the next target", game.game.getRoll(balls - 1, 0) > 0 ? hits + 1 : hits, hitsNow);
                // Pattern entries are read as one-based, so an entry of 3 expects frameIndex (3 -
                // 1) << 1 = 4 on the player panel.
                assertEquals("the panel shows the pattern's next target", (pattern[hitsNow] - 1) << 1,
                        field(Player2.class, ((GameScreen) game).player, "frameIndex"));
            }
        }
        waitForScreen(VersusScreen.class);
        int hits = (Integer) field(PuzzleScreen.class, game, "frame");
        int bonus = (Integer) field(PuzzleScreen.class, game, "timeBonus");
        int total = game.game.getScore();
        for (int f = 0; f < 10; f++) {
            int points = game.game.getRoll(f, 0);
            assertTrue("a miss scores 0, a hit at least 11", points == 0 || points >= 11);
        }
        assertEquals(hits + "/10", ((Widget) field(VersusScreen.class, screen(), "menuLabel")).text);
        // leftCaption holds the score minus the time bonus; for example, a total of 150 with a
        // bonus of 30 shows 120.
        assertEquals(Integer.toString(total - bonus), ((Widget) field(VersusScreen.class, screen(), "leftCaption")).text);
        assertEquals(Integer.toString(total), ((Widget) field(VersusScreen.class, screen(), "result1")).text);
        press(FIRE);
        waitFor("the main menu", () -> screen() instanceof MainMenu || screen() instanceof Dialog);
    }
}
