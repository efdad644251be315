/*
 * Static progress bar: enter resets progress to 0, setProgress feeds a percentage, update moves to
 * phase 4 once progress is exactly 100, and isDone reports that phase. paint fills a bar 13 pixels
 * tall, starting at x 26, at the y held in hue.
 */
package unnamed;

//progress bar
public final class ProgressScreen {

    public static final void updateHue() {
        hue = 167 - Graphics2.fontHeight( 1 );
    }

    public static final boolean isDone() {
        if ( phase == 4 ) {
            return true;
        }
        return false;
    }

    private static void setPhase( int phase ) {
        ProgressScreen.phase = phase;
    }

    public ProgressScreen() {

    }

    public static final void enter( int direction ) {
        setProgress( 0 );
        setPhase( 0 );
    }

    public static final void update( int direction ) {
        if ( progress == 100 ) {
            setPhase( 4 );
        }
    }

    private static int hue = 167;
    private static int barColor = 0x454EBC;
    private static int trackColor = 0xFFFFFF;
    private static int progress = -1;
    private static int phase = 0;

    public static final void paint( Graphics2 g ) {
        final int offsetY = hue;
        // Maps 0 to 100 percent onto 0 to 156 pixels; for example, 50 gives 10400 * 3 / 400 = 78.
        final int w = ( progress * 208 ) * 3 / 400;

        g.fgColor = barColor;
        g.bgColor = trackColor;
        g.style = 3;
        g.fillRect( 26, offsetY, w, 13 );
    }

    public static final void setProgress( int percent ) {
        ProgressScreen.progress = percent;
    }

}
