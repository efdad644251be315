package unnamed;

/*
 * Ball and pin physics of one throw (not sound). Units: 12-bit fixed point
 * decimetres. D runs from the foul line, L across the lane (centre 30516).
 * Bodies 0..9 are the pins (standard numbering minus 1), body 10 the ball.
 * Everything is a circle on the deck; integer maths only, so a launch always
 * gives the same result.
 */
public final class Audio {
    static class Marker {
        boolean unlocked;
    }

    public static int clickSound = 1;
    /**
     * Same value as END.
     */
    public static int timeScale = 775778;
    public static int[] markerPositions = new int[20];

    static final int HEAD = 749076;             // head pin, 60 ft
    static final int END = 775778;              // the pit starts here
    static final int CENTRE = 30516;
    private static final int WALL = 61032;      // side walls beyond the gutters
    // A 12 in rack would put the back row at HEAD + 32436, past END, so it is
    // compressed: rows 1.75 dm apart (not 2.64), the back row at 188.1 dm,
    // 1.3 dm before the pit; 2.7 dm between pins of a row (not 3.05), so a
    // pocket ball carries the rack as often as on a real deck.
    private static final int ROW = 7168;
    /**
     * Pins in a row sit 2 * HALF = 11060 apart, i.e. 2.7 dm. Row 3 has offsets -3, -1, 1, 3 times
     * HALF.
     */
    private static final int HALF = 5530;
    private static final int BALL_R = 4424;     // 1.08 dm
    private static final int PIN_R = 2458;      // 0.6 dm at the belly
    /**
     * Only the 9 : 2 ratio matters; both are used solely in ratios.
     */
    private static final int BALL_M = 9;        // masses 16 lb : 3.5 lb
    private static final int PIN_M = 2;
    private static final int E_BALL = 3072;     // restitution ball-pin 0.75
    private static final int E_PIN = 3482;      // pin-pin 0.85
    private static final int KNOCK = 256;       // pin-pin speed that topples
    private static final int REST = 48;         // slower than this stops
    private static final int SUB = 8;           // sub-steps per step

    private static final byte ABSENT = 0;
    private static final byte UP = 1;
    private static final byte FALLEN = 2;

    private static final Marker[] pins = new Marker[10];
    private static final int[] d = new int[11];
    private static final int[] l = new int[11];
    private static final int[] vd = new int[11];
    private static final int[] vl = new int[11];
    private static final byte[] state = new byte[11];
    private static boolean variant;
    private static boolean gutterBall;
    private static int firstHit = -1;

    static {
        for (int k = 0; k < 10; k++) {
            pins[k] = new Marker();
        }
        reset();
    }

    public static final Marker[] markers() {
        return pins;
    }

    public static final void init(boolean v) {
        variant = v;
    }

    public static final void toggle() {
        variant = !variant;
    }

    public static final void reset() {
        setActiveMask(0x3ff);
    }

    // re-racks the pins whose bit is set; the others are absent
    public static final void setActiveMask(int m) {
        int k = 0;
        for (int row = 0; row < 4; row++) {
            for (int i = 0; i <= row; i++, k++) {
                d[k] = HEAD + row * ROW;
                l[k] = CENTRE + (2 * i - row) * HALF;
                vd[k] = 0;
                vl[k] = 0;
                // Bit k is pin k, so 0x3ff racks all ten.
                state[k] = (m & 1 << k) != 0 ? UP : ABSENT;
            }
        }
        state[10] = ABSENT;
        firstHit = -1;
        sync();
    }

    // next ball on the same rack: fallen pins go (variant: they lie as deadwood)
    public static final void advance() {
        for (int k = 0; k < 10; k++) {
            if (state[k] == FALLEN && !variant) {
                state[k] = ABSENT;
            }
            vd[k] = 0;
            vl[k] = 0;
        }
        state[10] = ABSENT;
        sync();
    }

    // speed: D per step; l1, l0: L at END and END - speed
    public static final void launch(int speed, int l1, int l0, boolean gutter) {
        // 26624 = 6.5 * 4096.
        int start = HEAD - 26624;   // 6.5 dm short: just below the replay view
        vd[10] = speed;
        vl[10] = l1 - l0;
        d[10] = start;
        // Projects the ball back so its straight line crosses l1 at END. The long product keeps
        // (END - start) * vl from overflowing. A speed of 0 throws ArithmeticException.
        l[10] = l1 - (int) ((long) (END - start) * vl[10] / speed);
        // For the ball, FALLEN just means "present"; pose reports it as 2.
        state[10] = FALLEN;
        gutterBall = gutter;
        firstHit = -1;
    }

    // one fixed step of the simulation; dt (clickSound) is not used
    public static final void play(int dt) {
        for (int s = 0; s < SUB; s++) {
            for (int k = 0; k < 11; k++) {
                if (state[k] != ABSENT) {
                    // exact split of v over the sub-steps
                    d[k] += vd[k] * (s + 1) / SUB - vd[k] * s / SUB;
                    l[k] += vl[k] * (s + 1) / SUB - vl[k] * s / SUB;
                }
            }
            for (int i = 0; i < 11; i++) {
                for (int j = i + 1; j < 11; j++) {
                    collide(i, j);
                }
            }
            // Only pins are kept off the walls; the ball is never clamped.
            for (int k = 0; k < 10; k++) {
                wall(k);
            }
        }
        for (int k = 0; k < 11; k++) {
            if (state[k] == ABSENT) {
                continue;
            }
            if (d[k] > END) {
                state[k] = ABSENT;
            } else if (k < 10) {
                // Friction applies to pins only. The ball keeps its speed until it passes END.
                vd[k] -= vd[k] >> 4;    // deck friction, 15/16 a step
                vl[k] -= vl[k] >> 4;
                // Needed to stop: for 0 < v < 16, v >> 4 is 0, so a small positive speed would
                // never decay.
                if (vd[k] < REST && vd[k] > -REST && vl[k] < REST && vl[k] > -REST) {
                    vd[k] = 0;
                    vl[k] = 0;
                }
            }
        }
        sync();
    }

    public static final int remaining() {
        int n = 0;
        for (int k = 0; k < 10; k++) {
            if (state[k] == UP) {
                n++;
            }
        }
        return n;
    }

    public static final int getSelectedIndex() {
        return firstHit;
    }

    public static final void clearSelection() {
        firstHit = -1;
    }

    // for Renderer: 0 absent, 1 upright, 2 moving, 3 lying (ball: 2 when present)
    static final int pose(int k) {
        // Only a fallen pin that has stopped counts as lying. A moving one stays 2.
        if (state[k] == FALLEN && vd[k] == 0 && vl[k] == 0 && k < 10) {
            return 3;
        }
        return state[k];
    }

    static final int bodyD(int k) {
        return d[k];
    }

    static final int bodyL(int k) {
        return l[k];
    }

    private static void collide(int i, int j) {
        if (state[i] == ABSENT || state[j] == ABSENT) {
            return;
        }
        boolean ball = j == 10;
        // A gutter ball passes through standing pins but still strikes fallen ones.
        if (ball && gutterBall && state[i] == UP) {
            return;
        }
        int r = ball ? BALL_R + PIN_R : PIN_R + PIN_R;
        int dx = d[j] - d[i];
        int dy = l[j] - l[i];
        // A cheap box test runs before the square root.
        if (dx >= r || dx <= -r || dy >= r || dy <= -r) {
            return;
        }
        int dist = isqrt((long) dx * dx + (long) dy * dy);
        if (dist >= r) {
            return;
        }
        // With coincident centres, the push goes along D.
        int nx = 4096;
        int ny = 0;
        if (dist > 0) {
            nx = (int) (((long) dx << 12) / dist);
            ny = (int) (((long) dy << 12) / dist);
        }
        int mi = PIN_M;
        int mj = ball ? BALL_M : PIN_M;
        // approach speed along the normal
        int vn = (int) (((long) (vd[i] - vd[j]) * nx + (long) (vl[i] - vl[j]) * ny) >> 12);
        if (vn > 0) {
            int jm = FixedMath.mul(vn, 4096 + (ball ? E_BALL : E_PIN));
            // Each body gets the other's share of the impulse. For pin and ball (2 : 9), the pin
            // takes 9/11 and the ball 2/11.
            int ji = jm * mj / (mi + mj);
            int jj = jm * mi / (mi + mj);
            vd[i] -= FixedMath.mul(ji, nx);
            vl[i] -= FixedMath.mul(ji, ny);
            vd[j] += FixedMath.mul(jj, nx);
            vl[j] += FixedMath.mul(jj, ny);
        }
        if (ball) {
            if (firstHit < 0) {
                firstHit = i;
            }
            state[i] = FALLEN;
        } else if (vn > KNOCK) {
            state[i] = FALLEN;
            state[j] = FALLEN;
        }
        // push apart by the overlap, the lighter body more
        int o = r - dist;
        // With masses 2 and 9, body i moves 9/11 of the overlap.
        int oi = o * mj / (mi + mj);
        int oj = o - oi;
        d[i] -= FixedMath.mul(oi, nx);
        l[i] -= FixedMath.mul(oi, ny);
        d[j] += FixedMath.mul(oj, nx);
        l[j] += FixedMath.mul(oj, ny);
    }

    private static void wall(int k) {
        if (state[k] == ABSENT) {
            return;
        }
        if (l[k] < PIN_R) {
            l[k] = PIN_R;
            // Reverses and halves the sideways speed. The minus applies before the shift.
            vl[k] = -vl[k] >> 1;
        } else if (l[k] > WALL - PIN_R) {
            l[k] = WALL - PIN_R;
            vl[k] = -vl[k] >> 1;
        }
    }

    private static void sync() {
        for (int k = 0; k < 10; k++) {
            pins[k].unlocked = state[k] == UP;
            // Interleaved as [2k] = distance back from the head pin and [2k + 1] = offset from the
            // centre.
            markerPositions[k << 1] = HEAD - d[k];
            markerPositions[k << 1 | 1] = l[k] - CENTRE;
        }
    }

    private static int isqrt(long n) {
        long r = 0;
        // Starting at 2^32 limits correct results to n below 2^34. Here dx and dy are under r <=
        // 6882, so n stays below 2^27.
        long bit = 1L << 32;
        while (bit > n) {
            bit >>= 2;
        }
        while (bit != 0) {
            if (n >= r + bit) {
                n -= r + bit;
                r = (r >> 1) + bit;
            } else {
                r >>= 1;
            }
            bit >>= 2;
        }
        return (int) r;
    }
}
