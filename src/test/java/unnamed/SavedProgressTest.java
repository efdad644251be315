/*
 * Writes one bowler's record and the unlock flags through PlayerRecord, then reads them into fresh
 * objects to check that each field round-trips and that bowler 5's record stays separate. Calling
 * resetUnlocks before loadUnlocks makes the asserted values come from storage rather than from the
 * static fields already set. Last, it records the maximum number of launches, zeroes the in-memory
 * count by reflection and calls the private expireEvents.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

/* What the games save in RMS is what a new start reads back. */
public class SavedProgressTest {
    @Test
    public void recordsUnlocksAndLaunchCountAreReadBack() throws Exception {
        Emulator.start("target/bowling.jad");
        PlayerRecord saved = new PlayerRecord(4);
        saved.rank = 250;
        saved.vault = 300;
        saved.jump = 3;
        saved.tournamentProgress = 7;
        saved.swing = 2;
        saved.save();
        PlayerRecord.unlockedTournaments = 15;
        PlayerRecord.unlockedFlags = 5;
        PlayerRecord.saveUnlocks();

        PlayerRecord read = new PlayerRecord(4);
        assertEquals(250, read.rank);
        assertEquals(300, read.vault);
        assertEquals(3, read.jump);
        assertEquals(7, read.tournamentProgress);
        assertEquals(2, read.swing);
        assertEquals("another bowler keeps his own record", 0, new PlayerRecord(5).rank);
        PlayerRecord.resetUnlocks();
        PlayerRecord.loadUnlocks();
        assertEquals(15, PlayerRecord.unlockedTournaments);
        assertEquals(5, PlayerRecord.unlockedFlags);

        for (int i = 0; i < Device.kMaximumLaunchCount; i++) {
            Device.recordLaunch();
        }
        // With the in-memory count zeroed, the demo state checked below has to come from what
        // expireEvents loads from storage.
        Emulator.setField(Device.class, "launchCount", (byte) 0);
        Method load = Device.class.getDeclaredMethod("expireEvents");
        load.setAccessible(true);
        load.invoke(null);
        assertTrue("three saved launches end the trial", Device.isDemo());
    }
}
