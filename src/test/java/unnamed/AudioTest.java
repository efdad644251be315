/*
 * Checks Audio's pin physics with straight balls, each test starting from a fresh rack made by
 * init(false) and reset. A pin counts as standing while its marker is unlocked, and standingMask
 * gathers them into a ten-bit mask, bit k for pin k + 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class AudioTest {
    /**
     * The lane's middle: 9012 + 43008 / 2, the left edge plus half the width Renderer uses.
     */
    private static final int CENTRE = 30516;

    @Before
    public void rack() {
        Audio.init(false);
        Audio.reset();
    }

    // a straight ball ending at lateral l, run for one recording (80 steps)
    private static void roll(int l, boolean gutter) {
        Audio.launch(6000, l, l, gutter);
        for (int i = 0; i < 80; i++) {
            Audio.play(Audio.clickSound);
        }
    }

    private static int standingMask() {
        int m = 0;
        for (int k = 0; k < 10; k++) {
            if (Audio.markers()[k].unlocked) {
                m |= 1 << k;
            }
        }
        return m;
    }

    @Test
    public void centreBallHitsHeadPinFirstAndKnocksMost() {
        roll(CENTRE, false);
        assertEquals(0, Audio.getSelectedIndex());
        assertTrue(Audio.remaining() <= 5);
        int left = standingMask();
        Audio.reset();
        roll(CENTRE, false);
        assertEquals(left, standingMask());     // the same launch, the same pins
    }

    @Test
    public void gutterBallKnocksNone() {
        // 4506 and 56526 lie 4506 outside the lane's left edge 9012 and right edge 52020, one in
        // each gutter.
        roll(4506, true);
        assertEquals(10, Audio.remaining());
        roll(56526, true);
        assertEquals(10, Audio.remaining());
        assertEquals(-1, Audio.getSelectedIndex());
    }

    @Test
    public void fallenPinsStayDownUntilReset() {
        // 50996 is still 1024 inside the right edge 52020.
        roll(CENTRE + 5 * 4096, false);         // clips the right side
        int left = standingMask();
        assertTrue(Audio.remaining() > 0 && Audio.remaining() < 10);
        Audio.advance();
        assertEquals(left, standingMask());
        roll(4506, true);
        assertEquals(left, standingMask());
        Audio.reset();
        // 0x3ff sets all ten bits.
        assertEquals(0x3ff, standingMask());
    }

    @Test
    public void activeMaskLeavesOnlyThosePins() {
        Audio.setActiveMask(0x211);             // pins 1, 5 and 10
        assertEquals(0x211, standingMask());
        assertEquals(3, Audio.remaining());
        Audio.advance();
        assertEquals(0x211, standingMask());
    }
}
