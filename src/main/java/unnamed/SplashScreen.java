/*
 * Builds and draws an end screen: the constructor assembles a scrolling text from string-table
 * entries, chosen by whether a level number above zero was given and by Device.upsellState, and
 * prepares a 16 by 16 alpha tile. paint fills the screen with color 0xffffff, draws an image,
 * covers the 208 by 208 area with the tile, adds labels chosen by upsellState and draws the text
 * box last.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SplashScreen {
    public ScrollableTextItem messageBox;
    private Image background;
    public long elapsedTime = 0L;

    public SplashScreen(int levelCompleted) {
        StringBuffer stringbuffer = new StringBuffer(256);
        String s2 = null;
        String s = null;
        byte byte0 = 3;
        // A level of 0 or less gives entries 219, 217, 219 padded by triple blank lines; otherwise
        // the formatted level line, 219 or (in upsell state 1) 220, then 216, mirrored back out to
        // the level line, with double blank lines.
        if (levelCompleted <= 0) {
            s2 = StringTable.getString(219);
            stringbuffer.append("\n\n\n");
            stringbuffer.append(s2);
            stringbuffer.append("\n\n\n");
            String s1 = StringTable.getString(217);
            stringbuffer.append(s1);
            stringbuffer.append("\n\n\n");
            stringbuffer.append(s2);
            stringbuffer.append("\n\n\n");
        } else {
            s = StringTable.getFormatted(218, new String[] {
                Integer.toString(levelCompleted)
            });
            if (Device.upsellState == 1)
                s2 = StringTable.getString(220);
            else
                s2 = StringTable.getString(219);
            stringbuffer.append(s);
            stringbuffer.append("\n\n");
            stringbuffer.append(s2);
            stringbuffer.append("\n\n");
            String s3 = StringTable.getString(216);
            stringbuffer.append(s3);
            stringbuffer.append("\n\n");
            stringbuffer.append(s2);
            stringbuffer.append("\n\n");
            stringbuffer.append(s);
        }
        messageBox = new ScrollableTextItem(stringbuffer.toString(), 1, 17, byte0, -1, false);
        messageBox.setMaxSize(208, 177);
        messageBox.setSize(208, 177);
        messageBox.selected = true;
        messageBox.relayout();
        messageBox.layoutChildren();
        messageBox.moveTo(104, 104);
        // Highlights the level line and the chosen repeated line; s stays null when no level was
        // given.
        messageBox.highlightMatches(s);
        messageBox.highlightMatches(s2);
        messageBox.startMove(0);
        try {
            // semi-transparent dark tile laid over the whole screen
            int[] pixels = new int[256];
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = -1895825408;
            }
            // Passing true keeps the alpha channel of the pixels.
            background = Image.createRGBImage(pixels, 16, 16, true);
        } catch (Throwable e) {
        }
    }

    public final void paint(Graphics2 g) {
        g.fgColor = 0xffffff;
        g.fillRect(0, 0, 208, 208);
        g.drawImage(0xfa, 0x68, 0x3c, 3);

        if (background != null) {
            // Tiles the 16-pixel image across the screen, 13 times in each direction.
            for (int x = 0; x < 208; x += 16) {
                for (int y = 0; y < 208; y += 16)
                    g.graphics.drawImage(background, x, y, 20);

            }

        }

        // Upsell states 1, 2 and 3 each choose a left and a right label near the bottom; any other
        // state draws none.
        if (Device.upsellState == 1) {
            g.drawString(StringTable.getString(223), 4, 192, 0);
            g.drawString(StringTable.getString(57), 203, 192, 24);
        }
        else if (Device.upsellState == 2) {
            g.drawString(StringTable.getString(220), 4, 192, 0);
            g.drawString(StringTable.getString(57), 203, 192, 24);
        } else  if (Device.upsellState == 3) {
            g.drawString(StringTable.getString(220), 4, 192, 0);
            g.drawString(StringTable.getString(58), 203, 192, 24);
        } 

        messageBox.paint(g);
    }

}
