/*
 * A widget that draws a horizontal bar from six images starting at dataIndex, made of two end caps
 * and a tiled middle. Anchor bit 0x10 selects images +0, +1 and +2, and bit 0x20 selects +3, +4
 * and +5. layoutChildren measures the images and sizes the widget to its text width plus half a
 * cap. paintSelf then draws the caps and tiles the gap between them.
 */
package unnamed;

public final class ProgressBar extends Widget
{
    /**
     * Widths of the tile images at dataIndex+1 and dataIndex+4, used as the tiling step.
     */
    public int segmentWidthA;
    public int segmentWidthB;
    /**
     * Half the width of the image at dataIndex+2. It stays 0 until layoutChildren runs, so a
     * setText before layout adds nothing to the width.
     */
    public int halfOffset;
    
    public ProgressBar(final String s, final int n, final int n2, final int n3) {
        super(s, 1, 3, n2, n3);
        this.segmentWidthA = 0;
        this.segmentWidthB = 0;
        this.halfOffset = 0;
    }
    
    public final void setText(final String label) {
        super.setText(label);
        if (this.dataIndex > -1) {
            this.setSize(this.textWidth + this.halfOffset, this.height);
        }
    }
    
    public final void layoutChildren() {
        super.layoutChildren();
        if (this.dataIndex > -1) {
            this.segmentWidthA = Graphics2.imageWidth(this.dataIndex + 1);
            this.segmentWidthB = Graphics2.imageWidth(this.dataIndex + 4);
            this.halfOffset = Graphics2.imageWidth(this.dataIndex + 2) >> 1;
            this.setSize(this.textWidth + this.halfOffset, this.height);
            this.setBounds(0, 0, this.width, this.height);
        }
    }
    
    public final void paintSelf(final Graphics2 graphics2) {
        if (this.dataIndex > -1) {
            final int halfOffset = this.halfOffset;
            final int n = this.width - this.halfOffset;
            int n2 = 0;
            int n3 = 0;
            if ((this.anchor & 0x10) != 0x0) {
                graphics2.drawImage(this.dataIndex + 2, n, 0, 17);
                graphics2.drawImage(this.dataIndex + 0, halfOffset, 0, 17);
            }
            else if ((this.anchor & 0x20) != 0x0) {
                graphics2.drawImage(this.dataIndex + 5, n, 0, 17);
                graphics2.drawImage(this.dataIndex + 3, halfOffset, 0, 17);
            }
            // Example: width 100, halfOffset 6 and tile width 8 give a start at 12 and a limit of
            // 88, so tiles go at x 12, 20, ... 84. Tiles are drawn even when neither anchor bit is
            // set, using image +4.
            final int n4 = halfOffset + this.halfOffset;
            final int min = Math.min(n - this.halfOffset, 208);
            int n5;
            int n6;
            for (n5 = (((this.anchor & 0x10) != 0x0) ? 1 : 4), n6 = ((n5 == 1) ? this.segmentWidthA : this.segmentWidthB); n3 < min - n4; n3 += n6) {
                graphics2.drawImage(this.dataIndex + n5, n4 + n3, 0, 20);
            }
        }
    }
}
