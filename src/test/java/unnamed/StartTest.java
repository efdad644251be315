/*
 * Walks the opening sequence in the emulator: fire past the first screen, wait for intro stage 5,
 * and fire to reach stage 6. It then answers the sound dialog with right then fire, and checks
 * that the main menu opens unmuted.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class StartTest {
    @Test
    public void languageIntroAndSoundPromptLeadToTheMainMenu() {
        Emulator.start("target/bowling.jad");
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the last intro image", () -> Emulator.stage() == 5);
        Emulator.press(Emulator.FIRE);
        assertEquals("select on the last intro image opens the menu", 6, Emulator.stage());
        Emulator.waitForScreen(Dialog.class);
        // Right moves the dialog's choice to On before fire confirms it.
        Emulator.press(Emulator.RIGHT, Emulator.FIRE);
        Emulator.waitForScreen(MainMenu.class);
        assertFalse("the sound answer On unmutes", SoundManager.isMuted());
    }
}
