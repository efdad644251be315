/*
 * A static audio manager over MMAPI players. load reads a table that maps each track index to a
 * player slot, with a resource id and MIME index per slot, and every later call takes track
 * indices. play and startTrack create, prefetch and start a slot's Player. Per-track loop flags
 * and playback kinds, along with lastStarted and playingTrack, record what should be playing.
 * Muting stops the last started track but keeps it recorded, so unmuting can restart it if it
 * loops. The single instance listens to every player; device loss is tracked there, and
 * applyPending restarts a looping track a second after the device returns.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager implements PlayerListener
{
    /**
     * The track whose player play last built. play rebuilds only for a different track or when
     * forceReload is set, which play then clears.
     */
    public static int currentTrack = -1;
    public static int requestedTrack = -1;
    public static boolean muted = false;
    /**
     * When set, play returns at once; no other method checks it.
     */
    public static boolean disabled = false;
    public static boolean forceReload = false;
    private static boolean deviceAvailable = true;
    private static boolean deviceWasUnavailable = false;
    private static long resumeTime = 0L;
    private static boolean hasPendingStop = false;
    private static boolean hasPendingStart = false;
    /**
     * Indexed by track; gives the slot index into players, resourceIds and mimeIndex.
     */
    private static short[] playerSlot;
    /**
     * One Player per slot, null until createPlayer succeeds and again after releaseTrack.
     */
    private static Player[] players;
    private static int[] resourceIds;
    private static short[] mimeIndex;
    private static short trackCount;
    private static boolean volumeMuted = false;
    /**
     * Volume used for kind-1 tracks on restart. musicLevel is used for kind 2 and is passed by
     * play.
     */
    private static int fadeLevel = 60;
    private static int musicLevel = 60;
    /**
     * Last volume applied per kind; startTrack restarts the playing track when the requested level
     * differs.
     */
    private static int musicLevelApplied = -1;
    private static int effectLevelApplied = -1;
    /**
     * Per track. play uses kind 2, which stopCurrent and setMuted act on; kind 1 picks fadeLevel
     * on restart.
     */
    private static byte[] playbackKind;
    private static boolean[] loops;
    /**
     * Last track passed to startTrack, kept while muted so refresh can resume it; -1 once cleared.
     */
    private static int lastStarted = -1;
    /**
     * Track started on a player, or -1; every stopTrack call resets it.
     */
    private static int playingTrack = -1;
    private static final String[] mimeTypes = { "audio/x-wav", "audio/basic", "audio/mpeg", "audio/midi", "audio/x-tone-seq", "audio/amr", "audio/x-smaf", "audio/qcelp", "audio/x-pmd" };
    /**
     * Created by load; added as listener to each new player and removed in releaseTrack.
     */
    private static SoundManager instance;
    
    private SoundManager() {
        super();
        SoundManager.instance = this;
    }
    
    public static final void stopAll() {
        // Each track is stopped with clearing, so a slot shared by several tracks is stopped once
        // per track.
        for (int i = 0; i < SoundManager.trackCount; ++i) {
            stopTrack(i, true, false);
        }
        SoundManager.playingTrack = -1;
        SoundManager.lastStarted = -1;
    }
    
    public static final void setMuted(final boolean volumeMuted) {
        // A no-op when the state is unchanged. Worked: track 2 of kind 2 looping; setMuted(true)
        // stops it but keeps lastStarted 2, and setMuted(false) force-starts it looping again.
        if (SoundManager.volumeMuted != volumeMuted) {
            SoundManager.volumeMuted = volumeMuted;
            refresh(volumeMuted, (byte)2);
        }
    }
    
    public static final boolean isMuted() {
        return SoundManager.volumeMuted;
    }
    
    public static final void play(final int n, final boolean b) {
        if (SoundManager.disabled) {
            return;
        }
        // A different track closes the old track's player and builds and prefetches a new one. The
        // same track keeps its player, and startTrack decides whether to restart it.
        if (n != SoundManager.currentTrack || SoundManager.forceReload) {
            final int currentTrack = SoundManager.currentTrack;
            SoundManager.currentTrack = n;
            stopAll();
            releaseTrack(currentTrack);
            createPlayer(n);
            prefetchTrack(n);
        }
        SoundManager.requestedTrack = n;
        SoundManager.forceReload = false;
        // Passing volumeMuted means a muted play only records the track as last started.
        startTrack(n, b, SoundManager.volumeMuted, (byte)2, false, SoundManager.musicLevel);
    }
    
    public static final void stopCurrent() {
        if (SoundManager.playingTrack < 0) {
            return;
        }
        // Only kind-2 tracks are stopped, but the markers are cleared for any kind.
        if (SoundManager.playbackKind[SoundManager.playingTrack] == 2) {
            stopTrack(SoundManager.playingTrack, true, false);
        }
        SoundManager.playingTrack = -1;
        SoundManager.requestedTrack = -1;
    }
    
    public static final synchronized boolean isReady(final int n) {
        if (n < 0) {
            return false;
        }
        final int slotOf = slotOf(n);
        // 400 is Player.STARTED. A non-looping track is ready only while its player runs; a
        // looping one is ready as soon as it is last started and has a player.
        return SoundManager.players[slotOf] != null && SoundManager.lastStarted == n && (SoundManager.loops[n] || SoundManager.players[slotOf].getState() == 400);
    }
    
    public static final synchronized void prefetchTrack(final int n) {
        // Everything is stopped and a fresh player built before prefetching; any exception is
        // swallowed.
        stopAll();
        createPlayer(n);
        try {
            SoundManager.players[slotOf(n)].prefetch();
        }
        catch (Exception ex) {}
    }
    
    public static final synchronized void releaseTrack(final int n) {
        final int slotOf = slotOf(n);
        // lastStarted is cleared before the slot check, so this happens even when the slot has no
        // player.
        clearIfCurrent(n);
        if (slotOf < 0 || SoundManager.players[slotOf] == null) {
            return;
        }
        try {
            SoundManager.players[slotOf].removePlayerListener(SoundManager.instance);
            SoundManager.players[slotOf].close();
        }
        catch (Exception ex) {}
        SoundManager.players[slotOf] = null;
    }
    
    public static final void load(final DataInputStream dataInputStream) throws IOException {
        // Stream layout: an unsigned short track count, then a short slot per track, then an
        // unsigned short slot count, then per slot an unsigned short resource id and an unsigned
        // byte index into mimeTypes.
        SoundManager.trackCount = (short)dataInputStream.readUnsignedShort();
        SoundManager.playerSlot = new short[SoundManager.trackCount];
        for (int i = 0; i < SoundManager.trackCount; ++i) {
            SoundManager.playerSlot[i] = (short)dataInputStream.readShort();
        }
        SoundManager.resourceIds = new int[dataInputStream.readUnsignedShort()];
        SoundManager.mimeIndex = new short[SoundManager.resourceIds.length];
        for (int j = 0; j < SoundManager.resourceIds.length; ++j) {
            SoundManager.resourceIds[j] = dataInputStream.readUnsignedShort();
            SoundManager.mimeIndex[j] = (short)dataInputStream.readUnsignedByte();
        }
        SoundManager.players = new Player[SoundManager.resourceIds.length];
        SoundManager.playbackKind = new byte[SoundManager.trackCount];
        SoundManager.loops = new boolean[SoundManager.trackCount];
        // The constructor stores itself as the listener instance, so load must run before any
        // player is created.
        new SoundManager();
    }
    
    public static final void prefetchDefault() {
        // Track 0 is prefetched ahead of time only when there is exactly one slot.
        if (SoundManager.players.length == 1) {
            prefetchTrack(0);
        }
    }
    
    public static final void releaseAll() {
        for (int i = 0; i < SoundManager.trackCount; ++i) {
            releaseTrack(i);
        }
    }
    
    public static final void pause(final boolean b) {
        stopAll();
    }
    
    public static final void onDeviceUnavailable() {
        SoundManager.deviceAvailable = false;
        SoundManager.deviceWasUnavailable = true;
    }
    
    public static final void onDeviceAvailable() {
        // applyPending waits for this one-second delay; players that exist are prefetched again
        // right away.
        SoundManager.resumeTime = System.currentTimeMillis() + 1000L;
        SoundManager.deviceAvailable = true;
        for (int i = 0; i < SoundManager.trackCount; ++i) {
            final int slotOf = slotOf(i);
            if (SoundManager.players[slotOf] != null) {
                try {
                    SoundManager.players[slotOf].prefetch();
                }
                catch (Exception ex) {}
            }
        }
    }
    
    public static final boolean isDelayElapsed() {
        return SoundManager.deviceAvailable && System.currentTimeMillis() > SoundManager.resumeTime;
    }
    
    public final synchronized void playerUpdate(final Player player, final String s, final Object o) {
        // Device events are handled before the playingTrack check, so they are seen even when
        // nothing plays.
        if (s.equals("deviceUnavailable")) {
            onDeviceUnavailable();
            return;
        }
        if (s.equals("deviceAvailable")) {
            onDeviceAvailable();
            return;
        }
        if (SoundManager.playingTrack < 0) {
            return;
        }
        if (s.equals("endOfMedia")) {
            final int slotOf = slotOf(SoundManager.playingTrack);
            // Only the current track's player ends it; looping tracks and other players are
            // ignored.
            if (player == SoundManager.players[slotOf] && !SoundManager.loops[SoundManager.playingTrack]) {
                stopTrack(SoundManager.playingTrack, true, false);
            }
        }
    }
    
    private static synchronized void startTrack(final int n, final boolean b, final boolean b2, final byte b3, final boolean b4, final int n2) {
        // Restart only when not muted and either forced, not ready, or the same track is asked for
        // with a different loop flag, kind or level. Otherwise only the bookkeeping at the end
        // runs.
        if (!b2 && (b4 || !isReady(n) || (SoundManager.playingTrack == n && (SoundManager.loops[SoundManager.playingTrack] != b || SoundManager.playbackKind[SoundManager.playingTrack] != b3 || (b3 == 2 && SoundManager.musicLevelApplied != n2) || (b3 == 1 && SoundManager.effectLevelApplied != n2))))) {
            if (b3 == 2) {
                SoundManager.musicLevelApplied = n2;
            }
            else if (b3 == 1) {
                SoundManager.effectLevelApplied = n2;
            }
            final boolean b5 = slotOf(SoundManager.playingTrack) != slotOf(n);
            stopTrack(SoundManager.playingTrack, true, b5);
            prefetchTrack(n);
            final int slotOf = slotOf(n);
            // -1 makes the player loop without end, and 1 plays once.
            int loopCount = (b && !b2) ? -1 : 1;
            try {
                final VolumeControl volumeControl;
                // A level outside 1..100, 0 included, leaves the volume unchanged.
                if (n2 > 0 && n2 <= 100 && (volumeControl = (VolumeControl)SoundManager.players[slotOf].getControl("VolumeControl")) != null) {
                    volumeControl.setLevel(n2);
                }
                SoundManager.players[slotOf].setLoopCount(loopCount);
                SoundManager.playingTrack = n;
                SoundManager.players[slotOf].start();
            }
            catch (Exception ex) {
                if (SoundManager.players[slotOf] != null) {
                    SoundManager.players[slotOf].deallocate();
                }
            }
        }
        // Recorded even when nothing started, so isReady and refresh see this request later.
        SoundManager.loops[n] = b;
        SoundManager.playbackKind[n] = b3;
        SoundManager.lastStarted = n;
    }
    
    private static synchronized void stopTrack(final int n, final boolean b, final boolean b2) {
        if (n < 0) {
            return;
        }
        // With clearing off, lastStarted survives, which lets a muted track be resumed.
        if (b) {
            clearIfCurrent(n);
        }
        final int slotOf = slotOf(n);
        try {
            if (SoundManager.players[slotOf] != null) {
                try {
                    SoundManager.players[slotOf].stop();
                }
                catch (Exception ex) {}
                try {
                    SoundManager.players[slotOf].setMediaTime(0L);
                }
                catch (Exception ex2) {}
            }
            if (SoundManager.players[slotOf] != null) {
                SoundManager.players[slotOf].deallocate();
            }
        }
        catch (Exception ex3) {
            SoundManager.players[slotOf].deallocate();
        }
        // Reset even when n was not the playing track.
        SoundManager.playingTrack = -1;
        if (b) {
            SoundManager.lastStarted = -1;
        }
    }
    
    private static void refresh(final boolean b, final byte b2) {
        // Acts only when the last started track is of the given kind; setMuted always passes kind
        // 2.
        if (SoundManager.lastStarted >= 0 && b2 == SoundManager.playbackKind[SoundManager.lastStarted]) {
            if (b) {
                stopTrack(SoundManager.lastStarted, false, false);
            }
            else if (SoundManager.loops[SoundManager.lastStarted]) {
                startTrack(SoundManager.lastStarted, true, false, b2, true, (b2 == 2) ? SoundManager.musicLevel : ((b2 == 1) ? SoundManager.fadeLevel : 0));
            }
        }
    }
    
    // Only resource ids 9 and 10 have bundled MIDI files.
    private static final void createPlayer(final int n) {
        // The slot's old player is closed and unhooked before the slot is overwritten.
        final int slotOf = slotOf(n);
        releaseTrack(n);
        try {
            if (SoundManager.resourceIds[slotOf] == 9) {
                SoundManager.players[slotOf] = Manager.createPlayer(Resources.getResourceStream("/menu.mid"), SoundManager.mimeTypes[SoundManager.mimeIndex[slotOf]]);
            }
            else if (SoundManager.resourceIds[slotOf] == 10) {
                SoundManager.players[slotOf] = Manager.createPlayer(Resources.getResourceStream("/coliseum.mid"), SoundManager.mimeTypes[SoundManager.mimeIndex[slotOf]]);
            }
            // Any other resource id, or an exception, leaves the slot null.
            if (SoundManager.players[slotOf] != null) {
                SoundManager.players[slotOf].addPlayerListener(SoundManager.instance);
            }
        }
        catch (Exception ex) {}
    }
    
    private static final void clearIfCurrent(final int n) {
        // Only lastStarted changes; stopTrack resets playingTrack.
        if (SoundManager.playingTrack == n) {
            SoundManager.lastStarted = -1;
        }
    }
    
    // Maps a track index to the player slot it uses; several tracks may share one slot.
    private static final int slotOf(final int n) {
        // A negative track maps to -1, which releaseTrack checks before indexing players.
        if (n < 0) {
            return -1;
        }
        return SoundManager.playerSlot[n];
    }
    
    public static final void markStopPending() {
        // Read and cleared by applyPending.
        SoundManager.hasPendingStop = true;
    }
    
    public static final void markStartPending() {
        SoundManager.hasPendingStart = true;
    }
    
    public static final void applyPending() {
        // Runs at most once per device loss, and only after the delay; it then needs a looping
        // playing track.
        if (!SoundManager.deviceWasUnavailable || !isDelayElapsed()) {
            return;
        }
        SoundManager.deviceWasUnavailable = false;
        if (SoundManager.playingTrack < 0 || !SoundManager.loops[SoundManager.playingTrack]) {
            return;
        }
        final byte b = SoundManager.playbackKind[SoundManager.playingTrack];
        // Restarts when both flags or neither are set, clearing both; with exactly one set, the
        // restart is skipped and the flag is kept.
        if ((SoundManager.hasPendingStop && SoundManager.hasPendingStart) || (!SoundManager.hasPendingStop && !SoundManager.hasPendingStart)) {
            SoundManager.hasPendingStop = false;
            SoundManager.hasPendingStart = false;
            // The level is musicLevel for kind 2 and fadeLevel for kind 1; any other kind gets 0,
            // which skips setLevel.
            startTrack(SoundManager.playingTrack, SoundManager.loops[SoundManager.playingTrack], false, b, true, (b == 2) ? SoundManager.musicLevel : ((b == 1) ? SoundManager.fadeLevel : 0));
        }
    }
}
