package unnamed;

/* One player's score card. mode 0 = ten-pin (2 balls), 1 = pin challenge
   (1 roll a frame, the value is points), 2 = three balls a frame. */
public final class GameState {
    public int frameCount;
    public int currentFrame = 0;
    public boolean finished = false;    // the current frame is the last one
    public int outcome = 0;             // 0 normal, 1 forced win, 2 forced loss
    private int perFrame;
    private byte mode;
    private int[][] rolls;              // -1 = not thrown

    public GameState(int frames, int rollsPerFrame, byte mode) {
        this.frameCount = frames;
        this.perFrame = rollsPerFrame;
        this.mode = mode;
        // Three slots for every frame, since the last frame may take three balls.
        this.rolls = new int[frames][3];
        reset();
    }

    public final void reset() {
        for (int f = 0; f < frameCount; f++)
            rolls[f][0] = rolls[f][1] = rolls[f][2] = -1;
        currentFrame = 0;
        // A one-frame game starts on its last frame.
        finished = frameCount == 1;
        outcome = 0;
    }

    public final int getRollsPerFrame() {
        return perFrame;
    }

    public final int getRoll(int f, int i) {
        return rolls[f][i];
    }

    public final int getFramePins(int f) {
        int s = 0;
        for (int i = 0; i < 3; i++)
            if (rolls[f][i] > 0)
                s += rolls[f][i];
        return s;
    }

    // records the next ball; 0 if the frame is now complete, else the balls thrown in it
    public final int addScore(int n) {
        int c = count(currentFrame);
        // Balls after the third are ignored, but the return value is still computed.
        if (c < 3)
            rolls[currentFrame][c] = n;
        return isFull() ? 0 : c + 1;
    }

    public final boolean isFull() {
        return full(currentFrame);
    }

    // next frame; true (and no move) when the last frame is over
    public final boolean advance() {
        if (currentFrame >= frameCount - 1)
            return true;
        currentFrame++;
        finished = currentFrame == frameCount - 1;
        return false;
    }

    // running total through frame f, -1 while f or its bonus balls are open
    public final int getFrameTotal(int f) {
        int t = 0;
        for (int g = 0; g <= f; g++) {
            int s = frameScore(g);
            if (s < 0)
                return -1;
            t += s;
        }
        return t;
    }

    public final int getRound() {
        int t = -1, s;
        for (int f = 0; f < frameCount && (s = getFrameTotal(f)) >= 0; f++)
            t = s;
        return t;
    }

    // final total; a forced win plays every remaining ball as a clear, a forced loss scores 0
    public final int getScore() {
        if (outcome == 2)
            return 0;
        if (outcome == 1) {
            GameState g = new GameState(frameCount, perFrame, mode);
            for (int f = 0; f < frameCount; f++)
                System.arraycopy(rolls[f], 0, g.rolls[f], 0, 3);
            g.currentFrame = currentFrame;
            do {
                while (!g.isFull())
                    g.addScore(g.standing());
            } while (!g.advance());
            return g.getRound();
        }
        int t = getRound();
        return t < 0 ? 0 : t;
    }

    public final boolean isFinalStrike() {
        int f = frameCount - 1;
        return rolls[f][2] == 10 && fresh(f, 2);
    }

    public final boolean isFinalSpare() {
        int[] r = rolls[frameCount - 1];
        return r[0] == 10 && r[1] < 10 && r[1] + r[2] == 10;
    }

    // the last ball was a strike
    public final boolean isWon() {
        int i = count(currentFrame) - 1;
        return mode != 1 && i >= 0 && rolls[currentFrame][i] == 10 && fresh(currentFrame, i);
    }

    // the last ball was a spare: it cleared the rack as the rack's second ball
    public final boolean isLost() {
        int[] r = rolls[currentFrame];
        int i = count(currentFrame) - 1;
        return mode != 1 && i >= 1 && fresh(currentFrame, i - 1) && r[i - 1] < 10 && r[i - 1] + r[i] == 10;
    }

    private int count(int f) {
        int n = 0;
        while (n < 3 && rolls[f][n] >= 0)
            n++;
        return n;
    }

    private boolean full(int f) {
        int[] r = rolls[f];
        int n = count(f);
        if (mode == 1)
            return n >= 1;
        if (f < frameCount - 1)
            return r[0] == 10 || n >= perFrame || n == 2 && r[0] + r[1] == 10;
        // Mode 0 ends an open last frame after two balls. Mode 2 always takes three.
        return n >= 3 || mode == 0 && n == 2 && r[0] + r[1] < 10;
    }

    // ball i of frame f meets a full rack (the last frame re-racks after a clear)
    private boolean fresh(int f, int i) {
        int[] r = rolls[f];
        if (i == 0)
            return true;
        if (f < frameCount - 1 || mode == 1)
            return false;
        if (i == 1)
            return r[0] == 10;
        return r[0] == 10 ? r[1] == 10 : r[0] + r[1] == 10;
    }

    // pins standing for the next ball of the current frame (10 points in mode 1)
    private int standing() {
        int f = currentFrame, s = 10;
        for (int i = 0, n = count(f); i < n; i++)
            s = fresh(f, i + 1) ? 10 : s - rolls[f][i];
        return s;
    }

    private int frameScore(int f) {
        if (!full(f))
            return -1;
        int[] r = rolls[f];
        int s = getFramePins(f);
        if (mode == 1 || f == frameCount - 1)
            return s;
        // A strike adds the next two balls; a two-ball spare adds one. Bonus balls may come from
        // several later frames.
        int k = r[0] == 10 ? 2 : r[2] < 0 && r[0] + r[1] == 10 ? 1 : 0;
        for (int g = f + 1; g < frameCount && k > 0; g++) {
            for (int i = 0; i < 3 && k > 0 && rolls[g][i] >= 0; i++, k--)
                s += rolls[g][i];
            // A bonus ball not yet thrown keeps the total open.
            if (k > 0 && !full(g))
                return -1;
        }
        return k > 0 ? -1 : s;
    }
}
