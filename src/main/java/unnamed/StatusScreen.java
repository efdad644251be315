package unnamed;

public final class StatusScreen extends Screen {
    private Menu bar = null;
    private Menu header = null;
    private Group mainPanel = null;
    private Group statusLabel = null;
    private ScrollableTextItem hintLabel = null;
    private Menu rowPanel = null;
    private ScrollableTextItem titleLabel = null;
    private Group valueLabel = null;
    private Group unitLabel = null;
    private Group countLabel = null;
    private PlayerRecord levelState = null;

    public StatusScreen(AppHost host) {
        super(StringTable.getString(111), host);
        this.mainPanel = new Group(StringTable.getString(111), 1, 20, 50, 20);
        this.statusLabel = new Group(StringTable.getString(48), 1, 20, -1, 36);
        this.mainPanel.add(this.statusLabel);
        this.rowPanel = new Menu(51, 20);
        this.mainPanel.add(this.rowPanel);
        this.titleLabel = new ScrollableTextItem(StringTable.getString(117), 1, 20, 20, -1, false);
        this.rowPanel.add(this.titleLabel);
        this.valueLabel = new Group(StringTable.getString(102), 1, 10, 52, 24);
        this.rowPanel.add(this.valueLabel);
        this.unitLabel = new Group(StringTable.getString(118), 1, 6, -1, 20);
        this.rowPanel.add(this.unitLabel);
        this.countLabel = new Group(StringTable.getString(102), 1, 10, 52, 24);
        this.rowPanel.add(this.countLabel);
        this.addComponent(this.mainPanel);
        this.levelState = new PlayerRecord(0);
        this.header = new Menu(65, 17);
        this.addComponent(this.header);
        this.bar = new Menu(this.levelState.getIconId(), 17);
        this.addComponent(this.bar);
        this.hintLabel = new ScrollableTextItem(StringTable.getString(102), 1, 20, 33, -1, true);
        this.addComponent(this.hintLabel);
        this.optionList.addItem(StringTable.getString(112));
        this.optionList.addItem(StringTable.getString(21));
        this.optionList.addItem(StringTable.getString(22));
        this.optionList.addItem(StringTable.getString(23));
        this.optionList.addItem(StringTable.getString(24));
        this.optionList.addItem(StringTable.getString(25));
        this.optionList.addItem(StringTable.getString(26));
        this.focusIndex = 0;
        this.optionList.select(0);
    }

    public final void rebuildLayout() {
        super.rebuildLayout();
        this.setLeftLabel(StringTable.getString(28));
    }

    private void showLevel(PlayerRecord record) {
        this.valueLabel.setText(Integer.toString(record.stat));
        this.valueLabel.refresh();
        this.countLabel.setText(Integer.toString(record.points));
        this.countLabel.refresh();
        int percent = !record.completed ? (record.progress - 1) * 100 / 20 : 100;
        this.statusLabel.setText((new StringBuffer()).append(StringTable.getString(48)).append(" ").append(percent).append("%").toString());
        this.statusLabel.refresh();
        this.bar.imageId = record.getIconId();
        this.bar.setValue(100);
        this.bar.layoutRows();
        this.bar.invalidate();
    }

    private String buildSummary() {
        String summary = "";
        int total = 0;

        for(int level = 0; level < 6; ++level) {
            if (this.levelState != null) {
                this.levelState.load(level);
            } else {
                this.levelState = new PlayerRecord(level);
            }

            summary = (new StringBuffer()).append(summary).append(this.levelState.getName()).toString();
            summary = (new StringBuffer()).append(summary).append(" ").toString();
            summary = (new StringBuffer()).append(summary).append(this.levelState.points).toString();
            summary = (new StringBuffer()).append(summary).append("\n").toString();
            total += this.levelState.points;
        }

        summary = (new StringBuffer()).append(summary).append("\n").toString();
        summary = (new StringBuffer()).append(summary).append(StringTable.getString(109)).toString();
        summary = (new StringBuffer()).append(summary).append(" ").toString();
        summary = (new StringBuffer()).append(summary).append(total).toString();
        return summary;
    }

    public final void layoutComponents() {
        super.layoutComponents();
        this.titleLabel.setSize(this.rowPanel.width, this.titleLabel.height);
        this.unitLabel.setSize(this.rowPanel.width, this.unitLabel.height);
        int panelHeight = this.mainPanel.height;
        int y = -(panelHeight + this.rowPanel.height);
        this.mainPanel.setTargetPosition(0, 0);
        this.mainPanel.setStartPosition(0, y);
        this.mainPanel.setBounds(5, 3, this.mainPanel.width, this.mainPanel.height);
        this.statusLabel.setPosition(5, this.mainPanel.height);
        int rowWidth = this.rowPanel.width;
        int startX = 208 + this.header.width;
        int barY = panelHeight;
        int targetX = 208 - (208 - rowWidth >> 1);
        this.bar.setTargetPosition(targetX, barY);
        this.bar.setStartPosition(startX, barY);
        this.header.setTargetPosition(targetX, barY);
        this.header.setStartPosition(startX, barY);
        this.rowPanel.setPosition(0, panelHeight);
        this.titleLabel.setPosition(5, 2);
        y = 2 + this.titleLabel.height;
        this.valueLabel.setPosition(this.rowPanel.width - 5, y);
        y += this.valueLabel.height;
        this.unitLabel.setPosition(5, y);
        y += this.unitLabel.height;
        this.countLabel.setPosition(this.rowPanel.width - 5, y);
        this.components.removeElement(this.mainPanel);
        this.components.removeElement(this.header);
        this.components.removeElement(this.bar);
        y = 208 - this.footer.height - this.optionList.getHeight();
        this.hintLabel.setPosition(104, y);
        this.hintLabel.setText(this.buildSummary());
    }

    public final boolean handleKey(int key) {
        boolean handled;
        if (!(handled = super.handleKey(key)) && (key == 1 || key == 2)) {
            int previous = this.focusIndex;
            this.focusIndex = this.optionList.selectedIndex;
            if (previous == this.focusIndex) {
                return true;
            }

            if (this.focusIndex != 0) {
                if (previous == 0) {
                    this.components.removeElement(this.hintLabel);
                    this.addComponent(this.mainPanel);
                    this.addComponent(this.header);
                    this.addComponent(this.bar);
                    this.optionList.setCaption(StringTable.getString(28));
                }

                this.levelState.load(this.focusIndex - 1);
                this.showLevel(this.levelState);
                this.bar.imageId = this.levelState.getIconId();
                this.bar.setValue(100);
                this.bar.layoutRows();
                this.bar.invalidate();
                this.activate(0);
            } else {
                this.deactivate(0);
                this.components.removeElement(this.mainPanel);
                this.components.removeElement(this.header);
                this.components.removeElement(this.bar);
                this.optionList.setCaption(StringTable.getString(111));
                this.addComponent(this.hintLabel);
                this.activate(0);
            }
        }

        return handled;
    }
}
