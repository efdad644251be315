package unnamed;

/* The CPU bowler of a match: picks the meter inputs for its next ball. */
public final class Rating {
    public int level = 0;   // 0..19, higher is more accurate

    // out = {curve -4096..4096, power 0..4096, aim 0..4096}, the units of GameScreen.readSettings
    public final void compute(int roll, int[] out) {
        Audio.Marker[] pins = Audio.markers();
        int[] pos = Audio.markerPositions;
        int n = 0, l = 0, d = 0;
        for (int k = 0; k < 10; k++) {
            if (pins[k].unlocked) {
                n++;
                d += pos[k << 1];
                l += pos[k << 1 | 1];
            }
        }
        // Also covers n == 0, so l / n and d / n below never divide by zero.
        if (roll == 0 || n == 10 || n == 0) {
            // full rack: the pocket, halfway between the head pin and pin 2
            n = 2;
            d = pos[0] + pos[2];
            l = pos[1] + pos[3];
        }
        int target = Audio.CENTRE + l / n;
        int u = FixedMath.div(Audio.HEAD - d / n, Audio.END);
        // Level 19 gives a spread of 60, and level 0 gives 60 + 19 * 60 = 1200.
        int spread = 60 + (19 - level) * 60;

        // hook in from the middle of the lane; the ball is at aim - curve*u^2 at depth u
        int curve = 768 + GameUtils.randomInt(512);
        // The curve's sign follows which side of CENTRE the target lies on.
        if (target > Audio.CENTRE)
            curve = -curve;
        int aimL = target + FixedMath.mul(FixedMath.mul(28672, curve), FixedMath.mul(u, u));

        out[0] = clamp(curve + error(spread >> 1), -4096);
        out[1] = clamp(2400 + level * 64 + error(spread), 0);
        // 9012 and 43008 are the lane's left edge and width, the same values Renderer uses, so aim
        // runs across the lane.
        out[2] = clamp(FixedMath.div(aimL - 9012, 43008) + error(spread), 0);
    }

    // -s..s, most often near 0
    private static int error(int s) {
        // Two independent draws are summed, so small errors are likelier than large ones.
        return GameUtils.randomInt(s + 1) + GameUtils.randomInt(s + 1) - s;
    }

    /**
     * The upper bound is always 4096; only the lower bound varies per field.
     */
    private static int clamp(int v, int min) {
        return v < min ? min : v > 4096 ? 4096 : v;
    }
}
