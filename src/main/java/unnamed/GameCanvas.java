/*
 * Full-screen canvas that draws the game through one reusable Graphics2 wrapper, passes key
 * presses and releases to Framework.scene, and on show and hide calls lifecycle methods on game
 * chosen by bits of Framework.frameRate. The game field must be set before the first paint or
 * showNotify.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDletStateChangeException;

import vallevel.Framework;

public final class GameCanvas extends Canvas
{
    public int width;
    public int height;
    public Framework game;
    private Graphics2 buffer = new Graphics2();

    public GameCanvas()
    {
        setFullScreenMode(true);
    }

    /**
     * serviceRepaints blocks until the queued paint has run, so the frame is drawn before this
     * returns; any failure is swallowed.
     */
    public final void requestRepaint()
    {
        try
        {
            repaint();
            serviceRepaints();
        }
        catch (Throwable e)
        {
            return;
        }
    }

    public final synchronized void paint(Graphics graphics)
    {
        try
        {
            // The wrapper is reattached on every call because each paint may receive a different
            // Graphics; a failing frame is skipped without notice.
            buffer.attach(graphics);
            game.paint(buffer);
        }
        catch (Throwable e)
        {
            return;
        }
    }

    public final void keyPressed(int keyCode)
    {
        Framework.scene.onKeyPressed(keyCode);
    }

    public final void keyReleased(int keyCode)
    {
        Framework.scene.onKeyReleased(keyCode);
    }

    public final synchronized void keyRepeated(int keyCode)
    {
    }

    public final synchronized void sizeChanged(int w, int h)
    {
        width = w;
        height = h;
    }

    public final void showNotify()
    {
        int w = getWidth();
        int h = getHeight();

        if (width != w || height != h)
        {
            sizeChanged(w, h);
        }

        // Bits 1 and 2 are tested separately, so resumeRequest and startApp may both run.
        if ((Framework.frameRate & 1) != 0)
        {
            game.resumeRequest();
        }

        if ((Framework.frameRate & 2) != 0)
        {
            try
            {
                game.startApp();
                return;
            }
            catch (MIDletStateChangeException e)
            {
                return;
            }
        }
    }

    public final void hideNotify()
    {
        // Bit 8 calls suspend before bit 4 calls notifyPaused.
        if ((Framework.frameRate & 8) != 0)
        {
            game.suspend(false);
        }

        if ((Framework.frameRate & 4) != 0)
        {
            game.notifyPaused();
        }
    }
}
