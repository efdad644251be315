/*
 * Checks tournament rules directly on PlayerRecord and GameController without playing. For each of
 * six bowlers and rounds 1 to 20, the picked opponent must be another bowler from 0 to 5 and the
 * alley must be from 0 to 6, with alley 6 used exactly from round 16 on. The second test resets
 * unlocks and steps one record through rounds 1, 2, 5 and 20, checking the code that unlockReward
 * returns at each.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class TournamentRulesTest {
    /**
     * Runs once before both tests, which share the started emulator and its static state.
     */
    @BeforeClass
    public static void start() {
        Emulator.start("target/bowling.jad");
    }

    @Test
    public void opponentsAndAlleysAcrossTheRounds() {
        for (int bowler = 0; bowler < 6; bowler++) {
            PlayerRecord record = new PlayerRecord(bowler);
            for (int round = 1; round <= 20; round++) {
                record.tournamentProgress = (byte) round;
                int opponent = GameController.pickOpponent(record).index;
                assertTrue(opponent >= 0 && opponent <= 5);
                assertNotEquals("nobody plays himself", bowler, opponent);
                int alley = GameController.pickOpponentSlot(record);
                assertTrue(alley >= 0 && alley <= 6);
                // The equality holds both ways: rounds 16 to 20 must use alley 6, and rounds 1 to
                // 15 must not.
                assertEquals("the last cup is played at the seventh alley", round > 15, alley == 6);
            }
        }
    }

    @Test
    public void winsUnlockAlleysBowlersAndTheBonus() {
        // Unlocks are static and shared with the other test, so they are cleared first for the
        // first-win reward to count as new.
        PlayerRecord.resetUnlocks();
        PlayerRecord record = new PlayerRecord(0);
        PlayerRecord opponent = new PlayerRecord(4);
        record.tournamentProgress = 1;
        // Reward codes as asserted here: 2 opens an alley, 1 opens an opponent, 3 gives the bonus,
        // and 0 gives nothing.
        assertEquals("the first win opens its alley", 2, record.unlockReward(3, opponent));
        assertEquals("only once", 0, record.unlockReward(3, opponent));
        record.tournamentProgress = 2;
        assertEquals(0, record.unlockReward(4, opponent));
        record.tournamentProgress = 5;
        assertEquals("a cup's last match opens the opponent", 1, record.unlockReward(4, opponent));
        assertTrue(!PlayerRecord.isPendingTournament(4));
        record.tournamentProgress = 20;
        assertEquals("the last match gives the bonus", 3, record.unlockReward(4, opponent));
        assertTrue(record.bonusAwarded);
    }
}
