/*
 * Runs a timed gauge: a ProgressBar drops in from above and two Menu sprites rise from below.
 * energy then bounces between 0 and 4096 until key 512 stops it, after which everything slides out
 * while the hanging image blinks. Calls go load, then layout (which reads the loaded image sizes),
 * show, update and paint each frame, and finally unload. mode 0 is entering, 1 swinging, 2 leaving
 * and 3 done; energy is public so the caller can read where it stopped.
 */
package unnamed;

public final class HangingPart
{
    private ProgressBar meter;
    private Menu leftArm;
    private Menu rightArm;
    /**
     * meterSlot and meterY are image ids: meterY is drawn at the pivot, and meterSlot hangs below
     * it.
     */
    private int meterSlot;
    private int meterSize;
    private int meterY;
    /**
     * After layout this is twice meterY's width; clipX subtracts half of it.
     */
    public int power;
    /**
     * After layout this is half of meterY's height; clipHeight doubles it back, losing an odd
     * pixel (37 gives 36).
     */
    private int baseSize;
    private int mode;
    private int pivotOffset;
    public int energy;
    private int direction;
    private boolean visible;
    private boolean flipped;
    private int timer;
    private int pivotX;
    private int pivotY;
    
    public HangingPart()
    {
        meter = null;
        leftArm = null;
        rightArm = null;
        meterSlot = 238;
        meterSize = 1;
        meterY = 237;
        power = 1;
        baseSize = 1;
        mode = 0;
        pivotOffset = 4;
        energy = 0;
        direction = 1;
        visible = false;
        flipped = false;
        timer = 0;
        pivotX = 104;
        meter = new ProgressBar(StringTable.getString(8), 1, 220, 24);
        leftArm = new Menu(104, 3);
        rightArm = new Menu(239, 3);
    }

    public final void load()
    {
        Graphics2.loadImage(meterY);
        meter.load(100);
        Graphics2.loadImage(meterSlot);
        leftArm.load(100);
        rightArm.load(100);
    }
    
    public final void layout()
    {
        meter.layoutChildren();
        leftArm.layoutChildren();
        rightArm.layoutChildren();
        power = Graphics2.imageWidth(meterY);
        baseSize = Graphics2.imageHeight(meterY);
        baseSize >>= 1;
        meterSize = Graphics2.imageHeight(meterSlot);
        pivotY = 62;
        meter.setRestPosition(208, 0);
        // The meter starts and exits just above the top edge, so show and hide move it between
        // there and its rest at y 0.
        meter.placeAt(208, -meter.height);
        meter.setExitPosition(208, -meter.height);
        leftArm.setRestPosition(104, 138);
        // The arms start and exit just below the 208-pixel bottom; the right arm rests lower by an
        // eighth of the left arm's height.
        leftArm.placeAt(104, 208 + leftArm.height);
        leftArm.setExitPosition(104, 208 + leftArm.height);
        rightArm.setRestPosition(104, 138 + (leftArm.height >> 3));
        rightArm.placeAt(104, 208 + leftArm.height);
        rightArm.setExitPosition(104, 208 + leftArm.height);
        power *= 2;
    }

    public final void unload()
    {
        Graphics2.unloadImage(meterY);
        meter.release();
        leftArm.release();
        rightArm.release();
        Graphics2.unloadImage(meterSlot);
    }

    public final int clipX()
    {
        // Equals 104 minus meterY's width; for example, width 40 gives power 80 and a result of
        // 64.
        return pivotX - (power >> 1);
    }
    public final int clipY()
    {
        return pivotY - (meterSize >> 1);
    }
    public final int clipHeight()
    {
        return baseSize << 1;
    }

    public final void reset()
    {
        visible = false;
        energy = 0;
    }

    public final void setMode(int mode)
    {
        if(mode == 0)
        {
            flipped = false;
        } else
        if(mode == 1)
        {
            flipped = true;
        } else
        if(mode == 2)
        {
            timer = 0;
        }
        this.mode = mode;
    }

    public final boolean isReady()
    {
        // Only the meter and the right arm are checked; the left arm moves with the same duration.
        if(meter.isArrived() && rightArm.isArrived())
        {
            return true;
        } else
        {
            return false;
        }
    }

    public final void show(int duration)
    {
        visible = true;
        meter.startMove(duration);
        rightArm.startMove(duration);
        leftArm.startMove(duration);
        setMode(0);
    }

    public final void hide(int duration)
    {
        meter.startMoveAlt(duration);
        rightArm.startMoveAlt(duration);
        leftArm.startMoveAlt(duration);
        setMode(2);
    }

    public final void update(int timeStep)
    {
        meter.update(timeStep);
        rightArm.update(timeStep);
        leftArm.update(timeStep);
        if(mode == 1)
        {
            swing(timeStep);
            return;
        }
        if(mode == 2)
        {
            timer += timeStep;
            // Toggling flipped once more than 50 time units pass makes the hanging image blink
            // while the parts leave.
            if(timer > 50)
            {
                timer = 0;
                flipped = !flipped;
            }
            // The meter reaching its exit position ends the part: it is hidden, and mode 3 is
            // final.
            if(meter.isArrived())
            {
                visible = false;
                setMode(3);
                return;
            }
        } else
        if(mode == 0 && meter.isArrived())
        {
            setMode(1);
            return;
        }
    }

    public final void paint(Graphics2 g)
    {        
        if(!visible)
        {
            return;
        }
        drawArms(g);
        leftArm.paint(g);
        rightArm.paint(g);
    }

    public final void paintOverlay(Graphics2 g)
    {
        // The meter is drawn only while moving, so it vanishes once it comes to rest.
        if(!meter.isArrived())
        {
            meter.paint(g);
        }
    }

    public final boolean handleKey(int keyCode)
    {
        boolean ret = false;
        if(keyCode == 512 && mode == 1)
        {
            hide(450);
            ret = true;
        }
        return ret;
    }

    private void swing(int timeStep)
    {
        int delta;
        if(energy > 2048 || energy < 0)
        {
            // The step doubles above 2048 or below 0: with timeStep 16 it is 64 normally and 128
            // there.
            delta = pivotOffset * direction * timeStep << 1;
        } else
        {
            delta = pivotOffset * direction * timeStep;
        }
        energy += delta;
        if(energy > 4096)
        {
            // Reflects overshoot back into range: 4100 becomes 4092 and direction flips; likewise
            // -6 becomes 6.
            energy -= energy - 4096 << 1;
            direction = -direction;
            return;
        }
        if(energy < 0)
        {
            energy += 0 - energy << 1;
            direction = -direction;
            return;
        }
    }

    private void drawArms(Graphics2 graphics)
    {
        graphics.drawImage(meterY, pivotX, pivotY, 17);
        if(flipped)
        {
            int armY = pivotY;
            int hangY;
            // The vertical drop comes from FixedMath.interpolate over three leftTable values, with
            // energy as the parameter; it is drawn only while flipped.
            hangY = armY + FixedMath.toInt(FixedMath.interpolate(Tables.leftTable[1], Tables.leftTable[3], Tables.leftTable[5], energy));
            graphics.drawImage(meterSlot, pivotX, hangY, 3);
        }
    }
}
