/*
 * Draws a panel of ten markers laid out in four rows from a shared offset table, in one of three
 * forms chosen by kind. Kinds 0 and 1 show a background image with a "level:score" label above the
 * marker area, while kind 2 draws only the marker image, centred on the screen. A marker is drawn
 * for each set bit of flags. frameIndex and aimIndex each pick one marker to highlight: kind 1
 * blinks its highlight on a 300 ms timer driven by update, and kind 2 draws both highlights in
 * place of the plain markers. layoutChildren sizes the panel from image dimensions, so it depends
 * on the images that load requests.
 */
package unnamed;

public final class Player2 extends Menu {

    public int labelX = 1;
    public int labelY = 1;
    public int barY = 1;
    public int iconY = 1;

    public int score, level;
    /**
     * Bit i enables marker i; 1023 sets bits 0 to 9, so all ten markers start visible.
     */
    public short flags = 1023;
    /**
     * Ten (x, y) pairs, with marker i at entries 2i and 2i+1, relative to the marker centre passed
     * to drawMarkers and drawKind.
     */
    public static int[] offsets;

    static {
        offsets = new int[20];

        // Computed from image widths, not heights, and spread across rows with h. Example: a value
        // of 60 gives hh 30, so the row at y 0 holds x -30, -10, 10, 30, the row at h/3 holds -20,
        // 0, 20, the row at 2h/3 holds -10, 10, and the row at h holds 0.
        int scoreBarHeight = Graphics2.imageWidth( 245 ) - Graphics2.imageWidth( 244 ) - 6;
        int h = Graphics2.imageHeight( 245 ) - Graphics2.imageHeight( 244 ) - 3;
        int hh = scoreBarHeight >> 1;
        offsets[ 0 * 2 + 0 ] = 0;
        offsets[ 0 * 2 + 1 ] = h;

        offsets[ 1 * 2 + 0 ] = scoreBarHeight / 3 - hh;
        offsets[ 1 * 2 + 1 ] = h * 2 / 3;

        offsets[ 2 * 2 + 0 ] = scoreBarHeight * 2 / 3 - hh;
        offsets[ 2 * 2 + 1 ] = h * 2 / 3;

        offsets[ 3 * 2 + 0 ] = scoreBarHeight / 6 - hh;
        offsets[ 3 * 2 + 1 ] = h / 3;

        offsets[ 4 * 2 + 0 ] = 0;
        offsets[ 4 * 2 + 1 ] = h / 3;

        offsets[ 5 * 2 + 0 ] = scoreBarHeight * 5 / 6 - hh;
        offsets[ 5 * 2 + 1 ] = h / 3;

        offsets[ 6 * 2 + 0 ] = -hh;
        offsets[ 6 * 2 + 1 ] = 0;

        offsets[ 7 * 2 + 0 ] = scoreBarHeight / 3 - hh;
        offsets[ 7 * 2 + 1 ] = 0;

        offsets[ 8 * 2 + 0 ] = scoreBarHeight * 2 / 3 - hh;
        offsets[ 8 * 2 + 1 ] = 0;

        offsets[ 9 * 2 + 0 ] = hh;
        offsets[ 9 * 2 + 1 ] = 0;
    }

    public byte kind;

    /**
     * kind 0, 1 or 2 selects the layout and drawing; frame index 0 highlights marker 0.
     */
    public Player2( byte instance ) {
        super( 245, 20 );
        this.kind = instance;
        this.setFrameIndex( 0 );
    }

    /**
     * Restarts the blink timer but leaves the current blink phase as it is.
     */
    public final void resetAnim( int active ) {
        this.animTicks = 0;
        this.setFrameIndex( active );
    }

    public final void load( int animationIndex ) {
        super.load( animationIndex );
        Graphics2.loadImage( 243 );
        Graphics2.loadImage( 244 );
        // Images 247 and 248 are drawn only by drawKind, which kind 0 never reaches, so only kinds
        // 1 and 2 load them.
        if ( this.kind != 0 ) {
            Graphics2.loadImage( 247 );
            Graphics2.loadImage( 248 );
        }
    }

    public final void layoutChildren() {
        super.layoutChildren();

        this.labelX = Graphics2.imageWidth( 243 );
        this.labelY = Graphics2.imageHeight( 243 );
        this.iconY = Graphics2.imageHeight( 244 );
        // Kinds 0 and 1 stack the label image over the marker image, one pixel apart, and start
        // one full height above the rest position (0, 0).
        if ( this.kind != 2 ) {
            this.barY = this.labelY + 1;
            this.setSize( this.labelX, this.barY + this.imageHeight );
            this.setRestPosition( 0, 0 );
            this.placeAt( 0, -this.height );
        } else {
            this.setSize( this.imageWidth, this.imageHeight );
            // Kind 2 rests centred on (104, 69) and starts one width to the left at the same
            // height; for example, a 40 by 30 panel rests at (84, 54) and starts at (-40, 54).
            int menuTop = 69 - ( this.height >> 1 );
            this.setRestPosition( 104 - ( this.width >> 1 ), menuTop );
            this.placeAt( -this.width, menuTop );
        }
    }

    private int frameIndex = 0;
    private int animTicks = 0;
    private boolean blinkOn = false;
    private int aimIndex = -1;

    public final void setFrameIndex( int value ) {
        // Stores the offsets slot, twice the index, so index 4 reads offsets[8] and offsets[9];
        // callers must pass 0 to 9, since drawKind indexes offsets with it and there is no range
        // check here.
        this.frameIndex = value << 1;
    }

    public final void setAimIndex( int value ) {
        // Out-of-range values become -1, which drawKind treats as no aim highlight and which never
        // equals an even slot in hasBit.
        if ( value >= 0 && value < 10 ) {
            this.aimIndex = value << 1;
        } else {
            this.aimIndex = -1;
        }
    }

    public final void paintSelf( Graphics2 g ) {

        if ( this.kind != 2 ) {
            this.paintBackground( g );
        }

        this.drawIcon( g );

        // Marker centre, half the marker image width in from the right edge; kinds 0 and 1 move it
        // below the label and 6 pixels left, matching drawIcon.
        int markerX = this.width - ( this.imageWidth >> 1 );
        int markerY = 1 + ( this.iconY >> 1 );

        if ( this.kind != 2 ) {
            markerY += this.barY;
            markerX -= 6;
        }

        this.drawMarkers( g, markerX, markerY );

        if ( this.kind != 0 ) {
            this.drawKind( g, markerX, markerY );
        }

    }

    public final void setTarget( int value ) {
        // A value of -1 is shown as 0.
        this.score = value == -1 ? 0 : value;
    }

    public final void setLevel( int value ) {
        // Stored one higher, so level 0 shows as 1.
        this.level = value + 1;
    }

    public final void paintBackground( Graphics2 g ) {
        g.drawImage( 243, 0, 0, 20 );
        this.drawLabel( g );
    }

    public final void drawLabel( Graphics2 g ) {
        // Draws, for example, "3:120" for level 3 and score 120, one pixel in from the label's
        // right edge and halfway down it.
        g.drawString( Integer.toString( this.level ) + ":" + Integer.toString( this.score ), this.labelX - 1, this.top + ( this.labelY >> 1 ), 10 );
    }

    public final void drawIcon( Graphics2 g ) {
        if ( this.kind == 2 ) {
            g.drawImage( this.colorId, 0, 0, 20 );
        } else {
            g.drawImage( this.colorId, this.width - ( this.imageWidth >> 1 ) - 6, this.barY, 17 );
        }
    }

    public final void drawMarkers( Graphics2 g, int markerX, int markerY ) {
        for ( short markerIndex = 0; markerIndex < 10; markerIndex++ ) {
            if ( this.hasBit( markerIndex ) ) {
                final int slot = ( int ) markerIndex << 1;
                g.drawImage( 244, markerX + offsets[slot], markerY + offsets[slot + 1], 3 );
            }
        }
    }

    public final boolean hasBit( short bitIndex ) {
        // Kind 2 leaves out the plain marker under each highlight, so the highlight image takes
        // its place; kinds 0 and 1 go by flags alone.
        if ( this.kind == 2 ) {
            final int slot = ( int ) bitIndex << 1;
            return ( this.flags & ( 1 << bitIndex ) ) != 0 && slot != this.frameIndex && slot != this.aimIndex;
        }
        return ( this.flags & ( 1 << bitIndex ) ) != 0;
    }

    public final void update( int frameTimeMillis ) {
        super.update( frameTimeMillis );

        this.animTicks += frameTimeMillis;
        // The blink phase flips once 300 ms have added up, and the counter restarts at 0, dropping
        // any excess, so a single 350 ms frame flips it once.
        if ( this.animTicks >= 300 ) {
            this.blinkOn = !this.blinkOn;
            this.animTicks = 0;
        }
    }

    public final void drawOverlay( Graphics2 g ) {
        // Kind 0 has no highlight, so nothing is drawn; otherwise the icon, markers and highlight
        // are drawn at the below-label coordinates that kinds 0 and 1 use.
        if ( this.kind != 0 ) {
            drawIcon( g );
            int markerX = this.width - ( this.imageWidth >> 1 ) - 6;
            int markerY = this.barY + 1 + ( this.iconY >> 1 );

            this.drawMarkers( g, markerX, markerY );
            this.drawKind( g, markerX, markerY );
        }
    }

    private void drawKind( Graphics2 g, int markerX, int markerY ) {
        // Kind 1 alternates images 247 and 244 at the frame marker with the blink phase; kind 2
        // always draws 247 there and draws 248 at the aim marker when one is set.
        if ( this.kind == 1 ) {
            if ( this.blinkOn ) {
                g.drawImage( 247, markerX + offsets[this.frameIndex], markerY + offsets[this.frameIndex + 1], 3 );
            } else {
                g.drawImage( 244, markerX + offsets[this.frameIndex], markerY + offsets[this.frameIndex + 1], 3 );
            }

        } else if ( this.kind == 2 ) {
            g.drawImage( 247, markerX + offsets[this.frameIndex], markerY + offsets[this.frameIndex + 1], 3 );
            if ( this.aimIndex != -1 ) {
                g.drawImage( 248, markerX + offsets[this.aimIndex], markerY + offsets[this.aimIndex + 1], 3 );
            }
        }
    }

}
