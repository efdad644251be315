/*
 * Runs the character-select screen as a three-state machine held in the byte `state`. In state 0
 * it shows a list of six entries under a header whose slot panel paints three rows of rating icons
 * for the selected record. State 1 waits on a confirmation that resets the record's stats. State 2
 * swaps the list for a match-up view that shows the chosen opponent's colour and a formatted
 * summary. `handleKey` tracks list moves and starts a game, `closePending` pushes a dialog suited
 * to the current state, and `onSelect` maps results -1, 0 and 1 to state changes. `layoutChildren`
 * reads image sizes set up by `load` and ends by applying the opening state.
 */
package unnamed;

public final class CharacterScreen extends Screen {

	private Menu topBar;
	private Menu countLabel;
	
	private Menu bottomBar;
	private Menu leftPanel;
	private ScrollableTextItem mainMenu;
	
	/**
	 * Holds 0, 1 or 2; `setState` reads the old value to undo state 2 before it stores the new
	 * one.
	 */
	private byte state;
	/**
	 * Opening state from the constructor; it is applied only at the end of `layoutChildren`, once
	 * positions exist.
	 */
	private byte startMode;

	// Slot list
	private Widget header;
	private Menu slotPanel;
	private Widget slotOne;
	private Widget slotTwo;
	private Widget slotThree;
	/**
	 * These three stay 1 until `layoutChildren` derives them from the size of image 52.
	 */
	private int itemWidth;
	private int borderSize;
	private int slotSpacing;

	/**
	 * Replaced by `setSelectedItem`, and reloaded in place by `handleKey` when the list selection
	 * moves.
	 */
	private PlayerRecord selectedItem; //player record

	// Creates new CharacterScreen
	public CharacterScreen(AppHost owner, byte opening) {
		super(null, owner);
		
		state = 0;
		topBar = null;
		countLabel = null;
		bottomBar = null;
		leftPanel = null;
		mainMenu = null;
		header = null;
		slotPanel = null;
		slotOne = null;
		slotTwo = null;
		slotThree = null;
		itemWidth = 1;
		borderSize = 1;
		slotSpacing = 1;
		selectedItem = null;
		
		header = new Widget(StringTable.getString(52), 1, 20, 50, 20);
		addChild(header);
		
		initSlots();
		// Nesting the slot panel in the header makes it move together with the header.
		header.addChild(slotPanel);
		
		// Record 0 matches the list selection of 0 set at the end of the constructor.
		selectedItem = new PlayerRecord(0);
		countLabel = new Menu(65, 17);
		addChild(countLabel);
		
		topBar = new Menu(selectedItem.getIconColor(), 17);
		addChild(topBar);
		
		leftPanel = new Menu(65, 17);
		bottomBar = new Menu(PlayerRecord.getCharacterColor(0), 17);
		
		mainMenu = new ScrollableTextItem(StringTable.getString(28), 1, 17, 3, -1, false);

		// In demo mode only the first character name stays enabled.
		if (Device.demoMode > 0) {
			// List character names
			for (int i = 0; i < 6; i++) {
				list.addItem(PlayerRecord.getCharacterName(i));
				if (i > 0) {
					list.disableItem(i);
				}
			}
			Device.upsellState = 1;
			Device.initDemo();
		} else {
			list.addItem(StringTable.getString(21));
			list.addItem(StringTable.getString(22));
			list.addItem(StringTable.getString(23));
			list.addItem(StringTable.getString(24));
			list.addItem(StringTable.getString(25));
			list.addItem(StringTable.getString(26));
			// List positions 0..5 line up with record indices, so the entry for any record with a
			// pending tournament is disabled.
			for (int i = 0; i < 6; i++) {
				if (PlayerRecord.isPendingTournament(i)) {
					list.disableItem(i);
				}
			}
		}

		list.setSelected(0);
		startMode = opening;
	}


	private void initSlots() {
		slotPanel = new Menu(51, 20);

		slotOne = new Widget(StringTable.getString(6), 1, 6, -1, 20);
		slotTwo = new Widget(StringTable.getString(7), 1, 6, -1, 20);
		slotThree = new Widget(StringTable.getString(8), 1, 6, -1, 20);
		slotPanel.addChild(slotOne);
		slotPanel.addChild(slotTwo);
		slotPanel.addChild(slotThree);
	}


	/**
	 * Stacks three rows with a step of slot height + borderSize + 5 and centres the block on the
	 * panel. Example: panel height 100, slot height 20, borderSize 5 gives a step of 30 and a
	 * start of 50 - 90/2 = 5, so rows sit at 5, 35 and 65. It needs `borderSize`, so it must run
	 * after `layoutChildren` sets it.
	 */
	private void layoutSlots() {
		// Slot panel
		slotPanel.moveTo(0, header.height);

		// Slot one
		int totalHeight = (slotPanel.height >> 1) - ((slotOne.height + borderSize + 5) * 3) / 2;
		slotOne.moveTo(5, totalHeight);

		// Slot two
		totalHeight += (slotOne.height + borderSize + 5);
		slotTwo.moveTo(5, totalHeight);

		// Slot three
		totalHeight += (slotTwo.height + borderSize + 5);
		slotThree.moveTo(5, totalHeight);
	}


	/**
	 * Images 52 and 54 are the ones drawn by `drawHeader` and `drawSlotRow`, and `release` unloads
	 * them.
	 */
	public final void load(int opacity) {
		super.load(opacity);

		Graphics2.loadImage(52);
		Graphics2.loadImage(54);

		leftPanel.load(opacity);
		bottomBar.load(opacity);
		mainMenu.load(opacity);
	}


	public final void layoutChildren() {
		super.layoutChildren();
		
		leftPanel.layoutChildren();
		bottomBar.layoutChildren();
		mainMenu.layoutChildren();

		// Layout groups in creation order
		int offset = header.height;

		// Header bar
		header.setRestPosition(0, 0);
		// The rest position is (0,0), while the start placement is shifted up by the header height
		// plus the slot panel height.
		header.placeAt(0, -offset - slotPanel.height);
		header.setBounds(5, 3, header.width, header.height);
		itemWidth = Graphics2.imageWidth(52);
		borderSize = Graphics2.imageHeight(52);
		Graphics2.imageWidth(54);
		// With itemWidth 50 the spacing is 10, and `drawSlotRow` places its four icons 40, 30, 20
		// and 10 pixels left of the right edge.
		slotSpacing = itemWidth / 5;

		// Layout slots
		layoutSlots();

		// Top bar
		int centerX = slotPanel.width;
		int top = 208 + countLabel.width;
		int width = offset;
		// Shift binds looser than minus, so this is 208 - ((208 - width) >> 1). Example: a width
		// of 108 gives 158. The start x is 208 plus the label's width.
		int i = 208 - (208 - centerX >> 1);
		topBar.setRestPosition(i, width);
		topBar.placeAt(top, width);

		// Count label
		countLabel.setRestPosition(i, width);
		countLabel.placeAt(top, width);

		// Left panel
		offset = (208 - bottomIcon.height - list.childExtent() >> 2) - (leftPanel.height >> 1);
		leftPanel.moveTo(156, offset);
		bottomBar.moveTo(156, offset);

		// The whole sum is shifted, not just the last term. Continuing the example: (4 + 40 + 5 +
		// 208 - 16 - 96) >> 1 = 72.
		offset = offset + leftPanel.height + 5 + 208 - bottomIcon.height - list.childExtent() >> 1;
		mainMenu.moveTo(104, offset);

		// Called last so that an opening state of 2 can override the positions just computed.
		setState(startMode);
	}


	/**
	 * Recolours the top bar, then syncs `focusIndex` and the list selection to the record's own
	 * index.
	 */
	public final void setSelectedItem(PlayerRecord item) {
		// Assign an item
		selectedItem = item;
		refreshItem();

		// Reflect item on a list
		focusIndex = selectedItem.index;
		list.setSelected(focusIndex);
	}


	public final void release() {
		super.release();
		
		Graphics2.unloadImage(54);
		Graphics2.unloadImage(52);
	}


	public final void setState(byte newState) {
		// Leaving state 2 puts back the header and list, removes the opponent panels, and
		// recomputes the top bar and label positions with the same formula as `layoutChildren`.
		if (state == 2) {
			children.removeElement(leftPanel);
			children.removeElement(bottomBar);
			addChild(header);
			addChild(list);

			// Top bar
			int w = header.height;
			int mx = 208 - (208 - slotPanel.width >> 1);
			int mw = 208 + countLabel.width;
			int h = w;
			topBar.setRestPosition(mx, h);
			topBar.placeAt(mw, h);

			// Count label
			countLabel.setRestPosition(mx, h);
			countLabel.placeAt(mw, h);
			children.removeElement(mainMenu);
		}
		
		if (newState == 2) {
			children.removeElement(header);
			children.removeElement(list);

			// Choose opponent
			PlayerRecord opponent = GameController.pickOpponent(selectedItem);
			// The opponent slot is passed to `Device.setMode` and is also shown as an option label
			// in the summary text.
			int slot = GameController.pickOpponentSlot(selectedItem);
			Device.setMode(slot);

			// Top bar
			int offset = (208 - bottomIcon.height - list.childExtent() >> 2) - (countLabel.height >> 1);
			topBar.moveTo(52, offset);

			// Count label
			countLabel.moveTo(52, offset);

			// Left panel
			addChild(leftPanel);
			addChild(bottomBar);
			// Same colour, load, layout and refresh sequence as `refreshItem`, but using the
			// opponent's colour.
			bottomBar.colorId = opponent.getIconColor();
			bottomBar.load(100);
			bottomBar.layoutChildren();
			bottomBar.refresh();

			addChild(mainMenu);
			String[] items = {
				selectedItem.getName(),
				opponent.getName(),
				OptionsScreen.optionLabel(slot)
			};

			// Format string 45 receives the player name, the opponent name and the option label,
			// in that order.
			mainMenu.setText(StringTable.getFormatted(45, items));
		}

		// Stored last because the first block above tests the previous state.
		state = newState;
	}


	/**
	 * Shows a dialog only when some list entry is focused, choosing it by state; the superclass
	 * close runs in every case.
	 */
	public final void closePending() {
		if (focusIndex != -1) {
			if (state == 0) {
				String title = StringTable.getString(81);
				int coord = 208 - bottomIcon.height;

				// Splits progress - 1 into a character index (key / 5) and a step (key % 5 + 1).
				// Example: progress 13 gives key 12, character index 2 and step 3, so format
				// string 82 gets "3" and the name. A step of 1 keeps the bare name and sets the
				// rank to 0.
				int key = selectedItem.tournamentProgress - 1;
				String name = GameController.getCharacterName(key / 5);
				key %= 5;
				key++;
				if (key != 1) {
					String[] items = {Integer.toString(key), name};
					name = StringTable.getFormatted(82, items);
				}

				// Show dialog
				Dialog dialog = new Dialog(name, title, 33);
				dialog.moveTo(104, coord);

				if (key == 1) {
					dialog.setBody(StringTable.getString(44));
					selectedItem.rank = 0;
				} else {
					dialog.setBody(StringTable.getString(50));
					dialog.setBody(StringTable.getString(68));
				}

				dialog.onAction = this;
				Device.pushScreen(dialog);
			} else if (state == 1) {
				String title = StringTable.getString(81);
				int coord = 208 - bottomIcon.height;
				String name = StringTable.getString(105);

				// Show dialog
				Dialog dialog = new Dialog(name, title, 33);
				dialog.moveTo(104, coord);
				dialog.setBody(StringTable.getString(74));
				dialog.setBody(StringTable.getString(73));
				dialog.onAction = this;
				Device.pushScreen(dialog);
			} else if (state == 2) {
				String title = StringTable.getString(81);
				int coord = 208 - bottomIcon.height;
				String name = null;

				// Show dialog
				Dialog dialog = new Dialog(name, title, 33);
				dialog.moveTo(104, coord);
				dialog.onAction = this;
				Device.pushScreen(dialog);
			}
		}

		super.closePending();
	}


	public final void paintContent(Graphics2 g) {
		super.paintContent(g);
		
		// The slot rating rows are painted only in state 0.
		if (state == 0) {
			// Slot one
			int mx = slotPanel.mapX(slotPanel.right) - 5;
			int my = slotOne.mapY(slotOne.bottom) + (borderSize >> 1);

			// Slot items
			drawHeader(g, mx, my);
			drawSlotRow(g, mx - itemWidth, my, 0);

			// Slot two
			my = slotTwo.mapY(slotTwo.bottom) + (borderSize >> 1);

			// Slot items
			drawHeader(g, mx, my);
			drawSlotRow(g, mx - itemWidth, my, 1);

			// Slot three
			my = slotThree.mapY(slotThree.bottom) + (borderSize >> 1);

			// Slot items
			drawHeader(g, mx, my);
			drawSlotRow(g, mx - itemWidth, my, 2);
		}
	}


	/**
	 * Mode -1 returns to state 0. Mode 0 moves state 0 to state 2, state 1 to state 0, and in
	 * state 2 stops all sounds and restarts the device. Mode 1 in state 0 enters state 1 unless
	 * progress is 1, and in state 1 resets and saves the stats.
	 */
	public final void onSelect(int mode) {
		if (mode == -1) {
			if (state == 0) {
				startMove(450);
				return;
			}
			if (state == 1) {
				setState((byte) 0);
				startMove(450);
				return;
			}
			if (state == 2) {
				setState((byte) 0);
				startMove(450);
				return;
			}
		} else if (mode == 0) {
			if (state == 0) {
				setState((byte) 2);
				startMoveAlt(0);
				startMove(0);
				return;
			}
			if (state == 1) {
				setState((byte) 0);
				startMove(450);
				return;
			}
			if (state == 2) {
				SoundManager.stopAll();
				Device.restart();
				return;
			}
		} else if (mode == 1) {
			if (state == 0) {
				byte progress;
				if ((progress = selectedItem.tournamentProgress) != 1) {
					setState((byte) 1);
				}
				return;
			}
			if (state == 1) {
				selectedItem.resetStats();
				selectedItem.save();
				setState((byte) 0);
				startMove(450);
			}
		}
	}


	/**
	 * Acts only on keys the superclass left unhandled. Key 512 on a disabled entry returns false.
	 * Keys 1 and 2 reload `selectedItem` from the new list index and return the superclass result.
	 */
	public final boolean handleKey(int key) {
		boolean processed = super.handleKey(key);
		if (!processed) {
			if (key == 512) {
				// Start new game
				focusIndex = list.selected;
				if (list.isEnabled(focusIndex)) {
					Device.setPlatform(selectedItem);
					int slot;	
					// The options screen is queued as the next screen unless the save slot is 3.
					if ((slot = Device.getSaveSlot()) != 3) {
						pendingScreen = new OptionsScreen(this);
					}
					startMoveAlt(450);

					return true;
				}

				return false;
			}
			else if (key == 1 || key == 2) {
				focusIndex = list.selected;
				
				selectedItem.load(focusIndex);
				refreshItem();
			}
		}
		
		return processed;
	}


	/**
	 * The colour must be set before `load`, and `layoutChildren` and `refresh` must follow so the
	 * bar picks up the new image.
	 */
	private void refreshItem() {
		topBar.colorId = selectedItem.getIconColor();
		topBar.load(100);
		topBar.layoutChildren();
		topBar.refresh();
	}


	private void drawHeader(Graphics2 g, int x, int y) {
		g.drawImage(52, x, y, 10);
	}


	/**
	 * Draws four icons one `slotSpacing` apart from x + slotSpacing; the icon id is 54 plus the
	 * record's rate for that row and column.
	 */
	private void drawSlotRow(Graphics2 g, int x, int y, int row) {
		// Draw slot rank
		int mx = x + slotSpacing;
		int i = 0;
		for (; i < 4; i++) {
			g.drawImage(54 + selectedItem.rate(row, i), mx, y, 3);
			mx += slotSpacing;
		}
	}
}
