/*
 * The base scene for full screens: a top icon, a scrollable list and a bottom icon, with left and
 * right labels drawn over the bottom icon. The labels and a pop-up text item are static, so every
 * screen draws the same ones. handleKey toggles the pop-up on code 128 and consumes other keys
 * while it is shown. On code 256 it queues returnScreen and starts the outward move. update calls
 * closePending once the list has arrived, so the queued screen is shown after the move.
 */
package unnamed;

public class Screen extends SceneNode implements AppHost
{
    public Menu topIcon;
    public Menu bottomIcon;
    private static int fontId;
    /**
     * A one-level label history: each setter saves the current text before replacing it, and each
     * restore calls the setter with the saved text, so the two swap. Example: right label A, set
     * B, then restore gives A, with B saved.
     */
    private static String leftLabel;
    private static String rightLabel;
    private static String savedLeftLabel;
    private static String savedRightLabel;
    public ScrollableList list;
    /**
     * Built once in the static block. Every Screen.update ticks it, and paint draws it over the
     * screen while its isFinished is true.
     */
    public static ScrollableTextItem sharedMenu;
    /**
     * Read by subclasses in closePending; set to -1 here on code 256.
     */
    public int focusIndex;
    public AppHost returnScreen;
    public AppHost pendingScreen;
    
    public static final void setLeftLabel(final String leftLabel) {
        Screen.savedLeftLabel = Screen.leftLabel;
        Screen.leftLabel = leftLabel;
    }
    
    public static final void setRightLabel(final String rightLabel) {
        Screen.savedRightLabel = Screen.rightLabel;
        Screen.rightLabel = rightLabel;
    }
    
    public static final void restoreLeftLabel() {
        setLeftLabel(Screen.savedLeftLabel);
    }
    
    public static final void restoreRightLabel() {
        setRightLabel(Screen.savedRightLabel);
    }
    
    public Screen(final String s, final AppHost returnScreen) {
        super(3);
        this.topIcon = null;
        this.bottomIcon = null;
        this.list = null;
        this.focusIndex = -1;
        this.returnScreen = null;
        this.pendingScreen = null;
        // Children are added in paint order: top icon, list, bottom icon.
        this.topIcon = new Menu(46, 3);
        this.bottomIcon = new Menu(48, 33);
        this.list = new ScrollableList(s);
        this.addChild(this.topIcon);
        this.addChild(this.list);
        this.addChild(this.bottomIcon);
        this.returnScreen = returnScreen;
    }
    
    public void onSelect(final int n) {
    }
    
    public void layoutChildren() {
        super.layoutChildren();
        this.topIcon.moveTo(104, 104);
        this.bottomIcon.moveTo(104, 208);
        // The list is placed at the bottom icon's top edge, so the bottom icon must be moved
        // first.
        this.list.moveTo(104, this.bottomIcon.top);
        this.list.layout();
    }
    
    public void rebuildLayout() {
        this.load(100);
        this.layoutChildren();
        this.startMove(450);
        setRightLabel(StringTable.getString(54));
        setLeftLabel(StringTable.getString(55));
    }
    
    public final void update(final int n) {
        super.update(n);
        // This holds on every update after the outward move ends, and repeated calls find
        // pendingScreen already null.
        if (this.list != null && !this.list.isFinished() && this.list.isArrived()) {
            this.closePending();
        }
        Screen.sharedMenu.update(n);
    }
    
    public void closePending() {
        if (this.pendingScreen != null) {
            Device.showTransition(this.pendingScreen);
            this.pendingScreen = null;
        }
    }
    
    public void paintContent(final Graphics2 graphics2) {
        graphics2.setFont(Screen.fontId);
        // Both labels share a y half the bottom icon's height above 208. Example: a 40-pixel left
        // label is drawn at x 22 and a 40-pixel right label at x 186.
        final int n = 208 - (this.bottomIcon.height >> 1);
        graphics2.drawString(Screen.leftLabel, 2 + (Graphics2.stringWidth(Screen.fontId, Screen.leftLabel) >> 1), n, 3);
        final int n2 = 206 - (Graphics2.stringWidth(Screen.fontId, Screen.rightLabel) >> 1);
        if (Device.demoMode > 0) {
            graphics2.drawString(StringTable.getString(222), 104, 38, 3);
        }
        graphics2.drawString(Screen.rightLabel, n2, n, 3);
    }
    
    public final void paint(final Graphics2 graphics2) {
        super.paint(graphics2);
        if (Screen.sharedMenu.isFinished()) {
            Screen.sharedMenu.paint(graphics2);
        }
    }
    
    public boolean handleKey(int n) {
        boolean b = false;
        if (n == 128) {
            // Code 128 flips the pop-up: startMove(0) when it is not finished and startMoveAlt(0)
            // when it is.
            if (!Screen.sharedMenu.isFinished()) {
                Screen.sharedMenu.startMove(0);
            }
            else {
                Screen.sharedMenu.startMoveAlt(0);
            }
            return true;
        }
        // While the pop-up is shown, every other key is consumed here, so neither the list nor a
        // subclass sees it.
        if (Screen.sharedMenu.isFinished()) {
            return true;
        }
        if (this.list != null) {
            b = this.list.handleKey(n);
        }
        // The outward move starts only when there is a return screen. Returning false still lets
        // subclasses act on 256.
        if (n == 256) {
            this.focusIndex = -1;
            this.pendingScreen = this.returnScreen;
            if (this.pendingScreen != null) {
                this.startMoveAlt(450);
            }
            b = false;
        }
        return b;
    }
    
    public final boolean consumesKey(final int n) {
        return false;
    }
    
    public final int translateKey(final int n, final int n2) {
        // Unlike in Dialog, both raw codes are always translated.
        if (n == -6) {
            return 512;
        }
        if (n == -7) {
            return 256;
        }
        return n2;
    }
    
    static {
        Screen.fontId = 1;
        Screen.savedLeftLabel = null;
        Screen.savedRightLabel = null;
        Screen.sharedMenu = null;
        // The shared pop-up is built from formatted string 35 with string 37 as its argument, then
        // placed, loaded and laid out once for all screens.
        Screen.sharedMenu = new ScrollableTextItem(StringTable.getFormatted(35, new String[] { StringTable.getString(37) }), 1, 20, 3, -1, true);
        Screen.sharedMenu.moveTo(104, 104);
        Screen.sharedMenu.load(100);
        Screen.sharedMenu.layoutChildren();
    }
}
