package unnamed;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class StartTest {
    @Test
    public void languageIntroAndSoundPromptLeadToTheMainMenu() {
        Emulator.start("target/bowling.jad");
        Emulator.toMainMenu();
        assertFalse("the sound answer On unmutes", SoundManager.isMuted());
    }
}
