package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RatingTest {
    // mean distance from the pocket where the ball crosses the pocket's row
    private static int pocketError(int level) {
        Audio.reset();
        int[] p = Audio.markerPositions;
        // Both values come from the marker positions right after Audio.reset(), so every call
        // measures against the same markers.
        int target = 30516 + (p[1] + p[3]) / 2;
        long u = FixedMath.div(749076 - (p[0] + p[2]) / 2, 775778);
        Rating cpu = new Rating();
        cpu.level = level;
        int[] out = new int[3];
        long sum = 0;
        for (int n = 0; n < 500; n++) {
            cpu.compute(0, out);
            assertTrue(out[0] >= -4096 && out[0] <= 4096);
            assertTrue(out[1] >= 0 && out[1] <= 4096 && out[2] >= 0 && out[2] <= 4096);
            int aimL = 9012 + FixedMath.mul(out[2], 43008);
            int curveL = FixedMath.mul(28672, out[0]);
            // The shift by 24 removes the scale of the two u factors. Summing 500 throws compares
            // the levels by their average, not by single random throws.
            sum += Math.abs(aimL - (int) (curveL * u * u >> 24) - target);
        }
        return (int) (sum / 500);
    }

    @Test
    public void higherLevelLandsCloserToThePocket() {
        int novice = pocketError(0);
        int master = pocketError(19);
        assertTrue(master < novice);
        assertTrue(master < 5530 / 4);   // within a quarter of the space between two pins of a row
    }
}
