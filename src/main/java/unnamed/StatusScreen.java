/*
 * Statistics screen driven by a seven-entry list. Entry 0 shows a summary text listing six records
 * by name and rank, with their total. Entries 1 to 6 load record focusIndex - 1 into a details
 * panel, and a header and bar are placed to slide in with it. layoutChildren positions everything
 * and then detaches the panel, header and bar, so the summary view shows first. handleKey swaps
 * between the two views when the selection changes.
 */
package unnamed;

public final class StatusScreen extends Screen {
    private Menu bar = null;
    private Menu header = null;
    private Widget mainPanel = null;
    private Widget statusLabel = null;
    private ScrollableTextItem hintLabel = null;
    private Menu rowPanel = null;
    private ScrollableTextItem titleLabel = null;
    private Widget valueLabel = null;
    private Widget unitLabel = null;
    private Widget countLabel = null;
    /**
     * One PlayerRecord is reused by reloading it. After buildSummary it holds record 5 until
     * handleKey loads another.
     */
    private PlayerRecord levelState = null;

    public StatusScreen(AppHost host) {
        super(StringTable.getString(111), host);
        this.mainPanel = new Widget(StringTable.getString(111), 1, 20, 50, 20);
        this.statusLabel = new Widget(StringTable.getString(48), 1, 20, -1, 36);
        this.mainPanel.addChild(this.statusLabel);
        this.rowPanel = new Menu(51, 20);
        this.mainPanel.addChild(this.rowPanel);
        this.titleLabel = new ScrollableTextItem(StringTable.getString(117), 1, 20, 20, -1, false);
        this.rowPanel.addChild(this.titleLabel);
        this.valueLabel = new Widget(StringTable.getString(102), 1, 10, 52, 24);
        this.rowPanel.addChild(this.valueLabel);
        this.unitLabel = new Widget(StringTable.getString(118), 1, 6, -1, 20);
        this.rowPanel.addChild(this.unitLabel);
        this.countLabel = new Widget(StringTable.getString(102), 1, 10, 52, 24);
        this.rowPanel.addChild(this.countLabel);
        this.addChild(this.mainPanel);
        // Created with record 0 so that the bar has an initial icon colour.
        this.levelState = new PlayerRecord(0);
        this.header = new Menu(65, 17);
        this.addChild(this.header);
        this.bar = new Menu(this.levelState.getIconColor(), 17);
        this.addChild(this.bar);
        this.hintLabel = new ScrollableTextItem(StringTable.getString(102), 1, 20, 33, -1, true);
        this.addChild(this.hintLabel);
        this.list.addItem(StringTable.getString(112));
        this.list.addItem(StringTable.getString(21));
        this.list.addItem(StringTable.getString(22));
        this.list.addItem(StringTable.getString(23));
        this.list.addItem(StringTable.getString(24));
        this.list.addItem(StringTable.getString(25));
        this.list.addItem(StringTable.getString(26));
        // focusIndex keeps the last list selection so handleKey can detect a change.
        this.focusIndex = 0;
        this.list.setSelected(0);
    }

    public final void rebuildLayout() {
        super.rebuildLayout();
        this.setLeftLabel(StringTable.getString(28));
    }

    private void showLevel(PlayerRecord record) {
        this.valueLabel.setText(Integer.toString(record.vault));
        this.valueLabel.refresh();
        this.countLabel.setText(Integer.toString(record.rank));
        this.countLabel.refresh();
        // Unless the bonus is awarded, the percentage is (tournamentProgress - 1) * 100 / 20. For
        // example, progress 11 gives 50 and progress 1 gives 0, while bonusAwarded gives 100.
        int percent = !record.bonusAwarded ? (record.tournamentProgress - 1) * 100 / 20 : 100;
        this.statusLabel.setText((new StringBuffer()).append(StringTable.getString(48)).append(" ").append(percent).append("%").toString());
        this.statusLabel.refresh();
        this.bar.colorId = record.getIconColor();
        this.bar.load(100);
        this.bar.layoutChildren();
        this.bar.refresh();
    }

    private String buildSummary() {
        String summary = "";
        int total = 0;

        for(int level = 0; level < 6; ++level) {
            // Creates a record only if levelState is null. Otherwise the shared one is reloaded
            // for each level.
            if (this.levelState != null) {
                this.levelState.load(level);
            } else {
                this.levelState = new PlayerRecord(level);
            }

            // Appends a "name rank" line per record, then a blank line, string 109 and the sum of
            // ranks. For example, ranks 3, 1, 0, 0, 2, 0 give a total of 6.
            summary = (new StringBuffer()).append(summary).append(this.levelState.getName()).toString();
            summary = (new StringBuffer()).append(summary).append(" ").toString();
            summary = (new StringBuffer()).append(summary).append(this.levelState.rank).toString();
            summary = (new StringBuffer()).append(summary).append("\n").toString();
            total += this.levelState.rank;
        }

        summary = (new StringBuffer()).append(summary).append("\n").toString();
        summary = (new StringBuffer()).append(summary).append(StringTable.getString(109)).toString();
        summary = (new StringBuffer()).append(summary).append(" ").toString();
        summary = (new StringBuffer()).append(summary).append(total).toString();
        return summary;
    }

    public final void layoutChildren() {
        super.layoutChildren();
        this.titleLabel.setSize(this.rowPanel.width, this.titleLabel.height);
        this.unitLabel.setSize(this.rowPanel.width, this.unitLabel.height);
        int panelHeight = this.mainPanel.height;
        // mainPanel is placed above the top edge, by its own height plus rowPanel's height, with
        // its rest position at the origin.
        int y = -(panelHeight + this.rowPanel.height);
        this.mainPanel.setRestPosition(0, 0);
        this.mainPanel.placeAt(0, y);
        this.mainPanel.setBounds(5, 3, this.mainPanel.width, this.mainPanel.height);
        this.statusLabel.moveTo(5, this.mainPanel.height);
        int rowWidth = this.rowPanel.width;
        // Header and bar start past the 208-pixel width and rest at 208 - (208 - rowWidth) / 2,
        // since minus binds before the shift. For example, a rowWidth of 160 gives 184.
        int startX = 208 + this.header.width;
        int barY = panelHeight;
        int targetX = 208 - (208 - rowWidth >> 1);
        this.bar.setRestPosition(targetX, barY);
        this.bar.placeAt(startX, barY);
        this.header.setRestPosition(targetX, barY);
        this.header.placeAt(startX, barY);
        this.rowPanel.moveTo(0, panelHeight);
        this.titleLabel.moveTo(5, 2);
        y = 2 + this.titleLabel.height;
        this.valueLabel.moveTo(this.rowPanel.width - 5, y);
        y += this.valueLabel.height;
        this.unitLabel.moveTo(5, y);
        y += this.unitLabel.height;
        this.countLabel.moveTo(this.rowPanel.width - 5, y);
        // These are detached after being positioned so the summary view shows first. handleKey
        // adds them back when a record is selected.
        this.children.removeElement(this.mainPanel);
        this.children.removeElement(this.header);
        this.children.removeElement(this.bar);
        // The summary sits centred at x = 104, just above the list and the bottom icon.
        y = 208 - this.bottomIcon.height - this.list.childExtent();
        this.hintLabel.moveTo(104, y);
        this.hintLabel.setText(this.buildSummary());
    }

    public final boolean handleKey(int key) {
        boolean handled;
        // Only up and down keys not consumed by super count. An unchanged selection returns true
        // without rebuilding.
        if (!(handled = super.handleKey(key)) && (key == 1 || key == 2)) {
            int previous = this.focusIndex;
            this.focusIndex = this.list.selected;
            if (previous == this.focusIndex) {
                return true;
            }

            if (this.focusIndex != 0) {
                // Swaps views only when leaving the summary, so the panel, header and bar are
                // never added twice.
                if (previous == 0) {
                    this.children.removeElement(this.hintLabel);
                    this.addChild(this.mainPanel);
                    this.addChild(this.header);
                    this.addChild(this.bar);
                    this.list.setHint(StringTable.getString(28));
                }

                // List entries 1 to 6 map to records 0 to 5.
                this.levelState.load(this.focusIndex - 1);
                this.showLevel(this.levelState);
                this.bar.colorId = this.levelState.getIconColor();
                this.bar.load(100);
                this.bar.layoutChildren();
                this.bar.refresh();
                this.startMove(0);
            } else {
                // Returning to the summary detaches the details widgets and puts the summary text
                // back.
                this.startMoveAlt(0);
                this.children.removeElement(this.mainPanel);
                this.children.removeElement(this.header);
                this.children.removeElement(this.bar);
                this.list.setHint(StringTable.getString(111));
                this.addChild(this.hintLabel);
                this.startMove(0);
            }
        }

        return handled;
    }
}
