/*
 * Drives a marker that swings across the lower screen while a ProgressBar slides down from above
 * at x 208. show slides the bar in and sets state 0. Once the bar has arrived on screen, state 1
 * makes the marker bounce, and key 512 in state 1 flings it: state 2 slides the bar back out and
 * draws the marker as a trail of copies. When the bar reaches its exit point the state becomes 3,
 * which isDone reports.
 */
package unnamed;

public final class ScrollingList {
    private ProgressBar list = null;
    private int labelId = 227;
    private int itemHeight = 1;
    private int state = 0;
    private int stepSize = 4;
    private int offset = 0;
    private int direction = 1;
    private int phase = 1;
    private int stepTimer = 0;

    /**
     * Twice itemHeight, which is the label image height rounded down to an even number.
     */
    public final int height() {
        return this.itemHeight << 1;
    }

    public final int getOffsetPosition() {
        // Shifts offset from the range -2048..2048 into 0..4096.
        return 2048 + this.offset;
    }

    public ScrollingList() {
        this.list = new ProgressBar(StringTable.getString(6), 1, 220, 24);
    }

    public final void load() {
        Graphics2.loadImage(this.labelId);
        this.list.load(100);
    }

    public final void layout() {
        // itemHeight is half the image height. The bar rests at y 0, and its exit point, where it
        // also starts, is its own height above that.
        this.itemHeight = Graphics2.imageHeight(this.labelId) >> 1;
        this.list.layoutChildren();
        this.list.setRestPosition(208, 0);
        this.list.setExitPosition(208, -this.list.height);
        this.list.placeAt(208, -this.list.height);
    }

    public final void unload() {
        Graphics2.unloadImage(this.labelId);
        this.list.release();
    }

    public final boolean isListDone() {
        return this.list.isArrived();
    }

    public final void reset() {
        this.offset = 0;
    }

    public final boolean isDone() {
        return this.state == 3;
    }

    public final void setState(int state) {
        if (state == 2) {
            this.stepTimer = 0;
        }

        this.state = state;
    }

    public final void show(int duration) {
        this.list.startMove(duration);
        this.setState(0);
    }

    public final void startFling(int duration) {
        this.list.startMoveAlt(duration);
        this.setState(2);
    }

    public final void update(int elapsed) {
        this.list.update(elapsed);
        if (this.state == 1) {
            this.bounce(elapsed);
        } else if (this.state == 2) {
            this.stepTimer += elapsed;
            // The trail length cycles 1, 2, 3 each time more than 50 time units have passed.
            if (this.stepTimer > 50) {
                this.stepTimer = 0;
                ++this.phase;
                if (this.phase > 3) {
                    this.phase = 1;
                }
            }

            if (this.list.isArrived()) {
                this.setState(3);
            }
        } else if (this.state == 0 && this.list.isArrived() && this.list.isFinished()) {
            this.setState(1);
        }

    }

    public final void paint(Graphics2 g) {
        this.paintPosition(g);
    }

    public final void paintOverlay(Graphics2 g) {
        if (!this.list.isArrived()) {
            this.list.paint(g);
        }

    }

    public final boolean handleKey(int key) {
        boolean handled = false;
        if (key == 512 && this.state == 1) {
            this.startFling(450);
            handled = true;
        }

        return handled;
    }

    private void bounce(int elapsed) {
        // The distance is stepSize times elapsed in the current direction, doubled when offset is
        // beyond ±1024.
        elapsed = this.stepSize * this.direction * elapsed;
        if (this.offset > 1024 || this.offset < -1024) {
            elapsed <<= 1;
        }

        this.offset += elapsed;
        // reflect at the ends of the -2048..2048 range
        if (this.offset > 2048) {
            this.offset -= 2 * (this.offset - 2048);
            this.direction = -this.direction;
        } else if (this.offset < -2048) {
            this.offset += 2 * (-2048 - this.offset);
            this.direction = -this.direction;
        }

    }

    private void paintPosition(Graphics2 g) {
        // The offset is scaled so that ±2048 becomes ±88 pixels around x 104, giving 16..192; an
        // offset of 1024 gives x 148.
        int shift = FixedMath.toInt(FixedMath.div(FixedMath.mul(this.offset, FixedMath.toFixed(88)), 2048));
        this.paintAt(g, 104 + shift);
    }

    private void paintAt(Graphics2 g, int x) {
        int unusedX = 0;
        int step = 0;
        int frameIndex = 0;
        // Seven bands 25 pixels wide choose the image frame and a horizontal step that leans
        // toward the centre; x 148 falls in frame 5 with step -2.
        if (x <= 41) {
            frameIndex = 0;
            step = 3;
        } else if (x <= 66) {
            frameIndex = 1;
            step = 2;
        } else if (x <= 91) {
            frameIndex = 2;
            step = 1;
        } else if (x <= 116) {
            frameIndex = 3;
            step = 0;
        } else if (x <= 141) {
            frameIndex = 4;
            step = -1;
        } else if (x <= 166) {
            frameIndex = 5;
            step = -2;
        } else {
            frameIndex = 6;
            step = -3;
        }

        if (this.state == 2) {
            // The cases fall through, so phase 3 draws three copies at y 157, 162 and 167, each
            // shifted by step, phase 2 draws two and phase 1 draws one.
            switch(this.phase) {
            case 3:
                this.drawItem(g, x + 2 * step, 157, frameIndex);
            case 2:
                this.drawItem(g, x + step, 162, frameIndex);
            case 1:
                this.drawItem(g, x, 167, frameIndex);
            default:
            }
        } else {
            this.drawItem(g, x, 167, frameIndex);
        }
    }

    private void drawItem(Graphics2 g, int x, int y, int frameIndex) {
        g.drawImage(this.labelId + frameIndex, x, y, 17);
    }
}
