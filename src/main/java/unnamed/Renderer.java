package unnamed;

/*
 * Records the pin action frame by frame while Audio runs, then replays it on
 * the close-up deck (image 240). The view looks straight down on the last
 * 12 dm of the lane, pit at the top: 176 px across the lane, the same scale
 * along it. A frame is 11 bodies (10 pins, then the ball) of (x, y, pose).
 */
public final class Renderer {
    private static final int BODIES = 11;
    private static final int FRAME = BODIES * 3;
    private static final int VIEW_W = 176;      // px for the lane width
    private static final int LANE_W = 43008;
    private static final int LEFT = 9012;       // lane's left edge -> x 0
    private static final int TOP = 8;           // y of the pit edge (Audio.END)
    /**
     * This is kept doubled to stay in integers: with clock 100 ms and rate 2, frame = 200 / 62 =
     * 3.
     */
    private static final int PERIOD2 = 31;      // frame period x 2: 15.5 ms

    private static short[] buffer;
    private static int capacity;
    private static int count;
    private static int clock;                   // ms since rewind
    private static int rate = 1;
    private static int pinImg;
    private static int ballImg0;
    private static int ballImgCount = 1;

    public static final void init(int pin, int ball0, int ballCount) {
        pinImg = pin;
        ballImg0 = ball0;
        ballImgCount = ballCount < 1 ? 1 : ballCount;
    }

    // attaches b and starts a new recording; null detaches
    public static final void setBuffer(short[] b) {
        buffer = b;
        // Space left over after the last whole frame is unused: a length of 100 holds 3 frames,
        // which is 99 shorts.
        capacity = b == null ? 0 : b.length / FRAME;
        count = 0;
        clock = 0;
        // A new recording also resets the replay rate.
        rate = 1;
    }

    public static final boolean isRecording() {
        return buffer != null && count < capacity;
    }

    // appends a snapshot of Audio in view pixels
    public static final void recordFrame() {
        if (!isRecording()) {
            return;
        }
        int p = count * FRAME;
        for (int k = 0; k < BODIES; k++, p += 3) {
            // Lateral maps linearly to 0..176 px. For example, LEFT + 21504 (mid-lane) gives 21504
            // * 176 / 43008 = 88.
            buffer[p] = (short) ((Audio.bodyL(k) - LEFT) * VIEW_W / LANE_W);
            // A body at Audio.END is drawn at y = TOP; y grows with distance from the pit.
            buffer[p + 1] = (short) (TOP + (Audio.END - Audio.bodyD(k)) * VIEW_W / LANE_W);
            buffer[p + 2] = (short) Audio.pose(k);
        }
        count++;
    }

    // 0..100, exactly 100 once the buffer is full
    public static final int recordedFrames() {
        return capacity == 0 ? 0 : count * 100 / capacity;
    }

    public static final void rewind() {
        clock = 0;
    }

    public static final void startReplay(int r) {
        // Rate slows playback: at rate 2 each frame stays on screen twice as long. Values below 1
        // are taken as 1.
        rate = r < 1 ? 1 : r;
    }

    public static final void update(int dt) {
        // The clock stops at the last frame, so it does not keep growing after the replay ends.
        if (!isFinished()) {
            clock += dt;
        }
    }

    public static final boolean isFinished() {
        // With nothing recorded, frame() is -1, so an empty recording counts as finished.
        return frame() >= count - 1;
    }

    public static final void skip() {
        // This gives frame 2 * count, which frame() clamps to the last frame.
        clock = count * PERIOD2 * rate;
    }

    public static final void paint(Graphics2 g) {
        if (buffer == null || count == 0) {
            return;
        }
        int f = frame();
        int base = f * FRAME;
        // The caller's colours and style are saved here and restored after drawing.
        int fg = g.fgColor;
        int bg = g.bgColor;
        int style = g.style;
        g.fgColor = 0xFFFFFF;
        g.bgColor = 0x808080;
        g.style = 3;
        // back to front: each pass draws the farthest body not yet drawn
        int done = 0;
        for (int n = 0; n < BODIES; n++) {
            int best = -1;
            for (int k = 0; k < BODIES; k++) {
                if ((done & 1 << k) == 0
                        && (best < 0 || buffer[base + k * 3 + 1] < buffer[base + best * 3 + 1])) {
                    best = k;
                }
            }
            done |= 1 << best;
            int p = base + best * 3;
            int x = buffer[p];
            int y = buffer[p + 1];
            int pose = buffer[p + 2];
            // Pose 0 draws nothing but still marks the body as done.
            if (pose == 0) {
                continue;
            }
            if (best == 10) {
                // The ball cycles through its images by frame number. init keeps ballImgCount at 1
                // or more, so the modulo is safe.
                g.drawImage(ballImg0 + f % ballImgCount, x, y, 3);
            } else if (pose == 1) {
                g.drawImage(pinImg, x, y, 33);
            } else if (pose == 2) {
                g.fillRect(x - 3, y - 8, 6, 10);    // tumbling
            } else {
                g.fillRect(x - 7, y - 2, 14, 5);    // lying on the deck
            }
        }
        g.fgColor = fg;
        g.bgColor = bg;
        g.style = style;
    }

    private static int frame() {
        int f = clock * 2 / (PERIOD2 * rate);
        // The frame is held at the last recorded one once the clock passes it.
        return f < count - 1 ? f : count - 1;
    }
}
