package unnamed;

/* Signed 20.12 fixed point: ONE is 4096. */
public final class FixedMath {
    public static final int toFixed(int n) {
        return n << 12;
    }

    public static final int toInt(int f) {
        return f >> 12;
    }

    public static final int mul(int a, int b) {
        return (int) (((long) a * b) >> 12);
    }

    public static final int div(int a, int b) {
        return (int) (((long) a << 12) / b);
    }

    // quadratic Bezier through p0 and p2, pulled towards p1; t runs 0..4096
    public static final int interpolate(int p0, int p1, int p2, int t) {
        long u = 4096 - t;
        // u*u and t*t each carry a 2^24 scale, hence >> 24. t = 0 gives p0 and t = 4096 gives p2.
        return (int) ((u * u * p0 + 2 * u * t * p1 + (long) t * t * p2) >> 24);
    }
}
