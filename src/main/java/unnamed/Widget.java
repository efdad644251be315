/*
 * Shows one line of text in a scene node, over a background image when dataIndex is not -1.
 * Without an image, setText sizes the node to the text's width and the font's row height and makes
 * the text rectangle the whole node. With one, layoutChildren sizes both to the image, load and
 * release load and unload it, and paintSelf draws it before paintContent places the text in the
 * rectangle by the bits of flags.
 */
package unnamed;

/* A scene node that shows a line of text, over an optional background image. */
public class Widget extends SceneNode {
    public String text;
    public int font;
    public int flags;
    // background image, -1 for none
    public int dataIndex;
    public int tileWidth;
    public int tileHeight;
    public int rowHeight;
    // the text rectangle: x, y, width, height
    public int viewportLeft;
    public int viewportTop;
    public int viewportWidth;
    public int viewportHeight;
    public int textWidth;

    public Widget(String text, int font, int textAnchor, int background, int anchor) {
        super(anchor);
        this.font = font;
        this.flags = textAnchor;
        this.dataIndex = background;
        this.rowHeight = Graphics2.fontHeight(font);
        this.setText(text);
    }

    public void setText(String text) {
        this.text = text;
        this.textWidth = Graphics2.stringWidth(this.font, text);
        // With a background the node keeps the image's size from layoutChildren, so only the width
        // is remeasured.
        if (this.dataIndex == -1) {
            this.setSize(this.textWidth, this.rowHeight);
            this.setBounds(0, 0, this.width, this.height);
        }
    }

    public final void setStyle(int font) {
        // Only the font changes; rowHeight and textWidth follow at the next layoutChildren.
        this.font = font;
    }

    public final void setBounds(int x, int y, int w, int h) {
        this.viewportLeft = x;
        this.viewportTop = y;
        this.viewportWidth = w;
        this.viewportHeight = h;
    }

    public void load(int progress) {
        super.load(progress);
        if (this.dataIndex != -1) {
            Graphics2.loadImage(this.dataIndex);
        }
    }

    public void layoutChildren() {
        super.layoutChildren();
        // The row height and image size come first so that setText measures with the current font
        // and, with no image, takes the new text size.
        this.rowHeight = Graphics2.fontHeight(this.font);
        if (this.dataIndex != -1) {
            this.tileWidth = Graphics2.imageWidth(this.dataIndex);
            this.tileHeight = Graphics2.imageHeight(this.dataIndex);
            this.setSize(this.tileWidth, this.tileHeight);
            this.setBounds(0, 0, this.width, this.height);
        }
        this.setText(this.text);
    }

    public void release() {
        super.release();
        if (this.dataIndex != -1) {
            Graphics2.unloadImage(this.dataIndex);
        }
    }

    public void paintSelf(Graphics2 g) {
        if (this.dataIndex != -1) {
            g.drawImage(this.dataIndex, 0, 0, 20);
        }
    }

    public void paintContent(Graphics2 g) {
        int x = this.viewportLeft;
        int y = this.viewportTop;
        // Bits 1 and 8 move the anchor to the rectangle's centre or right edge, bits 2 and 32 to
        // its middle or bottom: with width 100 and bit 1, x is left + 50.
        if ((this.flags & 1) != 0) {
            x += this.viewportWidth >> 1;
        } else if ((this.flags & 8) != 0) {
            x += this.viewportWidth;
        }
        if ((this.flags & 2) != 0) {
            y += this.viewportHeight >> 1;
        } else if ((this.flags & 32) != 0) {
            y += this.viewportHeight;
        }
        g.setFont(this.font);
        g.drawString(this.text, x, y, this.flags);
    }
}
