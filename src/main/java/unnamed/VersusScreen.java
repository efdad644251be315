/*
 * Shows a comparison of two PlayerRecords in one of four modes, built from a title widget over a
 * panel of caption and value rows plus coloured header and content menus. Modes 0, 1 and 2 fill
 * the rows once through setPlayerInfo and close on confirm. Mode 3 has a three-entry list in which
 * focusIndex follows the selection: showPlayer fills the rows for entries 0 and 1, while entry 2
 * swaps the lower rows for the footer. closePending then returns to the main menu, or in mode 3 to
 * a character screen with the opponent selected.
 */
package unnamed;

public final class VersusScreen extends Screen {
    /**
     * Set only through setMode; it decides which rows exist, what setPlayerInfo writes and how
     * confirm and closing behave.
     */
    private byte mode2;
    /**
     * Swaps which focus entry gets string 28 and which gets the rank in showPlayer.
     */
    public boolean playerIsLeft = true;
    private Menu content      = null;
    private Menu header       = null;
    private Widget titleLabel = null;
    private Widget menuLabel = null;
    private Menu panel = null;
    /**
     * Not a child of this screen: it is added to panel only while focus is on entry 2.
     */
    public Menu footer = null;
    private Widget leftTitle = null;
    private Widget hint  = null;
    private Widget leftCaption = null;
    private Widget result1  = null;
    private Widget rightCaption = null;
    private Widget result2  = null;
    private PlayerRecord player1   = null;
    private PlayerRecord player2   = null;
    /**
     * Used only in mode 3, where showPlayer shows name1 at focus 0 and name2 otherwise.
     */
    private String name1 = null;
    private String name2 = null;

    /**
     * The record that closePending selects in the character screen in mode 3.
     */
    public PlayerRecord opponent = null;

    /**
     * Widget order in panel matches the stacking in layoutChildren. setMode runs last, so the list
     * and every row already exist.
     */
    public VersusScreen(byte mode, PlayerRecord player1, PlayerRecord player2) {
        super(null, null);
        this.titleLabel = new Widget(StringTable.getString(101), 1, 20, 50, 20);
        this.menuLabel = new Widget(StringTable.getString(28), 1, 6, -1, 36);
        this.titleLabel.addChild(this.menuLabel);
        this.panel = new Menu(51, 20);
        this.titleLabel.addChild(this.panel);
        this.leftTitle = new Widget(StringTable.getString(102), 1, 6, -1, 20);
        this.panel.addChild(this.leftTitle);
        this.leftCaption = new Widget(StringTable.getString(102), 1, 10, 52, 24);
        this.panel.addChild(this.leftCaption);
        this.rightCaption = new Widget(StringTable.getString(102), 1, 6, -1, 20);
        this.panel.addChild(this.rightCaption);
        this.result2 = new Widget(StringTable.getString(102), 1, 10, 52, 24);
        this.panel.addChild(this.result2);
        this.hint = new Widget(StringTable.getString(102), 1, 6, -1, 20);
        this.panel.addChild(this.hint);
        this.result1 = new Widget(StringTable.getString(102), 1, 10, 52, 24);
        this.panel.addChild(this.result1);
        this.addChild(this.titleLabel);
        this.header = new Menu(65, 17);
        this.addChild(this.header);
        this.content = new Menu(PlayerRecord.getCharacterColor(0), 17);
        this.addChild(this.content);
        this.footer = new Menu(61, 17);
        this.player1 = player1;
        this.player2 = player2;
        this.setMode(mode);
    }

    /**
     * skipDelay stays true while this screen is up, and handleKey sets it back to false on
     * leaving.
     */
    public final void rebuildLayout() {
        super.rebuildLayout();
        this.setRightLabel(StringTable.getString(28));
        this.setLeftLabel(StringTable.getString(55));
        InputLoop.skipDelay = true;
    }

    public final void setMode(byte mode) {
        this.mode2 = mode;
        switch(mode) {
            // Modes 0 and 2 drop the hint and result1 rows, so only two caption and value pairs
            // remain.
            case 0: 
            case 2: {
                this.list.addItem(StringTable.getString(50));
                this.rightCaption.setText(StringTable.getString(103));
                this.panel.children.removeElement(this.hint);
                this.panel.children.removeElement(this.result1);
                break;
            }
            case 1: {
                this.list.addItem(StringTable.getString(50));
                this.rightCaption.setText(StringTable.getString(113));
                this.hint.setText(StringTable.getString(109));
                this.menuLabel.setText(StringTable.getString(102));
                break;
            }
            case 3: {
                this.list.addItem(StringTable.getString(50));
                this.list.addItem(StringTable.getString(50));
                this.list.addItem(StringTable.getString(50));
                this.leftTitle.setText(StringTable.getString(102));
                this.rightCaption.setText(StringTable.getString(103));
                // During the constructor's setMode call, playerIsLeft still has its default of
                // true, because submitScore assigns it afterwards.
                if(this.playerIsLeft && this.focusIndex == 0) {
                    this.hint.setText(StringTable.getString(28));
                }
                else {
                    this.hint.setText(StringTable.getString(109));
                }
            }
        }
        // Every mode starts with focus and list selection on the first entry.
        this.focusIndex = 0;
        this.list.setSelected(0);
    }

    public final void setPlayerInfo(String name1, String name2, String result) {
        // Modes other than 3 write straight into the rows; mode 3 stores the two texts for
        // showPlayer and ignores result.
        if(this.mode2 != 3) {
            this.leftCaption.setText(name1);
            this.result2.setText(name2);
            this.result1.setText(result);
        }
        else {
            this.name1 = name1;
            this.name2 = name2;
        }
    }

    public final void setSubtitle(String title) {
        this.menuLabel.setText(title);
        this.menuLabel.refresh();
    }

    private void showPlayer(PlayerRecord player) {
        switch(this.mode2) {
            case 0: {
                this.leftCaption.refresh();
                this.result2.refresh();
                break;
            }
            // Mode 1 has no break and shares mode 2's title clearing.
            case 1: {
            }
            case 2: {
                this.titleLabel.setText("");
                break;
            }
            case 3: {
                // The subtitle is the player's name followed by string 47 at focus 0 and string 46
                // otherwise.
                int n = this.focusIndex == 0 ? 47 : 46;
                this.setSubtitle(new StringBuffer().append(player.getName()).append(StringTable.getString(n)).toString());
                this.titleLabel.setText("");
                this.leftCaption.setText(this.focusIndex == 0 ? this.name1 : this.name2);
                this.leftCaption.refresh();
                this.result2.setText(GameUtils.formatTime(player.playTimeMillis));
                this.result2.refresh();
                // One focus entry per side gets string 28 with result1 sized to zero. The other
                // shows the rank with result1 at two thirds of the panel width and one eighth of
                // its height.
                if(this.playerIsLeft && this.focusIndex == 0 || !this.playerIsLeft && this.focusIndex == 1) {
                    this.result1.setText(StringTable.getString(28));
                    this.result1.setSize(0, 0);
                    this.hint.setText(StringTable.getString(28));
                }
                else {
                    this.result1.setText(Integer.toString(player.rank));
                    this.result1.setSize(this.panel.width * 2 / 3, this.panel.height / 8);
                    this.hint.setText(StringTable.getString(109));
                }
                this.result1.refresh();
            }
        }
        // In every mode, the content menu takes the player's icon colour and is reloaded and laid
        // out again.
        this.content.colorId = player.getIconColor();
        this.content.load(100);
        this.content.layoutChildren();
        this.content.refresh();
    }

    /**
     * footer is not among this screen's children, so it is loaded explicitly along with the rest.
     */
    public final void load(int size) {
        super.load(size);
        this.footer.load(size);
    }

    public final void layoutChildren() {
        super.layoutChildren();
        int titleHeight;
        // The title starts above its rest position by its own height plus the panel height, so it
        // slides down to 0.
        int n = -((titleHeight = this.titleLabel.height) + this.panel.height);
        this.titleLabel.setRestPosition(0, 0);
        this.titleLabel.placeAt(0, n);
        this.titleLabel.setBounds(5, 3, this.titleLabel.width, this.titleLabel.height);
        this.menuLabel.moveTo(5, this.titleLabel.height);
        // Mode 3 opens on player2, while the other modes show player1.
        if(this.mode2 != 3) {
            this.showPlayer(this.player1);
        }
        else {
            this.showPlayer(this.player2);
        }
        int w = this.panel.width;
        n = 208 + this.header.width;
        int y = titleHeight;
        // Because - binds tighter than >>, this is 208 - ((208 - w) >> 1). A panel width of 160
        // gives 208 - 24 = 184, and header and content start further right at 208 plus the header
        // width.
        int x = 208 - (208 - w >> 1);
        this.header.setRestPosition(x, y);
        this.header.placeAt(n, y);
        this.content.setRestPosition(x, y);
        this.content.placeAt(n, y);
        this.panel.moveTo(0, titleHeight);
        this.leftTitle.moveTo(5, 2);
        // Rows are stacked down the panel from y = 2: captions at x = 5, values placed at the
        // panel width minus 5, with a 5-pixel gap before each new caption.
        y = 2 + this.leftTitle.height;
        this.leftCaption.moveTo(this.panel.width - 5, y);
        y += this.leftCaption.height;
        this.footer.moveTo(this.panel.width >> 1, y);
        y += 5;
        this.rightCaption.moveTo(5, y);
        y += this.rightCaption.height;
        this.result2.moveTo(this.panel.width - 5, y);
        y += this.result2.height + 5;
        this.hint.moveTo(5, y);
        y += this.hint.height;
        this.result1.moveTo(this.panel.width - 5, y);
    }

    public final boolean handleKey(int key) {
        int previousIndex = this.list.selected;
        boolean handled;
        // Only keys the base Screen leaves unhandled are treated here.
        if(!(handled = super.handleKey(key))) {
            if(key == 512) {
                switch(this.mode2) {
                    case 3: {
                        // In mode 3, confirm on entries 0 or 1 acts like key 2 and steps to the
                        // next entry; only on entry 2 does it fall through to the exit slide.
                        if(this.focusIndex != 2) {
                            this.handleKey(2);
                            break;
                        }
                    }
                    case 0: 
                    case 1: 
                    case 2: {
                        this.startMoveAlt(450);
                        InputLoop.skipDelay = false;
                    }
                }
                handled = true;
            }
            else if(this.mode2 == 3 && (key == 1 || key == 2)) {
                // focusIndex follows the list selection after the base class has handled the key.
                this.focusIndex = this.list.selected;
                switch(this.focusIndex) {
                    case 0: {
                        this.showPlayer(this.player2);
                        break;
                    }
                    case 1: {
                        this.leftTitle.setText(StringTable.getString(102));
                        this.leftTitle.refresh();
                        // The four lower rows are restored and the footer removed only when coming
                        // back up from entry 2.
                        if(previousIndex == 2) {
                            this.panel.addChild(this.rightCaption);
                            this.panel.addChild(this.result2);
                            this.panel.addChild(this.hint);
                            this.panel.addChild(this.result1);
                            this.panel.children.removeElement(this.footer);
                            this.footer.startMoveAlt(0);
                        }
                        this.showPlayer(this.player1);
                        break;
                    }
                    case 2: {
                        // Entry 2 retitles the panel, removes the four lower rows and slides the
                        // footer in.
                        this.leftTitle.setText(StringTable.getString(109));
                        this.leftTitle.refresh();
                        this.panel.children.removeElement(this.rightCaption);
                        this.panel.children.removeElement(this.result2);
                        this.panel.children.removeElement(this.hint);
                        this.panel.children.removeElement(this.result1);
                        this.panel.addChild(this.footer);
                        this.footer.startMove(0);
                    }
                }
            }
        }
        return handled;
    }

    /**
     * Modes 0, 1 and 2 return to a new MainMenu.
     */
    public final void closePending() {
        switch(this.mode2) {
            case 0: 
            case 1: 
            case 2: {
                Device.showTransition(new MainMenu());
                return;
            }
            case 3: {
                CharacterScreen charMenu = new CharacterScreen(new MainMenu(), (byte) 0);
                charMenu.setSelectedItem(this.opponent);
                Device.showTransition(charMenu);
                // The character screen is given a confirm key after the transition to it has been
                // requested.
                charMenu.handleKey(512);
            }
        }
    }
}
