/*
 * Drives the main menu and its screens in one emulated MIDlet, started once for the class. The
 * tests run in name order and share state: each ends back at the main menu so the next can begin
 * there, b turns the sound back on before f checks the menu music, and z runs last because it ends
 * the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import vallevel.Framework;

/* The menus, options, help, records, exit and music, played in one MIDlet from the main menu: items 0 Quick game, 1 More modes, 2 Records, 3 Options, 4 Help, 5 Exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    @BeforeClass
    public static void startAtTheMainMenu() {
        start("target/bowling.jad");
        toMainMenu();
    }

    private static ScrollableList list() {
        return ((Screen) screen()).list;
    }

    // from the main menu: move left or right to the item and select it
    private static void open(int item) {
        // At most 12 presses, so a menu that does not move fails the assertion below instead of
        // looping forever.
        for (int i = 0; i < 12 && list().selected != item; i++) {
            press(list().selected < item ? RIGHT : LEFT);
        }
        assertEquals("the menu moved to the item", item, list().selected);
        press(FIRE);
    }

    private static void back(Class<?> to) {
        press(SOFT_RIGHT);
        waitForScreen(to);
    }

    @Test
    public void a_mainMenuMovesOpensAndReturns() {
        // Two RIGHTs from item 0 reach Records, item 2, whose label is string 75.
        press(RIGHT, RIGHT);
        assertEquals(StringTable.getString(75), list().itemLabel.text);
        press(LEFT);
        assertEquals(1, list().selected);
        // From More modes back to Records, which opens the StatusScreen.
        press(RIGHT, FIRE);
        waitForScreen(StatusScreen.class);
        back(MainMenu.class);
        synchronized (Framework.screen) { // a press and a release before the loop's next tick
            Framework.screen.keyPressed(RIGHT);
            Framework.screen.keyReleased(RIGHT);
        }
        waitForScreen(MainMenu.class);
        // Records is still selected on return, so 3 shows that the press in that single tick moved
        // one item.
        assertEquals("a press and a release in one tick both count", 3, list().selected);
    }

    @Test
    public void b_optionsSoundShowsAndChangesTheState() {
        open(3);
        waitForScreen(ChoiceScreen.class);
        press(FIRE);
        waitForScreen(Dialog.class);
        // The first Options entry opens the sound dialog, whose selection shows the current state.
        assertEquals("the dialog shows On", 1, ((Dialog) screen()).body.selected);
        press(LEFT, FIRE);
        waitForScreen(ChoiceScreen.class);
        assertTrue(SoundManager.isMuted());
        assertEquals("muting stops the music", -1, field(SoundManager.class, null, "playingTrack"));
        press(FIRE);
        waitForScreen(Dialog.class);
        assertEquals("the dialog shows Off", 0, ((Dialog) screen()).body.selected);
        press(RIGHT, FIRE);
        waitForScreen(ChoiceScreen.class);
        assertFalse(SoundManager.isMuted());
        back(MainMenu.class);
    }

    @Test
    public void c_resetRecordsClearsRecordsAndUnlocks() {
        PlayerRecord saved = new PlayerRecord(2);
        saved.rank = 77;
        saved.save();
        PlayerRecord.unlockedFlags = 3;
        PlayerRecord.saveUnlocks();
        open(3);
        waitForScreen(ChoiceScreen.class);
        // The second Options entry resets the records, after a dialog answered with RIGHT then
        // FIRE.
        press(RIGHT, FIRE);
        waitForScreen(Dialog.class);
        press(RIGHT, FIRE);
        waitForScreen(ChoiceScreen.class);
        assertEquals(0, new PlayerRecord(2).rank);
        // Clearing the field first makes the 1 below come from storage, not from memory.
        PlayerRecord.unlockedFlags = 0;
        PlayerRecord.loadUnlocks();
        assertEquals(1, PlayerRecord.unlockedFlags);
        back(MainMenu.class);
    }

    @Test
    public void d_helpPagesScrollAndAboutShowsTheVersion() {
        open(4);
        waitForScreen(OptionsMenu.class);
        press(FIRE);
        waitForScreen(Dialog.class);
        ScrollableTextItem page = ((Dialog) screen()).titleText;
        assertEquals(StringTable.getFormatted(40, new String[] {StringTable.getString(37)}), page.text);
        press(DOWN);
        assertTrue("down scrolls the page", page.scrollOffset < 0);
        press(UP);
        assertEquals(0, page.scrollOffset);
        back(OptionsMenu.class);
        // The third Help entry is the about page.
        press(RIGHT, RIGHT, FIRE);
        waitForScreen(Dialog.class);
        assertTrue(((Dialog) screen()).titleText.text.indexOf("1.0.0") >= 0);
        back(OptionsMenu.class);
        back(MainMenu.class);
    }

    @Test
    public void e_recordsShowWhatIsSaved() {
        PlayerRecord saved = new PlayerRecord(1);
        saved.rank = 123;
        saved.tournamentProgress = 11;
        saved.save();
        open(2);
        waitForScreen(StatusScreen.class);
        String overview = ((ScrollableTextItem) field(StatusScreen.class, screen(), "hintLabel")).text;
        // The overview has a line with character 1's name and its saved rank, and ends with string
        // 109 followed by 123.
        assertTrue(overview, overview.indexOf(PlayerRecord.getCharacterName(1) + " 123\n") >= 0);
        assertTrue(overview, overview.endsWith(StringTable.getString(109) + " 123"));
        // Two RIGHTs turn to the page with the progress and count labels.
        press(RIGHT, RIGHT);
        Widget progress = (Widget) field(StatusScreen.class, screen(), "statusLabel");
        assertEquals(StringTable.getString(48) + " 50%", progress.text);
        assertEquals("123", ((Widget) field(StatusScreen.class, screen(), "countLabel")).text);
        back(MainMenu.class);
    }

    @Test
    public void f_menusPlayTheMenuMusic() {
        assertEquals(0, SoundManager.currentTrack);
        assertEquals(0, field(SoundManager.class, null, "playingTrack"));
        // The player of track 0, kept to check that it is closed once unmuting restarts the music.
        Player player = ((Player[]) field(SoundManager.class, null, "players"))[0];
        SoundManager.setMuted(true);
        SoundManager.setMuted(false);
        assertEquals("unmuting resumes the music", 0, field(SoundManager.class, null, "playingTrack"));
        assertEquals("the restart closes the player it replaces", Player.CLOSED, player.getState());
    }

    @Test
    public void z_exitAsksAndYesEndsTheMidlet() {
        open(5);
        waitForScreen(Dialog.class);
        // FIRE on the dialog's default answer returns to the menu; Exit is still selected, so FIRE
        // asks again.
        press(FIRE);
        waitForScreen(MainMenu.class);
        press(FIRE);
        waitForScreen(Dialog.class);
        press(RIGHT, FIRE);
        waitFor("the MIDlet to end", () -> (Integer) field(Framework.class, null, "inputState") == 3);
    }
}
