package unnamed;

public final class VersusScreen extends Screen {
    private byte mode2;
    public boolean playerIsLeft = true;
    private Box content      = null;
    private Box header       = null;
    private Widget titleLabel = null;
    private Widget menuLabel = null;
    private Box panel = null;
    public Box footer = null;
    private Widget leftTitle = null;
    private Widget hint  = null;
    private Widget leftCaption = null;
    private Widget result1  = null;
    private Widget rightCaption = null;
    private Widget result2  = null;
    private Character player1   = null;
    private Character player2   = null;
    private String name1 = null;
    private String name2 = null;

    public Character opponent = null;

    public VersusScreen(byte mode, Character player1, Character player2) {
        super(null, null);
        this.titleLabel = new Widget(Strings.getString(101), 1, 20, 50, 20);
        this.menuLabel = new Widget(Strings.getString(28), 1, 6, -1, 36);
        this.titleLabel.addChild(this.menuLabel);
        this.panel = new Box(51, 20);
        this.titleLabel.addChild(this.panel);
        this.leftTitle = new Widget(Strings.getString(102), 1, 6, -1, 20);
        this.panel.addChild(this.leftTitle);
        this.leftCaption = new Widget(Strings.getString(102), 1, 10, 52, 24);
        this.panel.addChild(this.leftCaption);
        this.rightCaption = new Widget(Strings.getString(102), 1, 6, -1, 20);
        this.panel.addChild(this.rightCaption);
        this.result2 = new Widget(Strings.getString(102), 1, 10, 52, 24);
        this.panel.addChild(this.result2);
        this.hint = new Widget(Strings.getString(102), 1, 6, -1, 20);
        this.panel.addChild(this.hint);
        this.result1 = new Widget(Strings.getString(102), 1, 10, 52, 24);
        this.panel.addChild(this.result1);
        this.addChild(this.titleLabel);
        this.header = new Box(65, 17);
        this.addChild(this.header);
        this.content = new Box(Character.getCharacterColor(0), 17);
        this.addChild(this.content);
        this.footer = new Box(61, 17);
        this.player1 = player1;
        this.player2 = player2;
        this.setMode(mode);
    }

    public final void rebuildLayout() {
        super.rebuildLayout();
        this.setRightLabel(Strings.getString(28));
        this.setLeftLabel(Strings.getString(55));
        InputLoop.skipDelay = true;
    }

    public final void setMode(byte mode) {
        this.mode2 = mode;
        switch(mode) {
            case 0: 
            case 2: {
                MenuList.setHint(Strings.getString(50));
                this.rightCaption.setText(Strings.getString(103));
                this.panel.children.removeElement(this.hint);
                this.panel.children.removeElement(this.result1);
                break;
            }
            case 1: {
                MenuList.setHint(Strings.getString(50));
                this.rightCaption.setText(Strings.getString(113));
                this.hint.setText(Strings.getString(109));
                this.menuLabel.setText(Strings.getString(102));
                break;
            }
            case 3: {
                MenuList.setHint(Strings.getString(50));
                MenuList.setHint(Strings.getString(50));
                MenuList.setHint(Strings.getString(50));
                this.leftTitle.setText(Strings.getString(102));
                this.rightCaption.setText(Strings.getString(103));
                if(this.playerIsLeft && this.focusIndex == 0) {
                    this.hint.setText(Strings.getString(28));
                }
                else {
                    this.hint.setText(Strings.getString(109));
                }
            }
        }
        this.focusIndex = 0;
        MenuList.setSelected(0);
    }

    public final void setPlayerInfo(String name1, String name2, String result) {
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

    private void showPlayer(Character player) {
        switch(this.mode2) {
            case 0: {
                this.leftCaption.refresh();
                this.result2.refresh();
                break;
            }
            case 1: {
            }
            case 2: {
                this.titleLabel.setText("");
                break;
            }
            case 3: {
                int n = this.focusIndex == 0 ? 47 : 46;
                this.setSubtitle(new StringBuffer().append(player.getName()).append(Strings.getString(n)).toString());
                this.titleLabel.setText("");
                this.leftCaption.setText(this.focusIndex == 0 ? this.name1 : this.name2);
                this.leftCaption.refresh();
                this.result2.setText(GameUtils.formatTime(player.level));
                this.result2.refresh();
                if(this.playerIsLeft && this.focusIndex == 0 || !this.playerIsLeft && this.focusIndex == 1) {
                    this.result1.setText(Strings.getString(28));
                    this.result1.setOffset(0, 0);
                    this.hint.setText(Strings.getString(28));
                }
                else {
                    this.result1.setText(Integer.toString(player.rank));
                    this.result1.setOffset(this.panel.width * 2 / 3, this.panel.height / 8);
                    this.hint.setText(Strings.getString(109));
                }
                this.result1.refresh();
            }
        }
        this.content.iconColor = player.getIconColor();
        this.content.resize(100);
        this.content.layout();
        this.content.refresh();
    }

    public final void resize(int size) {
        super.resize(size);
        this.footer.resize(size);
    }

    public final void layout() {
        super.layout();
        int titleHeight;
        int n = -((titleHeight = this.titleLabel.height) + this.panel.height);
        this.titleLabel.setOrigin(0, 0);
        this.titleLabel.translate(0, n);
        this.titleLabel.setBounds(5, 3, this.titleLabel.width, this.titleLabel.height);
        this.menuLabel.setPosition(5, this.titleLabel.height);
        if(this.mode2 != 3) {
            this.showPlayer(this.player1);
        }
        else {
            this.showPlayer(this.player2);
        }
        int w = this.panel.width;
        n = 208 + this.header.width;
        int y = titleHeight;
        int x = 208 - (208 - w >> 1);
        this.header.setOrigin(x, y);
        this.header.translate(n, y);
        this.content.setOrigin(x, y);
        this.content.translate(n, y);
        this.panel.setPosition(0, titleHeight);
        this.leftTitle.setPosition(5, 2);
        y = 2 + this.leftTitle.height;
        this.leftCaption.setPosition(this.panel.width - 5, y);
        y += this.leftCaption.height;
        this.footer.setPosition(this.panel.width >> 1, y);
        y += 5;
        this.rightCaption.setPosition(5, y);
        y += this.rightCaption.height;
        this.result2.setPosition(this.panel.width - 5, y);
        y += this.result2.height + 5;
        this.hint.setPosition(5, y);
        y += this.hint.height;
        this.result1.setPosition(this.panel.width - 5, y);
    }

    public final boolean handleInput(int key) {
        int previousIndex = MenuList.selectedIndex;
        boolean handled;
        if(!(handled = super.handleInput(key))) {
            if(key == 512) {
                switch(this.mode2) {
                    case 3: {
                        if(this.focusIndex != 2) {
                            this.handleInput(2);
                            break;
                        }
                    }
                    case 0: 
                    case 1: 
                    case 2: {
                        this.hide(450);
                        InputLoop.skipDelay = false;
                    }
                }
                handled = true;
            }
            else if(this.mode2 == 3 && (key == 1 || key == 2)) {
                this.focusIndex = MenuList.selectedIndex;
                switch(this.focusIndex) {
                    case 0: {
                        this.showPlayer(this.player2);
                        break;
                    }
                    case 1: {
                        this.leftTitle.setText(Strings.getString(102));
                        this.leftTitle.refresh();
                        if(previousIndex == 2) {
                            this.panel.addChild(this.rightCaption);
                            this.panel.addChild(this.result2);
                            this.panel.addChild(this.hint);
                            this.panel.addChild(this.result1);
                            this.panel.children.removeElement(this.footer);
                            this.footer.hide(0);
                        }
                        this.showPlayer(this.player1);
                        break;
                    }
                    case 2: {
                        this.leftTitle.setText(Strings.getString(109));
                        this.leftTitle.refresh();
                        this.panel.children.removeElement(this.rightCaption);
                        this.panel.children.removeElement(this.result2);
                        this.panel.children.removeElement(this.hint);
                        this.panel.children.removeElement(this.result1);
                        this.panel.addChild(this.footer);
                        this.footer.show(0);
                    }
                }
            }
        }
        return handled;
    }

    public final void closePending() {
        switch(this.mode2) {
            case 0: 
            case 1: 
            case 2: {
                GameManager.showScreen(new MainMenu());
                return;
            }
            case 3: {
                CharacterScreen charMenu = new CharacterScreen(new MainMenu(), (byte) 0);
                charMenu.setSelectedItem(this.opponent);
                GameManager.showScreen(charMenu);
                charMenu.handleKey(512);
            }
        }
    }
}
