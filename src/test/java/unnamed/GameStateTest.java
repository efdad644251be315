/*
 * Checks GameState's scoring by throwing ball counts through it: each ball goes to addScore, and
 * advance is called once isFull reports the frame done. Mode 0 is used for ten-pin, 1 for the pin
 * challenge and 2 for three balls a frame.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameStateTest {
    // throws the balls in order, moving on whenever a frame is complete
    private static GameState play(int frames, int perFrame, int mode, int... balls) {
        GameState g = new GameState(frames, perFrame, (byte) mode);
        for (int b : balls) {
            g.addScore(b);
            if (g.isFull())
                g.advance();
        }
        return g;
    }

    // nine gutter frames, then the given tenth-frame balls
    private static GameState tenth(int... balls) {
        // Eighteen zeros, two per frame, fill frames 1 to 9 before the tenth-frame balls.
        int[] all = new int[18 + balls.length];
        System.arraycopy(balls, 0, all, 18, balls.length);
        return play(10, 2, 0, all);
    }

    @Test
    public void strikesAndSparesScoreTheirBonusBalls() {
        assertEquals(300, play(10, 2, 0, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10).getScore());
        // Frame 1 is 7 + 3 + 4 = 14, frame 2 is 14 + 4 + 2 = 20, frame 3 is 20 + 3 + 4 = 27, the
        // running total getRound returns.
        GameState g = play(10, 2, 0, 7, 3, 4, 2, 3, 4);
        assertEquals(14, g.getFrameTotal(0));
        assertEquals(20, g.getFrameTotal(1));
        assertEquals(27, g.getRound());
    }

    @Test
    public void tenthFrameBonusBallOnlyAfterStrikeOrSpare() {
        assertTrue(tenth(3, 4).isFull());
        GameState spare = tenth(7, 3);
        assertFalse(spare.isFull());
        assertTrue(spare.isLost());
        spare.addScore(5);
        assertTrue(spare.isFull());
        assertEquals(15, spare.getScore());
        GameState strikes = tenth(10, 10);
        assertTrue(strikes.isWon());
        assertFalse(strikes.isFull());
    }

    @Test
    public void totalsWaitForTheBonusBalls() {
        // After two strikes the first frame still needs a ball, so no total is known; a 4 makes it
        // 10 + 10 + 4 = 24 while frame 2 waits for its second bonus ball.
        assertEquals(-1, play(10, 2, 0, 10, 10).getRound());
        GameState g = play(10, 2, 0, 10, 10, 4);
        assertEquals(24, g.getFrameTotal(0));
        assertEquals(-1, g.getFrameTotal(1));
        assertEquals(-1, play(10, 2, 0, 5, 5).getFrameTotal(0));
    }

    @Test
    public void threeBallClearWithTheThirdBallHasNoBonus() {
        // 3, 3, 4 clears ten only with the third ball and scores 10, so 5 more gives 15; 3, 7
        // clears with the second and earns the next ball, 10 + 5 = 15.
        assertEquals(15, play(10, 3, 2, 3, 3, 4, 5, 0, 0).getFrameTotal(1));
        assertEquals(15, play(10, 3, 2, 3, 7, 5, 0, 0).getFrameTotal(0));
    }

    @Test
    public void pinChallengeIsARunningSumOfPoints() {
        GameState g = play(10, 1, 1, 12, 0, 15);
        assertEquals(12, g.getFrameTotal(1));
        assertEquals(27, g.getRound());
    }

    @Test
    public void forcedWinBeatsForcedLoss() {
        // three gutter frames against three strikes: filling both cards would tie at 60
        GameState winner = play(5, 2, 0, 0, 0, 0, 0, 0, 0);
        GameState loser = play(5, 2, 0, 10, 10, 10);
        winner.outcome = 1;
        loser.outcome = 2;
        assertTrue(winner.getScore() > loser.getScore());
        GameState unplayed = new GameState(5, 2, (byte) 0);
        unplayed.outcome = 1;
        // 150 is 5 × 30, a perfect five-frame card.
        assertEquals(150, unplayed.getScore());
    }
}
