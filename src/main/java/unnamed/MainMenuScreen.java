/*
 * A menu screen that lists four StringTable entries, plus a fifth when Device.demoMode is 2, with
 * an icon child placed above the list. A key accepted in handleKey stores the chosen entry in
 * focusIndex and starts the outward move. Screen.update then calls closePending once the list has
 * arrived, and closePending either opens a Dialog for that entry or switches screens. Each Dialog
 * names this screen as onAction, so its answer comes back through onSelect. onSelect acts on the
 * answer for the same focusIndex and moves the screen back in.
 */
package unnamed;

public final class MainMenuScreen extends Screen
{
    public Menu titleIcon;
    
    public MainMenuScreen() {
        super(StringTable.getString(49), null);
        this.titleIcon = null;
        this.titleIcon = new Menu(49, 3);
        this.titleIcon.moveTo(104, 104);
        this.addChild(this.titleIcon);
        this.list.addItem(StringTable.getString(59));
        this.list.addItem(StringTable.getString(68));
        this.list.addItem(StringTable.getString(61));
        this.list.addItem(StringTable.getString(80));
        if (Device.demoMode == 2) {
            // Only this fifth entry makes focusIndex 4 reachable.
            this.list.addItem(StringTable.getString(227));
        }
        this.list.setSelected(0);
    }
    
    public final void rebuildLayout() {
        super.rebuildLayout();
        setRightLabel(StringTable.getString(59));
        setLeftLabel(StringTable.getString(55));
        // Sound is also stopped in stopChildren, so it stops both when the screen is rebuilt and
        // when its children are stopped.
        SoundManager.stopAll();
    }
    
    public final void stopChildren() {
        super.stopChildren();
        SoundManager.stopAll();
    }
    
    public final void layoutChildren() {
        super.layoutChildren();
    }
    
    public final void closePending() {
        if (this.focusIndex == 1 || this.focusIndex == 3) {
            // Entries 1 and 3 get the same two-item dialog, differing only in title and header
            // strings; onSelect acts only on item index 1.
            final Dialog dialog = new Dialog((this.focusIndex == 1) ? StringTable.getString(105) : StringTable.getString(104), (this.focusIndex == 1) ? StringTable.getString(68) : StringTable.getString(80), 33);
            dialog.moveTo(104, 208 - this.bottomIcon.height);
            dialog.setBody(StringTable.getString(74));
            dialog.setBody(StringTable.getString(73));
            dialog.onAction = this;
            // The right label is swapped while a dialog shows, and onSelect restores it.
            setRightLabel(StringTable.getString(54));
            Device.pushScreen(dialog);
        }
        else if (this.focusIndex == 0) {
            // Entry 0 clears the stack and shows the screen returned by popScreen through a new
            // TransitionScreen.
            final AppHost screenAt = Device.popScreen();
            Device.clearScreen();
            Device.setScreen(new TransitionScreen(screenAt, 2));
        }
        else if (this.focusIndex == 2) {
            final Dialog dialog2 = new Dialog(null, StringTable.getString(61), 33);
            dialog2.setBody(StringTable.getString(71));
            dialog2.setBody(StringTable.getString(70));
            dialog2.moveTo(104, 208 - this.bottomIcon.height);
            dialog2.onAction = this;
            // Index 0 is preselected when muted and 1 otherwise, matching onSelect, which mutes
            // for any answer other than 1.
            dialog2.setSelected(SoundManager.isMuted() ? 0 : 1);
            setRightLabel(StringTable.getString(54));
            Device.pushScreen(dialog2);
        }
        else if (this.focusIndex == 4) {
            // In demo mode, the upsell state and the demo are set up before the dialog opens, and
            // the header then uses string 227 instead of 58.
            if (Device.demoMode > 0) {
                Device.upsellState = 3;
                Device.initDemo();
            }
            final Dialog dialog3 = new Dialog(StringTable.getString(51), (Device.demoMode <= 0) ? StringTable.getString(58) : StringTable.getString(227), 33);
            dialog3.moveTo(104, 208 - this.bottomIcon.height);
            dialog3.setBody(StringTable.getString(74));
            dialog3.setBody(StringTable.getString(73));
            dialog3.onAction = this;
            setRightLabel(StringTable.getString(54));
            Device.pushScreen(dialog3);
        }
        // Lets Screen show and clear any pendingScreen after the entry has been handled.
        super.closePending();
    }
    
    public final boolean handleKey(int n) {
        boolean handled;
        // Screen.handleKey returns false for 256 even after it has run, so 256 reaches this
        // branch. returnScreen is null for this screen, so the key sets focusIndex to 0, the same
        // as picking the first entry.
        if (!(handled = super.handleKey(n))) {
            if (n == 512) {
                this.focusIndex = this.list.selected;
                this.startMoveAlt(450);
                handled = true;
            }
            else if (n == 256) {
                this.focusIndex = 0;
                this.startMoveAlt(450);
                handled = true;
            }
        }
        return handled;
    }
    
    public final void onSelect(final int n) {
        // The screen is moved back in before the answer is acted on. n is -1 when the dialog was
        // closed with code 256.
        restoreRightLabel();
        this.startMove(450);
        if (this.focusIndex == 1) {
            if (n == 1) {
                // Answer 1 pops two screens; the second is cast to GameController and told to
                // redraw.
                Device.popScreen();
                ((GameController)Device.popScreen()).redrawState();
            }
        }
        else if (this.focusIndex == 3) {
            if (n == 1) {
                this.pendingScreen = null;
                // The stack is cleared and a new MainMenu is shown through a transition.
                Device.clearScreenStack();
                Device.showTransition(new MainMenu());
            }
        }
        else if (this.focusIndex == 2) {
            if (n != -1) {
                SoundManager.stopCurrent();
                // Worked: muted, preselect 0, choose 1 gives setMuted(false); choosing 0 mutes,
                // and -1 leaves the setting alone.
                SoundManager.setMuted(n != 1);
                SoundManager.stopCurrent();
            }
        }
        else if (this.focusIndex == 4) {
            if (n == 1) {
                Device.shutdown();
            }
            else {
                this.startMove(450);
                restoreRightLabel();
            }
        }
    }
}
