/*
 * A pop-up scene node made of a scrollable list and an optional title text, which its owner pushes
 * onto the Device screen stack. Keys arrive through translateKey and handleKey, and the two
 * accepted action codes record a choice and start the outward move with startMoveAlt. On each
 * update, shouldDismiss checks whether the list, and the title if there is one, report arrived and
 * not finished. Once they do, the recorded choice goes to onAction and the dialog calls
 * Device.popScreen.
 */
package unnamed;

public final class Dialog extends SceneNode implements AppHost
{
    public ScrollableTextItem titleText;
    public ScrollableList body;
    public AppHost onAction;
    /**
     * Choice reported to onAction when the dialog closes: the list's selected index for code 512,
     * or -1 for code 256.
     */
    private int selected;
    /**
     * Bit mask of usable action codes, read by both handleKey and translateKey: bit 0x2 enables
     * 512 and bit 0x1 enables 256, so the default 3 allows both.
     */
    public byte allowedActions;
    
    public Dialog(final String s, final String s2, final int n) {
        super(n);
        this.titleText = null;
        this.body = null;
        this.onAction = null;
        this.selected = -1;
        this.allowedActions = 3;
        this.body = new ScrollableList(s2);
        this.addChild(this.body);
        if (s != null && s.length() > 0) {
            this.titleText = new ScrollableTextItem(s, 1, 17, n, -1, true);
            this.addChild(this.titleText);
        }
    }
    
    public final void release() {
        super.release();
        // Cleared after the children are released, so a released dialog no longer holds its
        // caller.
        this.onAction = null;
    }
    
    public final void onSelect(final int n) {
    }
    
    private boolean shouldDismiss() {
        // A missing title counts as ready, so a dialog without a title closes on the list's state
        // alone.
        final boolean b = this.titleText == null || (!this.titleText.isFinished() && this.titleText.isArrived());
        return !this.body.isFinished() && this.body.isArrived() && b;
    }
    
    public final void update(final int n) {
        super.update(n);
        if (this.shouldDismiss()) {
            if (this.onAction != null) {
                this.onAction.onSelect(this.selected);
            }
            Device.popScreen();
        }
    }
    
    public final void setBody(final String s) {
        this.body.addItem(s);
    }
    
    public final void setSelected(final int n) {
        this.body.setSelected(n);
    }
    
    public final void layoutChildren() {
        super.layoutChildren();
        // Example: absolute top 180 and list children 60 tall give a title resting at -60, placed
        // at -180 (cancelling the dialog's own offset) and limited to 208 by 120.
        if ((this.anchor & 0x20) != 0x0) {
            int n = 0;
            if (this.body != null) {
                this.body.moveTo(0, 0);
                this.body.layout();
                n += this.body.childExtent();
            }
            if (this.titleText != null) {
                final int mapY = this.mapY(this.top);
                this.titleText.setRestPosition(0, -n);
                this.titleText.placeAt(0, -mapY);
                this.titleText.setMaxSize(208, mapY - n);
                this.titleText.relayout();
            }
        }
        else if ((this.anchor & 0x2) != 0x0 && this.titleText != null) {
            // The title rests at 0 and is placed at minus the absolute y of top plus half its own
            // height.
            this.titleText.setRestPosition(0, 0);
            this.titleText.placeAt(0, -this.mapY(this.top + (this.titleText.height >> 1)));
        }
    }
    
    public final void rebuildLayout() {
        this.load(100);
        this.layoutChildren();
        // Movement starts only after layout has set the children's positions.
        this.startMove(450);
    }
    
    public final boolean handleKey(int selected) {
        GameUtils.checkCheat(selected);
        boolean b;
        if (selected == 512 && (this.allowedActions & 0x2) != 0x0) {
            this.selected = this.body.selected;
            this.startMoveAlt(450);
            b = true;
        }
        else if (selected == 256 && (this.allowedActions & 0x1) != 0x0) {
            this.selected = -1;
            this.startMoveAlt(450);
            b = true;
        }
        else if (!(b = this.body.handleKey(selected)) && this.titleText != null) {
            b = this.titleText.handleKey(selected);
        }
        return b;
    }
    
    public final boolean consumesKey(final int n) {
        boolean handleKey = false;
        if (this.titleText != null) {
            handleKey = this.titleText.resetScroll(n);
        }
        return handleKey;
    }
    
    public final int translateKey(final int n, final int n2) {
        if (n == -6 && (this.allowedActions & 0x2) != 0x0) {
            return 512;
        }
        // Each raw code is mapped only while its bit in allowedActions is set; otherwise the
        // fallback n2 is returned.
        if (n == -7 && (this.allowedActions & 0x1) != 0x0) {
            return 256;
        }
        return n2;
    }
}
