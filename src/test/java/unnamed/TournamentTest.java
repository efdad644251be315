/*
 * Opens tournament mode, picks the first bowler and starts a match, checking that the opponent is
 * the one pickOpponent chooses for bowler 0. Aiming presses run until the result screen, noting
 * whether the match ever passed states 11 to 15. It then compares the two score cards, checks
 * which side the result screen puts the player on, and reads the saved record: progress 2 and rank
 * equal to the score after a win, progress 1 and rank 0 otherwise.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import org.junit.Test;

/* A match against the computer, decided by score; a win advances the tournament and is saved. */
public class TournamentTest {
    @Test
    public void aMatchAgainstTheComputerToTheComparison() {
        start("target/bowling.jad");
        toMainMenu();
        openMode(0);
        pressUntil(FIRE, "the bowlers", () -> screen() instanceof CharacterScreen);
        waitForScreen(CharacterScreen.class);
        pressUntil(FIRE, "the match", () -> game() instanceof BattleScreen);
        BattleScreen match = (BattleScreen) game();
        assertEquals(GameController.pickOpponent(new PlayerRecord(0)).index, match.player.index);
        GameState mine = match.playerGauge, computer = match.enemyGauge;
        boolean computerThrew = false;
        while (!(screen() instanceof VersusScreen)) {
            pressAiming();
            // Sampled on every pass, since the computer's states can come and go between the
            // player's presses.
            computerThrew |= match.state >= 11 && match.state <= 15;
        }
        waitForScreen(VersusScreen.class);
        // getRoll(4, 0) >= 0 shows that the computer bowled at least into frame index 4.
        assertTrue("the computer throws its own frames", computerThrew && computer.getRoll(4, 0) >= 0);
        int player = mine.getScore();
        // A tie counts as a loss here.
        boolean won = player > computer.getScore();
        assertEquals(won, ((VersusScreen) screen()).playerIsLeft);
        PlayerRecord saved = new PlayerRecord(0);
        assertEquals("a win advances the tournament", won ? 2 : 1, saved.tournamentProgress);
        assertEquals(won ? player : 0, saved.rank);
        pressUntil(FIRE, "the bowlers", () -> screen() instanceof CharacterScreen);
    }
}
