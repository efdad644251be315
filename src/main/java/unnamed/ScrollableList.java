/*
 * Shows one list item at a time in a single label, draws arrow glyphs when there are entries above
 * or below it, and can show a hint label that slides in from the left. Item text, enabled flags
 * and marked flags live in three Vectors that addItem keeps at equal length, and selected indexes
 * all three of them. The first addItem creates the Vectors and the item label lazily, so before
 * that the list is empty and the scroll queries return false.
 */
package unnamed;

import java.util.Vector;

public final class ScrollableList extends SceneNode {
    public Vector items = null;
    public int selected = 0;
    public Vector enabled = null;
    public Vector marked = null;
    public Widget itemLabel = null;
    public Widget hintLabel = null;

    /**
     * The hint label is created only for a non-empty hint, and setHint needs it to exist.
     */
    public ScrollableList(String hint) {
        super(3);
        if(hint != null && hint.length() > 0) {
            this.hintLabel = new Widget(hint, 1, 3, -1, 36);
            this.addChild(this.hintLabel);
        }
    }

    /**
     * setSelected(-1) runs before itemLabel exists, so it only clears the index; the label starts
     * out showing the first item's text.
     */
    private void init(String text) {
        this.items = new Vector();
        this.enabled = new Vector();
        this.marked = new Vector();
        this.setSelected(-1);
        this.itemLabel = new Widget(text, 1, 3, 47, 33);
        this.addChild(this.itemLabel);
    }

    /**
     * An index of -1 means nothing is selected. A disabled item shows string 69, and a marked item
     * "Ace" shows "~ Ace ~" in style 2.
     */
    public final void setSelected(int index) {
        this.selected = index;
        if(this.selected != -1 && this.items != null && this.itemLabel != null) {
            String text = null;
            if(this.isEnabled(this.selected)) {
                if(this.isMarked(this.selected)) {
                    text = new StringBuffer().append("~ ").append((String) this.items.elementAt(this.selected)).append(" ~").toString();
                }
                else {
                    text = (String) this.items.elementAt(this.selected);
                }
            }
            else {
                text = StringTable.getString(69);
            }
            this.itemLabel.setStyle(this.isMarked(this.selected) ? 2 : 1);
            this.itemLabel.setText(text);
        }
    }

    public final void addItem(String itemText) {
        if(this.items == null) {
            this.init(itemText);
        }
        this.items.addElement(itemText);
        this.enabled.addElement(new Boolean(true));
        this.marked.addElement(new Boolean(false));
        // The first added item becomes selected, which also fills the label.
        if(this.items.size() == 1) {
            this.setSelected(0);
        }
    }

    public final void setHint(String text) {
        this.hintLabel.setText(text);
    }

    public final void disableItem(int index) {
        if(this.enabled != null && index >= 0 && index < this.enabled.size()) {
            this.enabled.setElementAt(new Boolean(false), index);
        }
    }

    /**
     * There is no range check here, so the index must be within the current size or elementAt
     * throws.
     */
    public final boolean isEnabled(int index) {
        if(this.enabled != null) {
            return ((Boolean) this.enabled.elementAt(index)).booleanValue();
        }
        return false;
    }

    public final void markItem(int index) {
        if(this.marked != null && index >= 0 && index < this.marked.size()) {
            this.marked.setElementAt(new Boolean(true), index);
        }
    }

    public final boolean isMarked(int index) {
        if(this.marked != null && index >= 0 && index < this.marked.size()) {
            return ((Boolean) this.marked.elementAt(index)).booleanValue();
        }
        return false;
    }

    public final void layout() {
        int w = 0;
        int h = 0;
        if(this.itemLabel != null) {
            // The label's content is inset 22 pixels on each side and 5 pixels top and bottom: a
            // 164x40 label gets bounds (22, 5, 120, 30).
            this.itemLabel.setBounds(22, 5, this.itemLabel.width - 22 - 22, this.itemLabel.height - 5 - 5);
            this.itemLabel.setRestPosition(0, 0);
            h = this.itemLabel.height;
            w = this.itemLabel.width;
            int n;
            // The label is placed at its exit position, below by 208 plus its height in mapped
            // coordinates, so that it slides up to its rest position at 0.
            this.itemLabel.setExitPosition(0, n = 208 + h - this.mapY(this.top));
            this.itemLabel.placeAt(0, n);
        }
        if(this.hintLabel != null) {
            int x;
            if(w != 0) {
                x = -(w >> 1);
            }
            else {
                x = -this.mapX(this.left) + 5;
            }
            int y = -h;
            this.hintLabel.setRestPosition(x, y);
            // The hint waits off to the left at -104 minus its width and slides in to its rest x:
            // centred over the item label, or 5 pixels in from the left when there is no label.
            this.hintLabel.setExitPosition(-104 - this.hintLabel.width, y);
            this.hintLabel.placeAt(-104 - this.hintLabel.width, y);
        }
    }

    public final void paintContent(Graphics2 g) {
        if(this.itemLabel != null) {
            // The arrows sit at the label's vertical middle, 10 pixels inside each edge.
            int y = this.itemLabel.top + (this.itemLabel.height >> 1);
            if(this.canScrollUp()) {
                g.drawString(StringTable.getString(0), this.itemLabel.left + 10, y, 6);
            }
            if(this.canScrollDown()) {
                g.drawString(StringTable.getString(1), (this.itemLabel.left + this.itemLabel.width) - 10, y, 10);
            }
        }
    }

    /**
     * Key 1 moves up and key 2 moves down. The method always returns false, so the caller still
     * handles the key.
     */
    public final boolean handleKey(int key) {
        if(key == 1 && this.canScrollUp()) {
            this.setSelected(--this.selected);
        }
        else if(key == 2 && this.canScrollDown()) {
            this.setSelected(++this.selected);
        }
        return false;
    }

    public final boolean canScrollUp() {
        if(this.selected > 0) {
            return true;
        }
        return false;
    }

    public final boolean canScrollDown() {
        if(this.items != null) {
            if(this.selected < this.items.size() - 1) {
                return true;
            }
            return false;
        }
        return false;
    }
}
