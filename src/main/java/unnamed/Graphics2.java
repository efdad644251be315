/*
 * Draws on a fixed 208x208 screen through a wrapped MIDP Graphics that attach sets and resets the
 * origin for. Images are addressed by small ids and decoded lazily from resources, so the static
 * load must run first to read the resource base and create the image table. Text always uses one
 * of three fonts and gets a one-pixel black outline. Rectangles are filled, outlined or both,
 * depending on the style bits.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/* Drawing on the 208x208 game screen: images by id, fonts by id, styled rectangles. */
public final class Graphics2 {
    // image id i is resource imageBase + i
    private static int imageBase;
    /**
     * One slot per image id, sized by load. A null slot means the image is not decoded yet, has no
     * file, or failed to decode.
     */
    private static Image[] images;
    private static final Font[] fonts = {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL),
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL)
    };
    // text colour of each font; the text is outlined in black so it reads on any background
    private static final int[] fontColors = { 0xFFFFFF, 0xFFFFFF, 0xFFCC00 };

    public Graphics graphics;
    public int fgColor;
    public int bgColor;
    public int style = 1;
    private int fontId;
    // the origin that translate moves; the clip stays in screen coordinates
    private int originX;
    private int originY;

    public static final void load(DataInputStream in) throws IOException {
        imageBase = in.readUnsignedShort();
        images = new Image[in.readUnsignedShort()];
    }

    // loads an image that is not loaded yet; null if it has no file
    private static Image get(int id) {
        // Out-of-range ids give null, so imageWidth and imageHeight report 0 and drawImage draws
        // nothing.
        if (id < 0 || id >= images.length) {
            return null;
        }
        if (images[id] == null) {
            // Image id maps to resource imageBase + id. With the base 18 that DataTool writes, id
            // 5 is resource 23, file /i5.png. A failed decode leaves the slot null, so the next
            // call tries again.
            byte[] data = Resources.loadResource(imageBase + id);
            if (data != null) {
                try {
                    images[id] = Image.createImage(data, 0, data.length);
                } catch (Exception e) {
                }
            }
        }
        return images[id];
    }

    public static final void loadImage(int id) {
        get(id);
    }

    /**
     * Clears only the cached reference; a later get decodes the image again from its resource.
     */
    public static final void unloadImage(int id) {
        if (id >= 0 && id < images.length) {
            images[id] = null;
        }
    }

    public static final int imageWidth(int id) {
        Image image = get(id);
        return image == null ? 0 : image.getWidth();
    }

    public static final int imageHeight(int id) {
        Image image = get(id);
        return image == null ? 0 : image.getHeight();
    }

    public static final int fontHeight(int font) {
        return fonts[font].getHeight();
    }

    public static final int stringWidth(int font, String s) {
        return s == null ? 0 : fonts[font].stringWidth(s);
    }

    // end of the line that starts at start and fits in maxWidth: a line break, the last space that fits, or the end
    public static final int measureLine(String text, int start, int font, int maxWidth) {
        // end remembers the index of the last space seen, which becomes the break point once the
        // text overflows.
        int end = start;
        for (int i = start; i < text.length(); ++i) {
            char c = text.charAt(i);
            if (c == '\n' || c == '\r') {
                return i;
            }
            // Measures start..i inclusive. For "ab cd" overflowing at 'd', end is 2, so the line
            // is "ab". With no space, it breaks before the overflowing char, or after one char if
            // even the first is too wide, so callers always advance.
            if (fonts[font].substringWidth(text, start, i + 1 - start) > maxWidth) {
                if (end > start) {
                    return end;
                }
                return i > start ? i : start + 1;
            }
            if (c == ' ') {
                end = i;
            }
        }
        return text.length();
    }

    public final void attach(Graphics g) {
        this.graphics = g;
        this.originX = 0;
        this.originY = 0;
    }

    public final void setFont(int font) {
        this.fontId = font;
    }

    public final void drawString(String s, int x, int y, int anchor) {
        if (s != null) {
            this.drawString(s, 0, s.length(), x, y, anchor);
        }
    }

    public final void drawString(String s, int start, int len, int x, int y, int anchor) {
        if (s == null || len <= 0) {
            return;
        }
        int h = anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT);
        int v = anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE);
        // MIDP text anchors do not accept VCENTER, so the text is shifted up half a font height
        // and drawn TOP-anchored instead.
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= fonts[this.fontId].getHeight() >> 1;
            v = Graphics.TOP;
        }
        // A missing horizontal part defaults to LEFT and a missing vertical part to TOP.
        anchor = (h == 0 ? Graphics.LEFT : h) | (v == 0 ? Graphics.TOP : v);
        x += this.originX;
        y += this.originY;
        Graphics g = this.graphics;
        g.setFont(fonts[this.fontId]);
        // Four black copies offset by one pixel left, right, up and down form the outline. The
        // coloured text goes on top last.
        g.setColor(0);
        g.drawSubstring(s, start, len, x - 1, y, anchor);
        g.drawSubstring(s, start, len, x + 1, y, anchor);
        g.drawSubstring(s, start, len, x, y - 1, anchor);
        g.drawSubstring(s, start, len, x, y + 1, anchor);
        g.setColor(fontColors[this.fontId]);
        g.drawSubstring(s, start, len, x, y, anchor);
    }

    public final void drawImage(int id, int x, int y, int anchor) {
        Image image = get(id);
        if (image != null) {
            // Anchor 0 is taken as TOP | LEFT.
            this.graphics.drawImage(image, x + this.originX, y + this.originY, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
        }
    }

    // style bit 1 fills in fgColor, bit 2 outlines in bgColor
    public final void fillRect(int x, int y, int w, int h) {
        if (w <= 0 || h <= 0) {
            return;
        }
        x += this.originX;
        y += this.originY;
        // The default style 1 only fills, and 3 fills then outlines. drawRect gets w-1 and h-1 so
        // the outline covers exactly w by h pixels.
        if ((this.style & 1) != 0) {
            this.graphics.setColor(this.fgColor);
            this.graphics.fillRect(x, y, w, h);
        }
        if ((this.style & 2) != 0) {
            this.graphics.setColor(this.bgColor);
            this.graphics.drawRect(x, y, w - 1, h - 1);
        }
    }

    public final void clearRect(int x, int y, int w, int h) {
        // Ignores style and always fills solid in fgColor.
        this.graphics.setColor(this.fgColor);
        this.graphics.fillRect(x + this.originX, y + this.originY, w, h);
    }

    public final void setClip(int x, int y, int w, int h) {
        // The clip is not offset by the origin, unlike drawing.
        this.graphics.setClip(x, y, w, h);
    }

    public final void translate(int dx, int dy) {
        // Offsets add up across calls until attach resets them to zero.
        this.originX += dx;
        this.originY += dy;
    }

    public final int getWidth() {
        return 208;
    }

    public final int getHeight() {
        return 208;
    }
}
