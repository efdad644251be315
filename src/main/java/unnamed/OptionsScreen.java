/*
 * Shows seven options in a list and, for the highlighted one, sets a cursor panel's colour and a
 * text panel's label. The top bar takes its colour from the record returned by
 * `Device.getPlatform`, which `CharacterScreen` sets before it queues this screen. Key 512 applies
 * the focused enabled option as the device mode and restarts the device.
 */
package unnamed;

/**
 * Options Screen is used to choose an option
 * before a game is started.
 */
public final class OptionsScreen extends Screen {

	// "Options" title panel
	private Menu topBar = null;
	private Menu countLabel = null;

	// Selection panel
	private Widget listPanel = null;
	private Menu menuPanel = null;
	private Menu cursor = null;
	private ScrollableTextItem menu = null;

	// Creates new OptionsScreen
	public OptionsScreen(AppHost owner) {
		super(null, owner);
		
		topBar = null;
		countLabel = null;
		listPanel = null;
		menuPanel = null;
		cursor = null;
		menu = null;
		
		listPanel = new Widget(StringTable.getString(53), 1, 20, 50, 20);
		addChild(listPanel);
		
		countLabel = new Menu(65, 17);
		addChild(countLabel);
		topBar = new Menu(PlayerRecord.getCharacterColor(0), 17);
		addChild(topBar);

		menuPanel = new Menu(51, 20);
		cursor = new Menu(37, 17);
		menu = new ScrollableTextItem(StringTable.getString(28), 1, 17, 20, -1, false);
		
		menuPanel.addChild(cursor);
		menuPanel.addChild(menu);
		listPanel.addChild(menuPanel);

        // List labels use the even ids 88..100; `optionLabel` returns the odd ids 87..99 for the
        // same indices.
        list.addItem(StringTable.getString(88));
        list.addItem(StringTable.getString(90));
        list.addItem(StringTable.getString(92));
        list.addItem(StringTable.getString(94));
        list.addItem(StringTable.getString(96));
        list.addItem(StringTable.getString(98));
        list.addItem(StringTable.getString(100));

		// Disables list position i whenever `isPendingFlag(i)` is true for that option index.
		for (int i = 0; i < 7; i++) {
			if (PlayerRecord.isPendingFlag(i)) {
				list.disableItem(i);
			}
		}

		list.setSelected(0);
		// Called here so the cursor colour and text match the initial selection before any key
		// arrives.
		selectOption(0);
	}


	public final void layoutChildren() {
		super.layoutChildren();

		// Layout groups in creation order
		int offset = listPanel.height;

		// Title panel
		listPanel.setRestPosition(0, 0);
		listPanel.placeAt(0, -offset - menuPanel.height);
		listPanel.setBounds(5, 3, listPanel.width, listPanel.height);

		// Menu panel
		menuPanel.moveTo(0, offset);

		// Cursors
		cursor.moveTo(menuPanel.width >> 1, 5);

		// Main menu
		int menuY = 5 + (cursor.height + 5);
		menu.moveTo(0, menuY);
		menu.setMaxSize(menuPanel.width, menuPanel.height);
		menu.relayout();

		// Top bar		
		PlayerRecord item = Device.getPlatform();
		// With no platform record, the top bar keeps the character-0 colour it was given in the
		// constructor.
		if (null != item) {
			topBar.colorId = item.getIconColor();
			topBar.load(100);
			topBar.layoutChildren();
			topBar.refresh();
		}

		// Count label
		int centerX = menuPanel.width;
		int top = 208 + countLabel.width;
		// Same centring as the character screen: a width of 108 gives a rest x of 158, with the
		// start x past 208.
		int topBarX = 208 - (208 - centerX >> 1);
		topBar.setRestPosition(topBarX, offset);
		topBar.placeAt(top, offset);
		countLabel.setRestPosition(topBarX, offset);
		countLabel.placeAt(top, offset);
	}
	
	
	public final boolean handleKey(int key) {
		boolean processed = super.handleKey(key);
		if (!processed) {
			if (key == 512) {
				// Apply the selected option
				focusIndex = list.selected;
				if (list.isEnabled(focusIndex)) {
					// The list index is used directly as the mode, the same index space that
					// `optionLabel` maps to text.
					Device.setMode(focusIndex);
					Device.restart();
						
					startMoveAlt(450);
					return true;
				}

				return false;
			}
			else if (key == 1 || key == 2) {
				focusIndex = list.selected;
				selectOption(focusIndex);
			}
		}
		
		return processed;
	}


	/**
	 * Any index outside 0..6, including -1, returns string 28, the menu's initial text.
	 */
	public static final String optionLabel(int index) {
		switch (index) {
			case 0:
				return StringTable.getString(87);
	
			case 1:
				return StringTable.getString(89);
	
			case 2:
				return StringTable.getString(91);
	
			case 3:
				return StringTable.getString(93);
	
			case 4:
				return StringTable.getString(95);

			case 5:
				return StringTable.getString(97);

			case 6:
				return StringTable.getString(99);

			default:
				return StringTable.getString(28);
		}
	}


	/**
	 * The colour ids do not follow index order (3 maps to 42, 5 to 40). An unknown index leaves
	 * the colour unchanged but still sets the text to string 28.
	 */
	public final void selectOption(int index) {
		// Set cursor for selected option
		switch (index) {
			case 0:
				cursor.colorId = 37;
				break;
	
			case 1:
				cursor.colorId = 38;
				break;
			case 2:
				cursor.colorId = 39;
				break;
			
			case 3:
				cursor.colorId = 42;
				break;
			case 4:
				cursor.colorId = 41;
				break;
			case 5:
				cursor.colorId = 40;
				break;
				
			case 6:
				cursor.colorId = 43;
				break;

			default:
				break;
		}
		
		// Display text
		menu.setText(optionLabel(index));
	}
}
