/*
 * A two-entry settings screen: confirming an enabled entry with key 512 starts an exit move, and
 * closePending then pushes a confirmation Dialog whose answer comes back through onSelect. The
 * first entry's answer sets the sound mute state. The second entry, answered with choice 1,
 * rewrites the six player records and the unlock masks to their defaults through
 * PlayerRecord.generateTable.
 */
package unnamed;

public final class ChoiceScreen extends Screen
{

    public Menu button;

    public ChoiceScreen(AppHost host)
    {
        super(StringTable.getString(60), host);
        this.button = null;
        this.button = new Menu(49, 3);
        this.button.moveTo(104, 104);
        addChild(this.button);
        this.list.addItem(StringTable.getString(61));
        this.list.addItem(StringTable.getString(66));
        // In demo mode the second entry is disabled, so handleKey refuses it and the reset cannot
        // be reached.
        if (Device.demoMode > 0)
        {
            this.list.disableItem(1);
        }
        this.list.setSelected(0);
    }

    public final void closePending()
    {
        if (this.focusIndex != -1)
        {
            String title = null;
            String message = null;
            int i = 0;
            // The dialog sits just above the bottom icon: 208 minus that icon's height.
            int y = 208 - this.bottomIcon.height;
            String firstLine = null;
            String secondLine = null;
            if (this.focusIndex == 0)
            {
                message = StringTable.getString(61);
                firstLine = StringTable.getString(71);
                secondLine = StringTable.getString(70);
            }
            else if (this.focusIndex == 1)
            {
                message = StringTable.getString(66);
                title = StringTable.getString(72);
                firstLine = StringTable.getString(74);
                secondLine = StringTable.getString(73);
            }
            Dialog dlg = new Dialog(title, message, 33);
            dlg.setBody(firstLine);
            dlg.setBody(secondLine);
            dlg.moveTo(104, y);
            dlg.onAction = this;
            if (focusIndex == 0)
            {
                // Preselects 0 when muted and 1 otherwise, which matches onSelect, where choice 1
                // means sound on.
                dlg.setSelected(SoundManager.isMuted() ? 0 : 1);
            }
            Device.pushScreen(dlg);
        }
        super.closePending();
    }

    public final boolean handleKey(int keyCode)
    {
        boolean ret;
        // Key 512 counts as a confirm only when the base class did not consume it.
        if (!(ret = super.handleKey(keyCode)) && keyCode == 512)
        {
            focusIndex = list.selected;
            if(Device.demoMode > 0 && !list.isEnabled(focusIndex))
            {
                return false;
            }
            if (list.isEnabled(focusIndex))
            {
                startMoveAlt(450);
                ret = true;
            } else
            {
                ret = false;
            }
        }
        return ret;
    }

    public final void onSelect(int choice)
    {
        startMove(450);
        int mode;
        if ((mode = list.selected) == 0)
        {
            if (choice != -1)
            {
                boolean muted;
                // Choice 1 unmutes, and any other choice except -1 mutes; -1 leaves the setting
                // unchanged. After unmuting, track 0 is started with the true flag if it is not
                // ready.
                SoundManager.setMuted(muted = choice != 1);
                if(!muted && !SoundManager.isReady(0))
                {
                    SoundManager.play(0, true);
                }
            }
            return;
        } else if (mode == 1
                && choice == 1)
        {
            PlayerRecord.generateTable();
        }
    }
}
