/*
 * Runs a timed gauge with a signed angle that swings between -4096 and 4096. A ProgressBar drops
 * in from above and two Menu sprites slide in from the left. The angle oscillates until key 512
 * stops it, then everything slides back out while the moving image blinks. Calls go load, then
 * layout (which needs the loaded image sizes), show, update and paint each frame, and finally
 * unload. state 0 is entering, 1 swinging, 2 leaving and 3 done, which isDone reports; angle is
 * public so the caller can read where it stopped.
 */
package unnamed;

public final class Swinger
{
    private ProgressBar meter;
    private Menu leftArm;
    private Menu rightArm;
    /**
     * Image ids: meterY is drawn at the pivot, and meterSlot is the image moved around it.
     */
    private int meterSlot;
    private int meterSize;
    private int meterY;
    private int power;
    private int baseSize;
    private int pivotOffset;
    private int pivotX;
    private int pivotY;
    private int state;
    private int speed;
    public int angle;
    private int direction;
    private boolean flipped;
    private int timer;

    public Swinger()
    {
        meter = null;
        leftArm = null;
        rightArm = null;
        meterSlot = 235;
        meterSize = 1;
        meterY = 234;
        power = 1;
        baseSize = 1;
        pivotOffset = 0;
        int i = baseSize;
        // This gives 0 here, since baseSize is still 1; layout recomputes it from the real image
        // height.
        pivotOffset = i >> 1;
        pivotX = 104;
        pivotY = 104;
        state = 0;
        speed = 4;
        angle = 0;
        direction = 1;
        flipped = false;
        timer = 0;
        meter = new ProgressBar(StringTable.getString(7), 1, 220, 24);
        leftArm = new Menu(104, 3);
        rightArm = new Menu(239, 3);
    }

    public final void load()
    {
        Graphics2.loadImage(meterY);
        meter.load(100);
        leftArm.load(100);
        rightArm.load(100);
        Graphics2.loadImage(meterSlot);
    }

    public final void layout()
    {
        meter.layoutChildren();
        leftArm.layoutChildren();
        rightArm.layoutChildren();
        power = Graphics2.imageWidth(meterY);
        baseSize = Graphics2.imageHeight(meterY);
        pivotOffset = baseSize >> 1;
        meterSize = Graphics2.imageHeight(meterSlot);
        pivotX = 104;
        // The pivot sits below the screen middle by meterSlot's height, and the arms rest at the
        // same level.
        pivotY = 104 + meterSize;
        meter.setRestPosition(208, 0);
        meter.placeAt(208, -meter.height);
        meter.setExitPosition(208, -meter.height);
        leftArm.setRestPosition(104, 104 + meterSize);
        // The arms start and exit just off the left edge; the right arm rests lower by an eighth
        // of the left arm's height.
        leftArm.placeAt(-leftArm.width, 104 + meterSize);
        leftArm.setExitPosition(-leftArm.width, 104 + meterSize);
        rightArm.setRestPosition(104, 104 + meterSize + (leftArm.height >> 3));
        rightArm.placeAt(-leftArm.width, 104 + meterSize + (leftArm.height >> 3));
        rightArm.setExitPosition(-leftArm.width, 104 + meterSize + (leftArm.height >> 3));
        power *= 2;
    }

    public final void unload()
    {
        Graphics2.unloadImage(meterY);
        meter.release();
        Graphics2.unloadImage(meterSlot);
        leftArm.release();
        rightArm.release();
    }

    public final void reset()
    {
        // Only the angle is cleared; direction and state keep their values.
        angle = 0;
    }

    public final boolean isDone()
    {
        if(state == 3)
        {
            return true;
        } else
        {
            return false;
        }
    }

    public final void setState(int state)
    {
        if(state == 0)
        {
            flipped = false;
        } else
        if(state == 1)
        {
            flipped = true;
        } else
        if(state == 2)
        {
            timer = 0;
        }
        this.state = state;
    }

    public final void show(int duration)
    {
        meter.startMove(duration);
        leftArm.startMove(duration);
        rightArm.startMove(duration);
        setState(0);
    }

    public final void hide(int duration)
    {
        meter.startMoveAlt(duration);
        leftArm.startMoveAlt(duration);
        rightArm.startMoveAlt(duration);
        setState(2);
    }

    public final void update(int timeStep)
    {
        meter.update(timeStep);
        leftArm.update(timeStep);
        rightArm.update(timeStep);
        if(state == 1)
        {
            swing(timeStep);
            return;
        }
        if(state == 2)
        {
            // Toggling flipped once more than 50 time units pass makes the moving image blink
            // while the parts leave.
            timer += timeStep;
            if(timer > 50)
            {
                timer = 0;
                flipped = !flipped;
            }
            if(meter.isArrived())
            {
                // State 3 is final; isDone reports it once the meter reaches its exit.
                setState(3);
                return;
            }
        } else
        if(state == 0 && meter.isArrived())
        {
            setState(1);
            return;
        }
    }

    public final void paint(Graphics2 g2)
    {
        // While swinging, the image is drawn over the arms; in the other states the arms cover it.
        if(state == 1)
        {
            leftArm.paint(g2);
            rightArm.paint(g2);
            drawArms(g2);
            return;
        } else
        {
            drawArms(g2);
            leftArm.paint(g2);
            rightArm.paint(g2);
            return;
        }
    }

    public final void paintOverlay(Graphics2 g2)
    {
        // Unlike HangingPart's overlay, this draws the meter in every state.
        meter.paint(g2);
    }

    public final boolean handleKey(int keyCode)
    {
        boolean ret = false;       
        if(keyCode == 512 && state == 1)
        {
            hide(450);
            ret = true;
        }
        return ret;
    }

    private void swing(int timeStep)
    {
        int delta;
        // The step doubles beyond ±2048: with timeStep 16 it is 64 in the middle and 128 near the
        // ends.
        if(angle > 2048 || angle < -2048)
        {
            delta = speed * direction * timeStep << 1;
        } else
        {
            delta = speed * direction * timeStep;
        }
        angle += delta;
        if(angle > 4096)
        {
            // Overshoot is reflected and direction flips: 4100 becomes 4092, and -4100 becomes
            // -4092.
            angle -= angle - 4096 << 1;
            direction = -direction;
            return;
        }
        if(angle < -4096)
        {
            angle += -4096 - angle << 1;
            direction = -direction;
            return;
        } else
        {
            return;
        }
    }

    private void drawArms(Graphics2 graphics)
    {
        graphics.drawImage(meterY, pivotX, pivotY, 3);
        if(flipped)
        {
            int baseX = pivotX;
            // The path is measured from half of meterY's height above the pivot.
            int baseY = pivotY - pivotOffset;
            int armX;
            int armY;
            // Negative angles reuse the positive curve on -angle with the x offset subtracted. The
            // path therefore mirrors around pivotX, while the y offset is the same on both sides.
            if(angle > 0)
            {
                armX = baseX + FixedMath.toInt(FixedMath.interpolate(Tables.rightTable[0], Tables.rightTable[2], Tables.rightTable[4], angle));
                armY = baseY + FixedMath.toInt(FixedMath.interpolate(Tables.rightTable[1], Tables.rightTable[3], Tables.rightTable[5], angle));
            } else
            {
                armX = baseX - FixedMath.toInt(FixedMath.interpolate(Tables.rightTable[0], Tables.rightTable[2], Tables.rightTable[4], -angle));
                armY = baseY + FixedMath.toInt(FixedMath.interpolate(Tables.rightTable[1], Tables.rightTable[3], Tables.rightTable[5], -angle));
            }
            graphics.drawImage(meterSlot, armX, armY, 3);
        }
    }
}
