package unnamed;

import java.lang.reflect.Field;

import org.microemu.app.Headless;

import vallevel.Framework;

/* Starts the real MIDlet in MicroEmulator inside the test JVM and plays it with the phone's keys. */
public final class Emulator {
    /**
     * These are the character codes of the digit keys: '5' fires, '4' and '6' move sideways, '2'
     * and '8' move up and down.
     */
    public static final int FIRE = 53, LEFT = 52, RIGHT = 54, UP = 50, DOWN = 56, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    public static void start(String jad) {
        // The MIDlet must load through the test's class loader; otherwise the statics these tests
        // read would belong to another copy of the classes.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--propertiesjad", jad, "vallevel.Framework"});
        waitFor("the MIDlet's loop", () -> Framework.screen != null && Framework.scene != null && stage() == 22);
    }

    // a key pressed and released on the game's canvas; each waits until the game loop has taken it
    public static void press(int... keys) {
        for (int key : keys) {
            Framework.screen.keyPressed(key);
            waitFor("the key press to be taken", Emulator::keyTaken);
            // The pauses give the game loop ticks in which it sees the key held and then released.
            sleep(60);
            Framework.screen.keyReleased(key);
            waitFor("the key release to be taken", Emulator::keyTaken);
            sleep(120);
        }
    }

    // InputLoop queues key events until the loop's ticks take them
    private static boolean keyTaken() {
        // An empty queue is one where head equals tail. equals is used because reflection returns
        // boxed values.
        return field(InputLoop.class, Framework.scene, "head").equals(field(InputLoop.class, Framework.scene, "tail"));
    }

    // waits until the current screen is of the given class and has stopped moving, so it takes keys
    // (twice, a tick apart: Device makes a screen current just before it starts to move in)
    public static void waitForScreen(final Class<?> type) {
        // isActive is true while a screen is still moving in, and keys are not taken then.
        Condition idle = () -> type.isInstance(screen()) && !((AppHost) screen()).isActive();
        waitFor(type.getSimpleName(), idle);
        sleep(120);
        waitFor(type.getSimpleName(), idle);
    }

    public static Object screen() {
        // currentScreen is static, so no owner is passed.
        return field(Device.class, null, "currentScreen");
    }

    public static int stage() {
        return ((Number) field(Device.class, Framework.scene, "stage")).intValue();
    }

    // the game mode running under the GameController, or null
    public static GameScreen game() {
        // This is null outside a game, so conditions must check for null before using the result.
        return screen() instanceof GameController ? (GameScreen) field(GameController.class, screen(), "currentState") : null;
    }

    // from the main menu to More modes and its option (0 tournament, 1 pin challenge, 2 three-ball), then to the bowlers
    public static void openMode(int option) {
        press(RIGHT);
        pressUntil(FIRE, "the mode dialog", () -> screen() instanceof Dialog);
        waitForScreen(Dialog.class);
        for (int i = 0; i < option; i++) {
            press(RIGHT);
        }
    }

    // from the main menu (or the mode dialog) through the bowler and alley lists (first entries) into the game
    public static void startGame() {
        if (!(screen() instanceof CharacterScreen)) {
            pressUntil(FIRE, "the bowlers", () -> screen() instanceof CharacterScreen);
        }
        waitForScreen(CharacterScreen.class);
        pressUntil(FIRE, "the alleys", () -> screen() instanceof OptionsScreen);
        waitForScreen(OptionsScreen.class);
        pressUntil(FIRE, "the game", () -> !(screen() instanceof OptionsScreen));
        waitFor("the game", () -> game() != null && game().state == 0);
    }

    // presses select as a player does until the game leaves for the given screen
    public static void playUntil(Class<?> type) {
        // A whole game gets ten minutes; if it runs longer, waitForScreen below fails the test.
        long end = System.currentTimeMillis() + 600000;
        while (!type.isInstance(screen()) && System.currentTimeMillis() < end) {
            press(FIRE);
        }
        waitForScreen(type);
    }

    // presses select as a player who aims: the arrow near the middle, little spin, then any power
    public static void pressAiming() {
        GameScreen game = game();
        if (game != null && game.state == 2) {
            waitFor("the arrow near the middle", () -> Math.abs(game.scrollingList.getOffsetPosition() - 2048) < 400);
        } else if (game != null && game.state == 3) {
            // Fire is pressed only once the moving meter is near its middle, so the throw lands
            // predictably.
            waitFor("little spin", () -> Math.abs(game.swinger.angle) < 500);
        }
        press(FIRE);
    }

    public static Object field(Class<?> type, Object owner, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void setField(Class<?> type, String name, Object value) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            // Only static fields can be set this way, since the owner is null.
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    // presses the key again while nothing happens, as a player does
    public static void pressUntil(int key, String what, Condition c) {
        // The key is pressed again on every poll until the condition holds or the 20 s limit
        // passes.
        waitFor(what, () -> {
            press(key);
            return c.holds();
        });
    }

    public static void waitFor(String what, Condition c) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            try {
                if (c.holds()) {
                    return;
                }
            } catch (Exception e) {
            }
            sleep(50);
        }
        // The current screen is named in the message to show where the run got stuck.
        throw new AssertionError("timed out waiting for " + what + " on " + screen());
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
    }

    // from the language list to the main menu, answering the sound prompt with On (right, then select)
    public static void toMainMenu() {
        press(FIRE);
        waitForScreen(Dialog.class);
        // RIGHT moves to On and FIRE confirms it.
        press(RIGHT, FIRE);
        waitForScreen(MainMenu.class);
    }
}
