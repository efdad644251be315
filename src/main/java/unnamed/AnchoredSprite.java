/*
 * Moves a rectangle between two stored points, a rest position and an exit position, and keeps its
 * edge fields in step with its current point. startMove or startMoveAlt picks one of the two as
 * the target and derives a fixed-point velocity from the distance and a duration. Each update call
 * then advances the point, snaps it onto the target once it is reached or passed, and recomputes
 * the edges through refresh. updateFlags then tests the mapped edges against the 208 by 208 area,
 * and it ends an exit move by clearing active once the rectangle no longer overlaps that area.
 */
package unnamed;

public abstract class AnchoredSprite {
    private int startX = 0;
    private int startY = 0;
    private int altStartX = 0;
    private int altStartY = 0;
    private int curX = 0;
    private int curY = 0;
    private int targetX = 0;
    private int targetY = 0;
    public int width = 0;
    public int height = 0;
    public int left = 0;
    public int right = 0;
    public int top = 0;
    public int bottom = 0;
    private int velX = 0;
    private int velY = 0;
    /**
     * Holds 1 while heading to the rest position and 0 while heading to the exit position;
     * isActive and updateFlags read it.
     */
    private int activeState = 1;
    private boolean reachedTarget = true;
    /**
     * Despite its name, this is true only when the sprite is active, has positive size and its
     * mapped edges overlap the 0..208 area on both axes; isFinished returns it.
     */
    private boolean offScreen = false;
    private boolean active = false;
    public int anchor = 3;

    public AnchoredSprite(int anchor) {
        this.anchor = anchor;
    }

    public final void setRestPosition(int startX, int startY) {
        this.startX = startX;
        this.startY = startY;
    }

    public final void setExitPosition(int altStartX, int altStartY) {
        this.altStartX = altStartX;
        this.altStartY = altStartY;
    }

    /**
     * This also overwrites the exit position with this point, so a later startMoveAlt comes back
     * here unless setExitPosition is called again.
     */
    public final void placeAt(int x, int y) {
        this.curX = x;
        this.curY = y;
        this.setExitPosition(x, y);
        this.refresh();
    }

    public final void moveTo(int x, int y) {
        this.placeAt(x, y);
        this.setRestPosition(x, y);
    }

    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        this.refresh();
    }

    /**
     * Bits 1, 4 and 8 put the horizontal centre, left edge or right edge at curX, and bits 2, 16
     * and 32 do the same vertically, with the lower bit winning if several are set. An axis with
     * none of its bits keeps its old edges. Example: anchor 3 and width 20 at curX 50 give left 40
     * and right 60; width 21 still halves to 10, so the span loses the odd pixel.
     */
    public final void refresh() {
        int halfWidth;
        if ((this.anchor & 1) != 0) {
            halfWidth = this.width >> 1;
            this.left = this.curX - halfWidth;
            this.right = this.curX + halfWidth;
        } else if ((this.anchor & 4) != 0) {
            this.left = this.curX;
            this.right = this.curX + this.width;
        } else if ((this.anchor & 8) != 0) {
            this.left = this.curX - this.width;
            this.right = this.curX;
        }

        if ((this.anchor & 2) != 0) {
            halfWidth = this.height >> 1;
            this.top = this.curY - halfWidth;
            this.bottom = this.curY + halfWidth;
        } else if ((this.anchor & 16) != 0) {
            this.top = this.curY;
            this.bottom = this.curY + this.height;
        } else if ((this.anchor & 32) != 0) {
            this.top = this.curY - this.height;
            this.bottom = this.curY;
        }

    }

    public boolean isActive() {
        // True during an exit move (activeState 0), or while a move toward the rest position has
        // not yet arrived.
        return this.activeState != 1 || !this.isArrived();
    }

    public boolean isFinished() {
        return this.offScreen;
    }

    public int mapX(int x) {
        return x;
    }

    public int mapY(int y) {
        return y;
    }

    public final void updateFlags() {
        this.offScreen = this.active && this.mapX(this.right) > 0 && this.mapX(this.left) < 208 && this.mapY(this.bottom) > 0 && this.mapY(this.top) < 208 && this.width > 0 && this.height > 0;
        // During an exit move, active is dropped as soon as the sprite stops overlapping the
        // screen, so it stays drawn while it slides out.
        if (this.activeState == 0) {
            if (!this.isFinished()) {
                this.active = false;
            }

        }
    }

    public void update(int elapsed) {
        if (!this.reachedTarget) {
            // Arrival is flagged on the call after the snap. That call still adds one step, but
            // the snap test then passes because prev equals the target, which pulls the point
            // back.
            if (this.curX == this.targetX && this.curY == this.targetY) {
                this.reachedTarget = true;
            }

            int prevX = this.curX;
            int prevY = this.curY;
            // Example: a 90 pixel move over duration 450 gives 0.2 per time unit, so an elapsed of
            // 50 moves 10 pixels.
            int step = FixedMath.toFixed(elapsed);
            this.curX += FixedMath.toInt(FixedMath.mul(this.velX, step));
            this.curY += FixedMath.toInt(FixedMath.mul(this.velY, step));
            // snap to the target once it has been reached or passed on both axes
            if ((prevX <= this.targetX && this.targetX <= this.curX || prevX >= this.targetX && this.targetX >= this.curX)
                    && (prevY <= this.targetY && this.targetY <= this.curY || prevY >= this.targetY && this.targetY >= this.curY)) {
                this.curX = this.targetX;
                this.curY = this.targetY;
            }

            this.refresh();
        }

        this.updateFlags();
    }

    public boolean isArrived() {
        return this.reachedTarget;
    }

    public void startMove(int duration) {
        this.targetX = this.startX;
        this.targetY = this.startY;
        this.active = true;
        // A zero duration jumps straight to the rest point and marks the sprite on screen, and no
        // division by the duration takes place.
        if (duration == 0) {
            this.reachedTarget = true;
            this.offScreen = true;
            this.active = true;
            this.velY = 0;
            this.velX = 0;
            this.curX = this.targetX;
            this.curY = this.targetY;
            this.refresh();
        } else {
            this.computeVelocity(duration);
            this.reachedTarget = false;
            this.activeState = 1;
        }
    }

    public void startMoveAlt(int duration) {
        this.targetX = this.altStartX;
        this.targetY = this.altStartY;
        // A zero duration jumps straight to the exit point and hides the sprite by clearing both
        // active and the on-screen flag.
        if (duration == 0) {
            this.reachedTarget = true;
            this.offScreen = false;
            this.active = false;
            this.velY = 0;
            this.velX = 0;
            this.curX = this.targetX;
            this.curY = this.targetY;
            this.refresh();
        } else {
            this.computeVelocity(duration);
            this.reachedTarget = false;
            this.activeState = 0;
        }
    }

    private void computeVelocity(int duration) {
        // Velocity is the remaining distance divided by the duration, so a move started partway
        // along still lands on the target at the end of the duration.
        this.velX = FixedMath.div(FixedMath.toFixed(this.targetX - this.curX), FixedMath.toFixed(duration));
        this.velY = FixedMath.div(FixedMath.toFixed(this.targetY - this.curY), FixedMath.toFixed(duration));
    }
}
