/*
 * Widget that wraps its text into lines, sizes itself to fit them up to a maximum, and draws them
 * shifted by a pixel scroll offset, with an optional tiled background, border images and up/down
 * indicators. setText and relayout rebuild lineOffsets, which paintContent and highlightMatches
 * read and release discards. Images 59 and 60 are loaded in load, measured in layoutChildren and
 * freed in release, so border painting needs load and layoutChildren first.
 */
package unnamed;

public final class ScrollableTextItem extends Widget
{
    private boolean scrollable = true;
    private int     arrowSize = 1;
    /**
     * Zero at the top; scrolling down makes it negative, and canScrollUp holds while it is below
     * zero.
     */
    public int      scrollOffset;
    private int     scrollDirection = 0;
    private int     maxWidth = 208;
    private int     maxHeight = 208;
    /**
     * Start and end character offsets, one pair per wrapped line; a start with the high bit set
     * marks a highlighted line. Null when there are no lines.
     */
    private int[]   lineOffsets = null;
    /**
     * Width of image 60, the step for tiling border images; must be positive before paintGrid
     * runs.
     */
    private int     gridSpacing;
    private int     itemCount = 0;
    public boolean  selected = false;
    public PlayerSprite cursor = null;

    public ScrollableTextItem(String text, int fontId, int align, int minHeight, int cursorColor, boolean isScrollable)
    {
        super(text, fontId, align, 58, minHeight);
        scrollable = isScrollable;
        // dataIndex -1 turns off the tiled background in paintSelf; a cursorColor of -1 creates no
        // cursor.
        if (!isScrollable)
        {
            dataIndex = -1;
        }
        if (cursorColor != -1)
        {
            cursor = new PlayerSprite(36, cursorColor);
            cursor.placeAt(5, 5);
            cursor.setRestPosition(5, 5);
            cursor.setExitPosition(5, 5);
            addChild(cursor);
        }
    }

    public final void setMaxSize(int w, int h)
    {
        maxWidth = w;
        maxHeight = h;
    }

    private void allocateLines(int n)
    {
        if (n > 0)
        {
            lineOffsets = new int[n];
        }
        else
        {
            lineOffsets = null;
        }
    }

    public final void setText(String text)
    {
        super.setText(text);
        relayout();
    }

    public final void setCursorPosition(int position)
    {
        if (cursor != null)
        {
            cursor.setLevel(position);
        }
    }

    // Stores a start/end offset pair for every wrapped line of the text.
    private void layoutLines(String s)
    {
        // Two passes with the same measureLine and skipWhitespace calls: the first counts lines so
        // the array is sized exactly, the second records offsets. E.g. "ab cd" split after "ab"
        // gives [0, 2, 3, 5]. Empty text leaves lineOffsets null.
        itemCount = 0;
        int pos = 0;
        while (pos < s.length())
        {
            pos = Graphics2.measureLine(s, pos, font, viewportWidth);
            pos = StringTable.skipWhitespace(s, pos);
            ++itemCount;
        }

        allocateLines(itemCount << 1);

        int slot = 0;
        for (int start = 0; start < s.length(); ++slot)
        {
            lineOffsets[slot] = start;
            // The pre-increment puts the end in the odd slot; the loop increment then moves to the
            // next pair.
            lineOffsets[++slot] = Graphics2.measureLine(s, start, font, viewportWidth);
            start = StringTable.skipWhitespace(s, lineOffsets[slot]);
        }
    }

    public final void load(int style)
    {
        super.load(style);
        Graphics2.loadImage(60);
        Graphics2.loadImage(59);
    }

    public final void layoutChildren()
    {
        super.layoutChildren();
        gridSpacing = Graphics2.imageWidth(60);
        arrowSize = Graphics2.imageHeight(60);
        Graphics2.imageHeight(59);
    }

    public final void release()
    {
        super.release();
        Graphics2.unloadImage(60);
        Graphics2.unloadImage(59);
        allocateLines(0);
    }

    public final void relayout()
    {
        if (maxWidth <= 0)
        {
            setMaxSize(208, 208);
        }
        // Width is fixed first so wrapping uses the final viewport width; height then becomes rows
        // times rowHeight plus 34 if scrollable, capped at maxHeight. E.g. rowHeight 12, 5 lines,
        // scrollable: 94, or 80 if maxHeight is 80.
        setSize(maxWidth, height);
        setViewport();
        layoutLines(text);

        int totalHeight = rowHeight * itemCount + (scrollable ? 34 : 0);
        int boundedHeight = totalHeight > maxHeight ? maxHeight : totalHeight;
        setSize(width, boundedHeight);
        setViewport();
    }

    private void setViewport()
    {
        if (scrollable || selected)
        {
            // Insets 6 on each side and 17 top and bottom, leaving space where paintScrollArrows
            // draws; e.g. 208 by 94 gives 196 by 60 at (6, 17).
            super.setBounds(6, 17, width - 6 - 6, height - 17 - 17);
        }
        else
        {
            super.setBounds(0, 0, width, height);
        }
    }

    public final void paintSelf(Graphics2 g)
    {
        if (dataIndex != -1)
        {
            for (int x = 0; x < width; x += tileWidth)
            {
                for (int y = 0; y < height; y += tileHeight)
                {
                    g.drawImage(dataIndex, x, y, 20);
                }
            }
            paintGrid(g);
        }
        paintScrollArrows(g);
    }

    public final void paintGrid(Graphics2 g)
    {
        int pos = 0;

        // Image 59 repeats down both side edges and image 60 along top and bottom.
        for (int bottom = height; pos < bottom; pos += gridSpacing)
        {
            g.drawImage(59, 0, pos, 20);
            g.drawImage(59, width, pos, 24);
        }

        pos = 0;

        for (int right = width; pos < right; pos += gridSpacing)
        {
            g.drawImage(60, pos, 0, 20);
            g.drawImage(60, pos, height, 36);
        }
    }

    public final void paintContent(Graphics2 g)
    {
        if (lineOffsets == null)
        {
            return;
        }

        int x = viewportLeft;
        // Flag bit 1 moves x to the viewport centre, bit 8 to its right edge.
        if ((flags & 1) != 0)
        {
            x += viewportWidth >> 1;
        }
        else if ((flags & 8) != 0)
        {
            x += viewportWidth;
        }

        final int y0 = viewportTop;
        final int y1 = viewportTop + viewportHeight;

        // Lines above the viewport are skipped but still advance y, so with rowHeight 12 and
        // scrollOffset -24 the third line is drawn first, at viewportTop; drawing stops two rows
        // past the bottom.
        int y = y0 + scrollOffset;
        int highlightAlpha = 0;

        long testTime = System.currentTimeMillis();

        final int lastLine = lineOffsets.length - 1;
        int idx = 0;
        while (idx < lastLine)
        {
            int startPos = lineOffsets[idx++];
            int endPos = lineOffsets[idx++];
            if (y >= y1 + rowHeight * 2)
            {
                return;
            }
            if (y >= y0)
            {
                // Highlighted lines use font 2, and the mark bit is masked off before the offset
                // is used.
                g.setFont(startPos < 0 ? 2 : font);
                // the high bit marks a highlighted line
                startPos = startPos & 0x7fffffff;
                g.drawString(text, startPos, endPos - startPos, x, y, flags);
            }
            y += rowHeight;
        }
    }

    public final void highlightMatches(String s)
    {
        if (lineOffsets == null || text == null
            || s == null)
        {
            return;
        }

        // Finds non-overlapping occurrences; each marks the line holding its start, then the
        // following lines while the match reaches their end offset. Marks persist until relayout
        // rebuilds the offsets.
        for (int matchAt = text.indexOf(s);
             matchAt >= 0;
             matchAt = text.indexOf(s, matchAt + s.length()))
        {
            for (int idx = 0; idx < lineOffsets.length - 1; idx += 2)
            {
                if (lineOffsets[idx] <= matchAt
                    && matchAt <= lineOffsets[idx + 1])
                {
                    do
                    {
                        lineOffsets[idx] |= 0x80000000;
                        idx += 2;
                    }
                    while (idx < lineOffsets.length - 1
                            && matchAt + s.length() >= lineOffsets[idx + 1]);
                    break;
                }
            }
        }
    }

    public final void stopChildren()
    {
        super.stopChildren();
        scrollDirection = 0;
    }

    public final void paintScrollArrows(Graphics2 g)
    {
        int pX = (viewportWidth >> 1) + viewportLeft;
        // Subtraction binds tighter than shift, so this is (viewportTop - arrowSize) / 2; e.g. 17
        // and 7 give 5, putting the up indicator at y 12.
        final int offset = viewportTop - arrowSize >> 1;

        String img;

        if (canScrollUp())
        {
            img = StringTable.getString(2);
            g.drawString(img, pX, arrowSize + offset, 3);
        }

        if (canScrollDown())
        {
            img = StringTable.getString(3);
            g.drawString(img, pX, viewportTop + viewportHeight + offset, 3);
        }
    }

    public final void scrollBy(int delta)
    {
        scrollOffset += delta;
    }

    public final boolean canScrollUp()
    {
        return scrollOffset < 0 ? true : false;
    }

    public final boolean canScrollDown()
    {
        // With 10 lines of 12 pixels in a 60-pixel viewport this holds while the offset is above
        // -60, so 24-pixel steps end at -72.
        return rowHeight * itemCount + scrollOffset > viewportHeight ? true : false;
    }

    /**
     * The key is ignored; this only clears the direction and reports the key handled.
     */
    public final boolean resetScroll(int key)
    {
        scrollDirection = 0;
        return true;
    }

    public final boolean handleKey(int key)
    {
        // Each press scrolls two rows at once and clears scrollDirection again, so update does not
        // keep scrolling; every key is reported handled.
        if (key == 4 && canScrollUp())
        {
            scrollDirection = 1;
            scrollBy(scrollDirection * rowHeight * 2);
            scrollDirection = 0;
        }
        else if (key == 8 && canScrollDown())
        {
            scrollDirection = -1;
            scrollBy(scrollDirection * rowHeight * 2);
            scrollDirection = 0;
        }
        return true;
    }

    public final void update(int delta)
    {
        super.update(delta);

        // A pending direction is dropped at its limit; otherwise each call scrolls two rows
        // regardless of delta.
        if (scrollDirection == -1 && !canScrollDown())
        {
            scrollDirection = 0;
        }
        else if (scrollDirection == 1 && !canScrollUp())
        {
            scrollDirection = 0;
        }

        if (scrollDirection != 0)
        {
            scrollBy(scrollDirection * rowHeight * 2);
        }
    }
}
