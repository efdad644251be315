/*
 * Runs the trial build through its limits: the main menu uses the trial label and disables
 * Records, and two extra launches are recorded before playing. Starting a game passes through the
 * trial page to the bowler list, where only the first bowler is enabled, and the game has three
 * frames. After the result the try page appears, the trial has expired and Start is disabled. Fire
 * then ends the MIDlet, and the URL the emulator reports through its message listener must end
 * with the ms-demoUrl property.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import org.junit.Test;
import org.microemu.app.ui.Message;

import vallevel.Framework;

/* The trial build (target/bowling-trial.jad): trial menus, three-frame games, expiry after three plays, the buy link. */
public class TrialTest {
    /**
     * Holds the text of the last emulator message, which carries the requested buy link, and is
     * static so the listener lambda can assign it.
     */
    private static String requested;

    @Test
    public void threePlaysThenTheTryPageAndTheBuyLink() {
        Message.addListener((level, title, text, e) -> requested = text);
        start("target/bowling-trial.jad");
        toMainMenu();
        ScrollableList menu = ((MainMenu) screen()).list;
        assertEquals(StringTable.getString(223), menu.itemLabel.text);
        assertFalse("Records are not in the trial", menu.isEnabled(3));
        // Together with the launch counted at start, these make the three launches after which the
        // trial ends.
        Device.recordLaunch();
        Device.recordLaunch();

        // demoScreen is non-null while the trial page is shown, so the presses stop when it
        // appears and again when it goes.
        pressUntil(FIRE, "the trial page", () -> field(Device.class, null, "demoScreen") != null);
        pressUntil(FIRE, "the bowlers", () -> field(Device.class, null, "demoScreen") == null);
        waitForScreen(CharacterScreen.class);
        assertFalse("only the first bowler plays the trial", ((Screen) screen()).list.isEnabled(1));
        startGame();
        assertEquals("trial games have three frames", 3, game().game.frameCount);
        playUntil(VersusScreen.class);
        press(FIRE);
        waitFor("the try page", () -> field(Device.class, null, "demoScreen") != null);
        assertTrue("three plays end the trial", Device.isDemo());
        MainMenu next = (MainMenu) field(TransitionScreen.class, screen(), "target");
        assertFalse("start is disabled", next.list.isEnabled(1));
        Framework.screen.keyPressed(FIRE);
        // An inputState of 3 is taken as the MIDlet having ended.
        waitFor("the MIDlet to end", () -> (Integer) field(Framework.class, null, "inputState") == 3);
        waitFor("the buy link", () -> requested != null);
        assertTrue(requested, requested.endsWith(InputLoop.getAppProperty("ms-demoUrl")));
        assertNotNull(InputLoop.getAppProperty("ms-demoUrl"));
    }
}
