package vallevel;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.Device;
import unnamed.GameCanvas;
import unnamed.Graphics2;
import unnamed.InputLoop;
import unnamed.Resources;
import unnamed.SoundManager;

public final class Framework extends MIDlet implements Runnable {

    //host screen for the game canvas
    public static Display display;
    //game canvas
    public static GameCanvas screen;
    //whether the game is bootstrapped
    private static boolean started;
    //whether the scene is running
    private static boolean running = true;
    //pending wake request
    private static volatile boolean wakePending;
    //whether the app is shutting down
    private static boolean halted;

    //wake the running thread early
    public static final void wake() {
        // Skipped while a wake is pending or after shutdown. The flag lets the loop skip its next
        // wait when the notify comes before it waits.
        if (!wakePending && !halted) {
            wakePending = true;
            synchronized (lock) {
                lock.notify();
            }
        }
    }

    //terminate the application without destroyApp()
    public static final void exitApp() {
        shutdown();
        // MIDP does not call destroyApp after notifyDestroyed, so cleanup runs here first.
        instance.notifyDestroyed();
    }

    private long startTime = -1L;
    private long pauseTime;
    private int elapsed;

    //paint coming from the canvas
    public final void paint(Graphics2 g) {
        if (started) {
            scene.paintFrame(g);
        }
    }

    private static int inputState;
    private static final int GAME_STATE_INIT = 0;
    private static final int GAME_STATE_PAUSED = 1;
    private static final int GAME_STATE_RUNNING = 2;
    private static final int GAME_STATE_EXIT = 3;

    //start or resume the game
    public final void startApp() throws MIDletStateChangeException {
        if (GAME_STATE_INIT == inputState) {
            launch();
        } else if (GAME_STATE_PAUSED == inputState) {
            inputState = GAME_STATE_RUNNING;
            scene.requestPause();
            // Moves the start time forward by the paused span, so getElapsed leaves the pause out.
            startTime += (long) (int) ( System.currentTimeMillis() - pauseTime );
            // Zero tells run to resume ticking instead of waiting with no timeout.
            pauseTime = 0L;
            //restart the running thread
            wakePending = false;
            wake();
        }
    }

    private final void launch() {
        //start the game
        inputState = GAME_STATE_RUNNING;
        // Set before the thread starts, so the first elapsed value is near zero.
        startTime = System.currentTimeMillis();
        display.setCurrent( screen );
        new Thread( this ).start();
    }

    //suspend the game: stop input and sound
    public final void suspend( boolean pauseSounds ) {
        // Uses the same monitor as tick and shutdown, so pausing never overlaps a scene step or
        // teardown.
        synchronized ( screen ) {
            if ( GAME_STATE_RUNNING == inputState ) {
                wakePending = false;

                SoundManager.pause( pauseSounds );
                scene.onFrame();

                // Any nonzero value makes run wait until woken instead of ticking.
                pauseTime = System.currentTimeMillis();

                inputState = GAME_STATE_PAUSED;
            }
        }
    }

    //pause the game: stop input and sound
    public final void pauseApp() {
        suspend( true );
    }

    //release all resources and terminate the running thread
    public static final void shutdown() {
        synchronized ( screen ) {
            if ( GAME_STATE_EXIT != inputState ) {
                //let a paused loop see that it must end
                wake();
                halted = true;

                // The loop ends after its current tick.
                running = false;
                scene.onUpdate();

                SoundManager.releaseAll();

                inputState = GAME_STATE_EXIT;
            }
        }
    }

    //destroy the game
    public final void destroyApp( boolean unconditional ) throws MIDletStateChangeException {
        shutdown();
    }

    //host MIDlet
    public static Framework instance;
    //entry scene
    public static InputLoop scene;

    //create the game and park until startApp
    public Framework() {
        instance = this;
        started = false;
        display = Display.getDisplay( this );
        screen = new GameCanvas();

        screen.game = this;
        inputState = GAME_STATE_INIT;

        Resources.init( this );
        scene = new Device();
    }

    //background thread loop
    public final void run() {
        SoundManager.prefetchDefault();
        scene.onStart();

        // Set after onStart, so paint draws nothing until the scene has started.
        started = true;

        try {
            while ( true ) {
                int timeout;
                SoundManager.applyPending();

                if ( 0L == pauseTime ) {
                    timeout = tick( getElapsed() );
                } else {
                    timeout = Integer.MAX_VALUE;
                }

                if ( !running ) {
                    break;
                }

                // Loops again without waiting when a wake is already pending or the scene asked
                // for no delay.
                if ( wakePending || timeout <= -1 ) {
                    Thread.yield();
                    continue;
                }

                //wait at least 1 ms; Integer.MAX_VALUE waits until woken
                switch ( timeout ) {
                    // Object.wait(0) waits forever, so 0 becomes the shortest real wait and
                    // Integer.MAX_VALUE becomes the unbounded one.
                    case 0:
                        timeout = 1;
                        break;
                    case Integer.MAX_VALUE:
                        timeout = 0;
                        break;
                }

                synchronized ( lock ) {
                    lock.wait( timeout );
                }
            }
        } catch ( InterruptedException e ) {
        } catch ( Throwable e ) {
            e.printStackTrace();
            exitApp();
        }
    }

    public static int frameRate = 13;

    /**
     * Runs one scene step with the elapsed time and returns the wait in milliseconds, where
     * Integer.MAX_VALUE means wait until woken.
     */
    public final int tick( int keyCode ) {
        //remember current time for delta (compensation)
        int time = ( int ) System.currentTimeMillis();
        //invalidate pending wake
        wakePending = false;
        synchronized ( screen ) {
            keyCode = scene.getKeyState( keyCode );
        }
        if ( !halted ) {
            screen.requestRepaint();
        }

        if ( Integer.MAX_VALUE != keyCode ) {
            //timed update
            keyCode -= (int) System.currentTimeMillis() - time;
            if (keyCode < 0) {
                keyCode = 0;
            }
            wakePending = keyCode <= -1;
        }

        return keyCode;
    }

    //number of milliseconds elapsed since the application was started
    public final int getElapsed() {
        // An int holds about 24 days of milliseconds.
        elapsed = ( int ) ( System.currentTimeMillis() - startTime );
        return elapsed;
    }

    private static final Object lock = new Object();
}
