/*
 * Buffers key presses and releases in a 64-slot ring that stores a key, an action and a timestamp
 * for each event. The events are replayed to the subclass hooks only when getKeyState polls.
 * Pausing depends on shouldDrawFirst: onFrame enters the pause, and while paused a key release
 * resumes the loop and restarts sound. Per-key bit masks, built from keyCodes and keyTimes, record
 * which keys are held. Static helpers read the screen size and app properties through Framework.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;

import vallevel.Framework;

public abstract class InputLoop {
    public static boolean paused = false;
    private boolean inputBusy = false;
    private boolean pendingResume = false;
    public static boolean skipDelay = false;
    /**
     * keyCodes and keyTimes are used as parallel arrays. keyMask ORs together the keyTimes entry
     * at each index whose keyCodes entry matches.
     */
    private int[] keyCodes;
    private long[] keyTimes;
    private long lastTime = 0L;
    private long heldMask = 0L;
    /**
     * At the default of Integer.MAX_VALUE, expireEvents returns at once, so queued events are
     * never aged out.
     */
    private int holdMillis = Integer.MAX_VALUE;
    /**
     * Limits how many queued events one drain dispatches. At 1, each getKeyState call handles at
     * most one event.
     */
    private int repeatCount = 1;
    /**
     * head is the next event to process and tail is the next free slot. head == tail means the
     * ring is empty, and both indices wrap modulo 64.
     */
    private int[] keyBuffer = new int[64];
    private byte[] actionBuffer = new byte[64];
    private long[] timeBuffer = new long[64];
    private int head = 0;
    private int tail = 0;
    private boolean flushPending = false;

    public void onStart() {
    }

    public final void onFrame() {
        // Entering the pause stops and disables sound. It also clears pendingResume, so the next
        // release runs onResume only if requestPause sets the flag again.
        if(this.shouldDrawFirst((Graphics2)null)) {
            SoundManager.markStartPending();
            SoundManager.stopAll();
            this.pendingResume = false;
            SoundManager.disabled = true;
            paused = true;
        }

        // Clearing this lets paintFrame draw at most once per onFrame while paused.
        this.inputBusy = false;
    }

    public void onResume() {
    }

    private void resumeLoop() {
        if(this.pendingResume) {
            paused = false;
            this.markFlush();
            SoundManager.markStopPending();
            System.out.println("processResume 1");
            this.onResume();
            System.out.println("processResume 2");
        }

        SoundManager.disabled = false;
        // Playback restarts after a 2000 ms sleep when requestedTrack is 0 or skipDelay is set.
        // forceReload is set before play is called.
        if(SoundManager.requestedTrack == 0 || skipDelay) {
            try {
                Thread.sleep(2000L);
            } catch (Exception e) {
            }

            SoundManager.forceReload = true;
            SoundManager.play(SoundManager.requestedTrack, true);
        }

    }

    public final void requestPause() {
        // While shouldDrawFirst holds, resuming waits for the next key release. Otherwise the
        // queue is flushed and onResume runs at once.
        if(this.shouldDrawFirst((Graphics2)null)) {
            this.pendingResume = true;
        } else {
            this.markFlush();
            this.onResume();
        }

    }

    public void onUpdate() {
    }

    public int getHoldDelay(int key) {
        return Integer.MAX_VALUE;
    }

    public final long keyMask(int key) {
        if(this.keyCodes == null) {
            return 0L;
        } else {
            long mask = 0L;

            for(int index = 0; index < this.keyCodes.length; ++index) {
                if(key == this.keyCodes[index]) {
                    mask |= this.keyTimes[index];
                }
            }

            return mask;
        }
    }

    public final void resetQueue() {
        this.tail = 0;
        this.head = 0;
        this.lastTime = 0L;
        this.heldMask = 0L;
    }

    public final void markFlush() {
        this.flushPending = true;
    }

    /**
     * A press (1) sets the key's bits in heldMask and, when dispatched, in lastTime before
     * onKeyRepeat runs. A release (2) clears heldMask and either calls onKeyHeld or clears
     * lastTime. head advances for any action, so other action values are consumed silently.
     */
    private void processEvent(boolean dispatch) {
        int key = this.keyBuffer[this.head];
        byte action = this.actionBuffer[this.head];
        long mask = this.keyMask(key);
        switch(action) {
        case 1:
            this.heldMask |= mask;
            if(dispatch) {
                this.lastTime |= mask;
                this.onKeyRepeat(key);
            }
            break;
        case 2:
            this.heldMask &= ~mask;
            if(dispatch) {
                this.onKeyHeld(key);
            } else {
                this.lastTime &= ~mask;
            }
        }

        this.head = (this.head + 1) % 64;
    }

    private void expireEvents() {
        if(this.holdMillis != Integer.MAX_VALUE) {
            // Events older than holdMillis only update the masks. For example, with holdMillis
            // 500, an event stamped at t=1000 is dropped once the clock reaches 1500.
            while(this.head != this.tail && this.timeBuffer[this.head] + (long)this.holdMillis <= System.currentTimeMillis()) {
                this.processEvent(false);
            }

        }
    }

    private void enqueue(int key, byte action) {
        long now = System.currentTimeMillis();
        // Stale events are expired before the new event takes its slot. Its timestamp is taken
        // before that work.
        this.expireEvents();
        this.keyBuffer[this.tail] = key;
        this.actionBuffer[this.tail] = action;
        this.timeBuffer[this.tail] = now;
        this.tail = (this.tail + 1) % 64;
    }

    private void drain() {
        // A pending flush throws away every queued event and the held mask, and nothing is
        // dispatched on this call.
        if(this.flushPending) {
            this.resetQueue();
            this.flushPending = false;
        } else {
            this.expireEvents();

            int remaining;
            // The loop stops when the ring is empty or when repeatCount events have been
            // dispatched. processEvent(true) runs as the loop update.
            for(remaining = this.repeatCount; this.head != this.tail && remaining-- > 0; this.processEvent(true)) {
            }

            // lastTime is cleared after each drain, so its bits only describe presses dispatched
            // in this drain.
            this.lastTime = 0L;
        }
    }

    public final int getKeyState(int key) {
        if(paused) {
            // While paused, nothing is drained and a fixed 100 is returned instead of
            // getHoldDelay.
            return 100;
        } else {
            this.drain();
            return this.getHoldDelay(key);
        }
    }

    public final void paintFrame(Graphics2 graphics) {
        if(paused) {
            // This first call passes the real graphics, and its result is ignored.
            this.shouldDrawFirst(graphics);
            if(!this.inputBusy) {
                if(!this.shouldDrawFirst(graphics)) {
                    this.render(graphics);
                }

                this.inputBusy = true;
            }
        } else {
            this.render(graphics);
        }

    }

    public abstract void render(Graphics2 graphics);

    public boolean shouldDrawFirst(Graphics2 graphics) {
        return false;
    }

    public final boolean isAllowed(int key) {
        return true;
    }

    public void onKeyRepeat(int key) {
    }

    public final void onKeyPressed(int key) {
        // Presses are dropped only when paused while shouldDrawFirst holds.
        if(!this.shouldDrawFirst((Graphics2)null) || !paused) {
            this.enqueue(key, (byte)1);
        }

    }

    public void onKeyHeld(int key) {
    }

    public final void onKeyReleased(int key) {
        // In that same state a release resumes the loop instead of being queued. isAllowed accepts
        // every key.
        if(this.shouldDrawFirst((Graphics2)null) && paused) {
            if(this.isAllowed(key)) {
                this.resumeLoop();
            }

            System.out.println("doOnKeyReleased 1");
        } else {
            this.enqueue(key, (byte)2);
        }

    }

    public static final int getGameWidth() {
        // Falls back to 208 when Framework has no screen.
        return Framework.screen != null?Framework.screen.width:208;
    }

    public static final int getGameHeight() {
        return Framework.screen != null?Framework.screen.height:208;
    }

    public static final void shutdown() {
        Framework.exitApp();
    }

    public static final String getAppProperty(String name) {
        String value = null;

        try {
            // The app property is tried first, then the system property. Any exception gives null.
            if((value = Framework.instance.getAppProperty(name)) == null) {
                value = System.getProperty(name);
            }
        } catch (Exception e) {
            value = null;
        }

        return value;
    }

    public static final boolean openUrl(String url) throws ConnectionNotFoundException {
        return Framework.instance.platformRequest(url);
    }

}
