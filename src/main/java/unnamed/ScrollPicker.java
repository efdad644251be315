/*
 * Draws a horizontally scrolling score sheet with one cell per frame of a GameState. Each cell
 * shows a frame number, separators, per-roll marks and a running total. mode picks the layout: 2
 * makes cells 1.5 image widths wide, 3 adds a second strip from secondarySource with bottom text,
 * modes 0 and 3 widen the last frame by half a cell, and 1 draws one mark per frame. offset is a
 * pixel scroll kept within 0 to maxOffset. Keys 1 and 2 jump it by 10 and set scrollDir, and
 * update keeps scrolling until resetOnKey or stopChildren clears scrollDir.
 */
package unnamed;

public final class ScrollPicker extends Menu {
    public byte mode;
    public GameState cursorSource = null;
    public GameState secondarySource = null;
    /**
     * These three fields are static, so every picker reads the values that the most recent
     * layoutChildren call wrote.
     */
    public static int cellSize = 1;
    public static int valueStep = 1;
    public static int lineGap = 1;
    public int rowHeight = 1;
    /**
     * -1 scrolls back, 1 scrolls forward, and 0 stops the scroll in update.
     */
    public int scrollDir = 0;
    public int offset = 0;
    public String topText;
    public String bottomText;

    public ScrollPicker(byte mode) {
        super(241, 36);
        this.mode = mode;
    }

    public final void stopChildren() {
        super.stopChildren();
        this.scrollDir = 0;
    }

    public final void layoutChildren() {
        super.layoutChildren();
        if(this.mode == 2) {
            // For example, an imageWidth of 20 gives a cellSize of 30.
            cellSize = this.imageWidth * 3 >> 1;
        } else {
            cellSize = this.imageWidth;
        }

        lineGap = Graphics2.fontHeight(valueStep);
        this.imageHeight += lineGap;
        // rowHeight ends up as 2 * lineGap + 11. For example, a lineGap of 12 gives 35.
        this.rowHeight = lineGap + 5 + lineGap;
        this.rowHeight += 6;
        if(this.mode == 3) {
            // Mode 3 height includes a second strip plus an extra lineGap for the bottom text.
            this.setSize(208, lineGap + this.height * 2 + this.rowHeight + lineGap);
        } else {
            this.setSize(208, this.height + this.rowHeight + lineGap);
        }

    }

    public final boolean handleKeyEvent(int key) {
        boolean handled = true;
        if(key == 1 && this.canScrollUp()) {
            this.scrollDir = -1;
            // The first 10-pixel jump happens here. update then continues in the same direction.
            this.scrollBy(this.scrollDir * 10);
        } else if(key == 2 && this.canScrollDown()) {
            this.scrollDir = 1;
            this.scrollBy(this.scrollDir * 10);
        } else {
            handled = false;
        }

        return handled;
    }

    public final boolean resetOnKey(int key) {
        boolean handled = true;
        if(key == 1 || key == 2) {
            this.scrollDir = 0;
        } else {
            handled = false;
        }

        return handled;
    }

    public final void scrollBy(int delta) {
        this.offset += delta;
        int max = this.maxOffset();
        if(this.offset < 0) {
            this.offset = 0;
        } else if(this.offset > max) {
            this.offset = max;
        }

    }

    public final void update(int elapsed) {
        super.update(elapsed);
        if(this.isActive()) {
            if(this.scrollDir != 0) {
                // Moves elapsed / 10 pixels per tick. For example, 50 ms moves 5 px, and under 10
                // ms moves 0 because of integer division.
                this.scrollBy(this.scrollDir * elapsed / 10);
            }

        }
    }

    public final int remainingScroll() {
        // Returns how far the current frame's cell start is from x = 104. For example, frame 4,
        // cellSize 30 and offset 0 give 120 - 0 - 104 = 16. scrollBy clamps the result.
        int distance = this.cursorSource.currentFrame * cellSize;
        distance -= this.offset;
        distance -= 104;
        return distance;
    }

    public final int maxOffset() {
        // maxOffset is total cell width minus the 208-pixel view, never below 0. For example, 10
        // frames of 24 px give 32. Modes 0 and 3 add half a cell, giving 44, while modes 1 and 2
        // do not, and any other mode gets 0.
        if(this.mode != 0 && this.mode != 1) {
            if(this.mode != 2) {
                if(this.mode == 3) {
                    int cell = cellSize;
                    int overflow = this.cursorSource.frameCount * cell - 208;
                    return Math.max(overflow + (cellSize >> 1), 0);
                }

                return 0;
            }

            return Math.max(this.cursorSource.frameCount * cellSize - 208, 0);
        }

        int cell = cellSize;
        int overflow = this.cursorSource.frameCount * cell - 208;
        if(this.mode == 0) {
            overflow += cellSize >> 1;
        }

        return Math.max(overflow, 0);
    }

    public final boolean canScrollUp() {
        if(this.offset <= 0) {
            return false;
        } else {
            return true;
        }
    }

    public final boolean canScrollDown() {
        if(this.offset >= this.maxOffset()) {
            return false;
        } else {
            return true;
        }
    }

    public final void paintSelf(Graphics2 graphics) {
        this.paintTop(graphics);
        if(this.mode == 3) {
            this.paintBottom(graphics);
        }

        this.paintSeparators(graphics);
        this.paintBorder(graphics);
        this.paintCells(graphics);
        this.paintColumn(graphics, this.cursorSource, lineGap);
        if(this.mode == 3) {
            this.paintColumn(graphics, this.secondarySource, this.imageHeight + this.rowHeight);
        }

    }

    public final void paintBorder(Graphics2 graphics) {
        graphics.fgColor = 16711680;
        graphics.bgColor = 16711680;
        graphics.style = 3;
        graphics.fillRect(0, this.imageHeight, 208, this.rowHeight);
    }

    public final void paintCells(Graphics2 graphics) {
        int cell = cellSize;
        // For example, offset 50 with cell 24 gives firstIndex 2 and shift 2. The labels start at
        // number 3, drawn at x = -2 + 12 = 10.
        int firstIndex = this.offset / cell;
        int shift = this.offset % cell;
        int index = 0;
        int y = this.imageHeight + (lineGap >> 1);
        graphics.setClip(0, 0, 208, 208);

        int x;
        for(; (x = -shift + index * cell + (cell >> 1)) < 208; ++index) {
            int number = firstIndex + index + 1;
            // In modes 0 and 3, the last frame's label moves a quarter cell right to centre it in
            // the wider final cell, and numbering stops there.
            if((this.mode == 0 || this.mode == 3) && number == this.cursorSource.frameCount) {
                graphics.drawString(Integer.toString(number), x + (cell >> 2), y, 3);
                break;
            }

            graphics.drawString(Integer.toString(number), x, y, 3);
        }

        graphics.setClip(0, 0, 208, 208);
        int arrowY = y + (lineGap - 1);
        // Each arrow string is drawn only when scrolling that way is still possible.
        if(this.canScrollUp()) {
            graphics.drawString(StringTable.getString(0), 5, arrowY, 3);
        }

        if(this.canScrollDown()) {
            graphics.drawString(StringTable.getString(1), 203, arrowY, 3);
        }

    }

    public final void paintSeparators(Graphics2 graphics) {
        int cell = cellSize;
        int firstIndex = this.offset / cell;
        int shift = this.offset % cell;
        int index = 0;
        int top = lineGap;
        int bottom = this.imageHeight + this.rowHeight;
        int x = -shift;

        while(x < 208) {
            // For the last frame in modes 0 and 3, a closing image goes at x + cell. x is then set
            // so that the next step lands at x + 1.5 cells, which makes that frame 1.5 cells wide.
            boolean last = (this.mode == 0 || this.mode == 3) && firstIndex + index == this.cursorSource.frameCount - 1;
            graphics.drawImage(this.colorId, x, top, 20);
            if(this.mode == 3) {
                graphics.drawImage(this.colorId, x, bottom, 20);
            } else if(this.mode == 2) {
                // Mode 2 also draws image 242 one image width into each wider cell.
                graphics.drawImage(242, x + this.imageWidth, top, 20);
            }

            if(last) {
                int edge = x + cell;
                graphics.drawImage(242, edge, top, 20);
                if(this.mode == 3) {
                    graphics.drawImage(242, edge, bottom, 20);
                }

                x = edge - (cell >> 1);
            }

            x += cell;
            ++index;
        }

    }

    public final void paintTop(Graphics2 graphics) {
        graphics.drawString(this.topText, 5, 0, 20);
    }

    public final void paintBottom(Graphics2 graphics) {
        graphics.drawString(this.bottomText, 5, this.height, 36);
    }

    public final void paintColumn(Graphics2 graphics, GameState state, int baseY) {
        int cell = cellSize;
        int top = this.imageHeight;
        int firstFrame = this.offset / cell;
        int shift = this.offset % cell;
        int frame = firstFrame;
        // Each roll gets an equal slot. For example, cell 30 with 3 rolls gives step 10, while
        // mode 1 uses half a cell.
        int step = cell / state.getRollsPerFrame();
        if(this.mode == 1) {
            step = cell >> 1;
        }

        // The first mark is centred in the first roll slot.
        int x = -shift + (step >> 1);
        int y = baseY + (top >> 2) - (lineGap >> 1) - 2;
        int lastFrame = state.currentFrame;

        int nextX;
        // Drawing stops at the right edge, after currentFrame, or at the first frame whose first
        // roll is -1.
        for(; x < 208 && frame <= lastFrame; ++frame, x = nextX + step) {
            int first = state.getRoll(frame, 0);
            if(this.mode == 1) {
                nextX = x + step;
                // Mode 1 draws a single mark in the second half-cell: string 17 when the first
                // roll is 0, string 18 otherwise.
                if(first == -1) {
                    break;
                }

                graphics.drawString(StringTable.getString(first == 0?17:18), nextX, y, 17);
            } else {
                int second = state.getRoll(frame, 1);
                int third = state.getRoll(frame, 2);
                if(first == -1) {
                    break;
                }

                if(first == 10) {
                    // A first roll of 10 outside the last frame is drawn in the frame's last roll
                    // slot, and its other rolls are skipped. With step 10 and 3 rolls, the mark is
                    // at x + 20 and the next frame starts at x + 30.
                    if(frame + 1 != state.frameCount) {
                        nextX = x + step * (state.getRollsPerFrame() - 1);
                        graphics.drawString(StringTable.getString(18), nextX, y, 17);
                        continue;
                    }

                    graphics.drawString(StringTable.getString(18), x, y, 17);
                } else if(first == 0) {
                    graphics.drawString(StringTable.getString(17), x, y, 17);
                } else {
                    graphics.drawString(Integer.toString(first), x, y, 17);
                }

                // Stops when the second slot passes x = 208 or the second roll is not yet made.
                if((nextX = x + step) > 208 || second == -1) {
                    break;
                }

                String text;
                // Zero is checked first, so a 10 followed by 0 shows string 17. After that come
                // two tens, then a pair summing to 10, then the plain number.
                if(second == 0) {
                    text = StringTable.getString(17);
                } else if(first == 10 && second == 10) {
                    text = StringTable.getString(18);
                } else if(first + second == 10) {
                    text = StringTable.getString(16);
                } else {
                    text = Integer.toString(second);
                }

                graphics.drawString(text, nextX, y, 17);
                // Mode 2 always reserves a third slot so each frame spans its full cell. Other
                // modes step past the third slot only when a third roll exists.
                if(this.mode == 2 || third >= 0) {
                    nextX += step;
                }

                if(third >= 0) {
                    if(nextX > 208) {
                        break;
                    }

                    if(third == 0) {
                        text = StringTable.getString(17);
                    } else if(frame + 1 == state.frameCount) {
                        if(state.isFinalStrike()) {
                            text = StringTable.getString(18);
                        } else if(state.isFinalSpare()) {
                            text = StringTable.getString(16);
                        } else {
                            text = Integer.toString(third);
                        }
                    } else {
                        text = Integer.toString(third);
                    }

                    graphics.drawString(text, nextX, y, 17);
                }
            }
        }

        // running totals below each visible frame
        int totalFrame = firstFrame;
        // Totals are centred one per cell. They stop after lastFrame or at the first frame whose
        // total is -1.
        int totalX = -shift + (cell >> 1);
        int totalY = y + ((top >> 1) - 5);

        for(; totalX < 208; totalX += cell) {
            if(totalFrame > lastFrame) {
                return;
            }

            int total;
            if((total = state.getFrameTotal(totalFrame)) == -1) {
                return;
            }

            // Moves the last total right by a quarter cell to match the wider final cell in modes
            // 0 and 3.
            if(totalFrame == state.frameCount - 1 && (this.mode == 0 || this.mode == 3)) {
                totalX += cell >> 2;
            }

            graphics.drawString(Integer.toString(total), totalX, totalY, 17);
            ++totalFrame;
        }

    }

    public final void startMove(int index) {
        // The current frame is first scrolled towards x = 104, within the allowed range, before
        // the move starts.
        this.scrollBy(this.remainingScroll());
        super.startMove(index);
    }
}
