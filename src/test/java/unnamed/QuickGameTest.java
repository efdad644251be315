/*
 * Plays a full ten-frame quick game from the main menu with the emulator. It checks that the score
 * card ends on frame index 9, that its total equals the tenth frame's running total and is shown
 * on the result screen, and that the demo_game record store holds a launch count of 1 before
 * returning to the menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class QuickGameTest {
    @Test
    public void tenFramesFromTheMainMenuToTheResultAndBack() throws Exception {
        start("target/bowling.jad");
        toMainMenu();
        startGame();
        GameState card = game().game;
        // Starting the game must switch the sound manager to track 1.
        assertEquals(1, SoundManager.currentTrack);
        playUntil(VersusScreen.class);
        assertEquals(9, card.currentFrame);
        assertTrue("the tenth frame is complete", card.isFull());
        int score = card.getScore();
        assertEquals(card.getFrameTotal(9), score);
        assertEquals(Integer.toString(score), ((Widget) field(VersusScreen.class, screen(), "leftCaption")).text);
        // openRecordStore with false fails if the store does not exist, so this also asserts that
        // the launch record was written.
        RecordStore launches = RecordStore.openRecordStore("demo_game", false);
        assertEquals("the game counted its launch", 1, launches.getRecord(1)[0]);
        launches.closeRecordStore();
        press(FIRE);
        waitForScreen(MainMenu.class);
    }
}
