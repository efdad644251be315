/*
 * Shows four information rows. Picking one slides the menu out, and closePending then pushes a
 * dialog with that row's text, after which onSelect slides the menu back. A focusIndex of 4 is
 * treated as leaving the screen: pendingScreen is given the return screen.
 */
package unnamed;

public final class OptionsMenu extends Screen {
    /**
     * Filled once, when the class loads, with the MIDlet-Version application property; it supplies
     * the title of row 2.
     */
    private static String[] argValues = new String[1];
    public Menu menu = null;

    public OptionsMenu(AppHost host) {
        super(StringTable.getString(62), host);
        this.menu = new Menu(49, 3);
        this.menu.moveTo(104, 104);
        this.addChild(this.menu);
        this.list.addItem(StringTable.getString(65));
        this.list.addItem(StringTable.getString(64));
        this.list.addItem(StringTable.getString(63));
        this.list.addItem(StringTable.getString(67));
        this.list.setSelected(0);
    }

    public final void closePending() {
        // No dialog opens for focusIndex 4, which leaves the screen, or for -1, which means
        // nothing is pending.
        if (this.focusIndex != 4 && this.focusIndex != -1) {
            String title = null;
            String label = null;
            int index = 0;
            int dialogY = 208 - this.bottomIcon.height;
            if (this.focusIndex == 0) {
                // Row 0's title fills its placeholder with string 37.
                title = StringTable.getFormatted(40, new String[]{StringTable.getString(37)});
                label = StringTable.getString(65);
            } else if (this.focusIndex == 1) {
                title = StringTable.getString(43);
                label = StringTable.getString(64);
            } else if (this.focusIndex == 2) {
                title = StringTable.getFormatted(42, argValues);
                label = StringTable.getString(63);
            } else if (this.focusIndex == 3) {
                title = StringTable.getString(41);
                label = StringTable.getString(67);
            }

            Dialog dialog = new Dialog(title, label, 33);
            dialog.moveTo(104, dialogY);
            dialog.onAction = this;
            this.setLeftLabel(StringTable.getString(28));
            // The left label is swapped while the dialog is up and restored in onSelect.
            dialog.allowedActions = 1;
            Device.pushScreen(dialog);
        }

        super.closePending();
    }

    public final boolean handleKey(int key) {
        boolean handled;
        if (!(handled = super.handleKey(key)) && key == 512) {
            this.focusIndex = this.list.selected;
            if (this.focusIndex == 4) {
                this.pendingScreen = this.returnScreen;
            }

            // Only an enabled row slides the menu out; a disabled row leaves the key unhandled.
            if (this.list.isEnabled(this.focusIndex)) {
                this.startMoveAlt(450);
                handled = true;
            } else {
                handled = false;
            }
        }

        return handled;
    }

    /**
     * Every answer is handled the same way: the left label is restored and the menu slides back in
     * over 450.
     */
    public final void onSelect(int choice) {
        this.restoreLeftLabel();
        this.startMove(450);
    }

    static {
        argValues[0] = Device.getAppProperty("MIDlet-Version");
    }
}
