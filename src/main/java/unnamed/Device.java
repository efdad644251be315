/*
 * Drives the application. The stage field steps the startup sequence through language choice,
 * intro images and intro text to the main menu, and drain performs each step. A launch counter
 * kept in a record store decides demo status, and app properties set the demo and upsell modes.
 * Device owns the current screen and a stack of screens beneath it. Keys, frame timing and
 * painting are offered first to an open popup menu, then an error message, then the demo popup,
 * and only then to the stage or the current screen.
 */
package unnamed;

import java.util.Stack;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.rms.RecordStore;

public final class Device extends InputLoop {
	/**
	 * Holds one of the k stage constants; only drain moves it forward.
	 */
	private byte stage;

	private byte menuIndex;
	/**
	 * Milliseconds spent in the current intro stage; drain zeroes it on every step.
	 */
	private int stageTimer;

	/**
	 * The time value passed to the previous getHoldDelay, used to compute frameDelta.
	 */
	private static int lastTime2;
	private ScrollableTextItem messageBox;

	private static int frameDelta;
	
	/**
	 * The screen receiving updates, keys and paint; pushScreen saves it on screenStack and
	 * popScreen restores it.
	 */
	private static AppHost currentScreen;
	private static Stack screenStack;
	private static int textSize;
	private static boolean paused2;
	private static byte saveSlot;
	private static PlayerRecord platform;
	private static int mode;
	
	private MainMenu menuScreen = null;

	static {
		textSize = 1;

		screenStack = new Stack();

		// Images 249, 250 and 251 are drawn by the intro stages and unloaded one by one as drain
		// passes them.
		SoundManager.prefetchTrack(0);
		
		Graphics2.loadImage(249);
		Graphics2.loadImage(250);
		Graphics2.loadImage(251);
		
		PlayerRecord.loadUnlocks();
		errorMessage = null;
	}
	
	private static SplashScreen demoScreen;
	private static byte launchCount;

	public static boolean loaded = false;
	public static final byte kMaximumLaunchCount = 3;
	
	static final byte kDemoModeFullGame = 0;
	static final byte kDemoModeShowPurchasePrompt = 2;
	public static byte demoMode = kDemoModeFullGame;
	
	static final byte kUpsellModeOff = 0;
	static final byte kUpsellModeMenu = 2;
	public static byte upsellCount = kUpsellModeOff;
	
	static final byte kUpsellPopupNone = 0;
	static final byte kUpsellPopupTryExpired = 1;
	static final byte kUpsellPopupTry = 2;
	static final byte kUpsellPopupPurchase = 3;
	public static byte upsellState = kUpsellPopupNone;
	public static boolean upsellDisabled = false;

	public static final void initDemo() {
		// The splash is given the launches left; for example, launchCount 1 gives 2.
		demoScreen = new SplashScreen(kMaximumLaunchCount - launchCount);
	}

	public static final boolean isDemo() {
		if(launchCount >= kMaximumLaunchCount)
			return true;
		return false;
	}
	
	public static final void recordLaunch() {
		// The count is written to storage at once, so a launch counts even if the game is left
		// early.
		launchCount += 1;
		resumeLoop();
	}
	
	/* Saves the launch count to the record store. */
	private static void resumeLoop() {
		// Record ids in a new record store start at 1, so the first addRecord creates the record
		// that setRecord(1, ...) later overwrites. Any failure is swallowed and the count is
		// simply not saved.
		try {		
			RecordStore demoStorage = RecordStore.openRecordStore("demo_game", true);
			
			byte[] saveBuffer = new byte[1];
			saveBuffer[0] = launchCount;
			
			if (demoStorage.getNumRecords() == 0) {
				demoStorage.addRecord(saveBuffer, 0, 1);
			} else {
				demoStorage.setRecord(1, saveBuffer, 0, 1);
			}
			
			demoStorage.closeRecordStore();
		} catch (Throwable e) {
		}
	}
	
	/* Loads the launch count from the record store. */
	private static void expireEvents() {
		try {
			RecordStore store = RecordStore.openRecordStore("demo_game", true);
			// With no stored record, launchCount keeps its current value.
			if(store.getNumRecords() > 0) {
				byte[] saveBuffer = new byte[1];
				store.getRecord(1, saveBuffer, 0);
				launchCount = saveBuffer[0];
			}
			
			store.closeRecordStore();
		} catch (Throwable e) {
		}
	}
	
	private static final int kNone = 0;
	private static final int kIntro = 1;
	private static final int kIntro2 = 2;
	private static final int kIntro3 = 3;
	private static final int kIntro4 = 4;
	private static final int kIntro5 = 5;
	private static final int kMenu = 6;
	/**
	 * This value lies outside 1 to 6, so the range checks on the intro stages exclude it.
	 */
	private static final int kLanguageSelection = 22;

	public static String errorMessage;

	/**
	 * Moves to the next stage in the order kNone, kLanguageSelection, kIntro through kIntro5, then
	 * the menu. Each call resets the stage timer, and the work done is what the new stage needs.
	 */
	private void drain() {
		stageTimer = kNone;
		switch (stage) {
		case kNone:
			stage = kLanguageSelection;
			break;
			
		case kLanguageSelection:
			stage = kIntro;
			break;
			
		case kIntro:
			// The intro text box is built on leaving kIntro, then positioned in kIntro2 and
			// retitled in kIntro3 before kIntro3 and kIntro4 paint it.
			messageBox = new ScrollableTextItem(StringTable.getString(38), 1, 17, 3, -1, false);
			messageBox.load(100);
			messageBox.layoutChildren();
			Graphics2.unloadImage(249);
			stage = kIntro2;
			break;

		case kIntro2:
			Graphics2.unloadImage(250);
			stage = kIntro3;
			messageBox.moveTo(104, 104);
			messageBox.startMove(0);
			break;
			
		case kIntro3:
			messageBox.setText(StringTable
					.getString(39));
			stage = kIntro4;
			break;

		case kIntro4:
			// Dropping the text box and resetting the string table comes before the menu is built
			// for the final intro image.
			messageBox = null;
			stage = kIntro5;
			StringTable.reset();
			
			menuScreen = new MainMenu();
			break;

		// Reached on leaving kIntro5. menuScreen is cleared after setScreen takes it, so Device
		// keeps no second reference.
		default:
			Graphics2.unloadImage(251);
			SoundManager.setMuted(true);
			setScreen(menuScreen);
			stage = kMenu;
			menuScreen.update(0);
			menuScreen.showExitPrompt();
			menuScreen = null;
		}
	}

	public final void onStart() {
		String demoModeText = null;
		
		// Demo mode is read only when a demo URL property exists; "2" selects the purchase prompt
		// and any other value selects the full game.
		demoModeText = getAppProperty("ms-demoUrl");
		if(demoModeText != null) {
			demoModeText = getAppProperty("ms-demoMode");
			if(demoModeText != null) {
				if(demoModeText.compareTo("1") == 0)
					demoMode = kDemoModeFullGame;
				else if(demoModeText.compareTo("2") == 0)
					demoMode = kDemoModeShowPurchasePrompt;
				else
					demoMode = kDemoModeFullGame;
			}
		}
		demoModeText = getAppProperty("Glu-Upsell-Enabled");
		boolean upsellEnabled = false;
		if(demoModeText != null) {
			demoModeText = demoModeText.toLowerCase();
			upsellEnabled = demoModeText.equals("true");
		}
		// Upsell becomes menu mode only when the URL property exists and the enabled property
		// equals "true" in any case.
		demoModeText = getAppProperty("Glu-Upsell-URL");
		if(demoModeText != null) {
			if(upsellEnabled)
				upsellCount = kUpsellModeMenu;
			else
				upsellCount = kUpsellModeOff;
		}

		// The stored launch count is loaded before drain leaves kNone for language selection.
		expireEvents();

		drain();
	}

	public final void onUpdate() {
		if (currentScreen != null)
			currentScreen.release();
	}
	
	public final void onResume() {
		try {
			// At the menu stage, when the current screen is not a Screen, Dialog or
			// TransitionScreen, raw key -7 is sent through onKeyRepeat. Otherwise track 0 starts
			// unless the main menu, or a dialog acting for it, is showing.
			if (!((currentScreen instanceof Screen) || (currentScreen instanceof Dialog))
					&& stage == kMenu && !(currentScreen instanceof TransitionScreen)) {
				onKeyRepeat(-7);
			} else {
				if (currentScreen != null) {
					/* Play menu music */
					if (!(currentScreen instanceof MainMenuScreen)
							&& !(currentScreen instanceof Dialog && 
									((Dialog)currentScreen).onAction instanceof MainMenuScreen))
						SoundManager.play(0, true);
	
					currentScreen.stopChildren();
				}
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * Fills the 208 by 208 area and centres string 36 at 104, 104; it returns true even when g is
	 * null.
	 */
	public final boolean shouldDrawFirst(Graphics2 g) {
		if (g != null) {
			g.fgColor = 0x800060;
			g.style = 1;
			g.fillRect(0, 0, 208, 208);
			g.setFont(1);

			GameUtils.drawText(g,
					StringTable.getString(36),
					1, 198, 104,
					104, 17);

		}
		return true;
	}

	public final void onKeyRepeat(int key) {
		try {
			// aKey is a flag form of the raw code; most checks use flags, while -6 is compared
			// against the raw key.
			int aKey = GameUtils.keyToFlag(key);
			// Checks run in priority order, and each handled case returns so later layers never
			// see the key; any key only dismisses an error message.
			if(paused2)
				return;
			
			if (PopupMenu.isOpen()) {
				PopupMenu.handleKey(key);
				return;
			}
			
			if(errorMessage != null) {
				errorMessage = null;
				return;
			}
	
			if (upsellState >= kUpsellPopupTryExpired && upsellState <= kUpsellPopupPurchase
					&& demoScreen != null && demoScreen.messageBox != null) {
				demoScreen.messageBox.handleKey(aKey);
			}
			
			// In each popup state, 512 or raw -6 accepts and 256 dismisses; accepting a try or
			// purchase popup opens the demo link, whose error text is then shown.
			if(upsellState == kUpsellPopupTryExpired) {
				if(aKey == 512 || key == -6) {
					demoScreen = null;
					upsellState = kUpsellPopupNone;
				}
				if(aKey == 256) {
					demoScreen = null;
					Device.setScreen(new MainMenu());				
					upsellState = kUpsellPopupNone;
				}
			} else if(upsellState == kUpsellPopupTry) {
				if(aKey == 512 || key == -6) {
					errorMessage = openLink("ms-demoUrl", true);
					upsellState = kUpsellPopupNone;
					upsellDisabled = false;
				}
				
				if(aKey == 256) {
					demoScreen = null;
					upsellState = kUpsellPopupNone;
				}
			} else if(upsellState == kUpsellPopupPurchase) {
				if((aKey == 512) || (key == -6)) {
					errorMessage = openLink("ms-demoUrl", true);					
					upsellState = kUpsellPopupNone;
				}
				if(aKey == 256) {
					demoScreen = null;
					upsellState = kUpsellPopupNone;
				}
			}
	
			if (demoScreen == null) {
				switch (stage) {
				case kNone:
				case kIntro:
				case kIntro2:
				case kIntro3:
				case kIntro4:
				case kIntro5:
					if (aKey == 512) {
						drain();
						return;

					}
					break;
					
				case kLanguageSelection: {
					// Flag 8 moves down and flag 4 moves up, clamped to 0 to 4 for the five
					// locales; for example, 4 plus a down press gives 5, which clamps to 4.
					if (aKey == 8) {
						++menuIndex;
						
					} else if (aKey == 4) {
						--menuIndex;
					}
					if (menuIndex < kNone) {
						menuIndex = kNone;
						
					} else if (menuIndex > 4) {
						menuIndex = 4;
					}
					
					if (aKey == 512 || key == -6) {
						// This order must match the labels painted in render.
						String locales[] = {"en", "fr", "it", "de", "es"};
						Resources.setLocale(locales[menuIndex]);
						drain();
					} 
					return;
				}
				default:
					if (currentScreen != null) {
						// Keys reach the screen only while isActive is false, so a
						// TransitionScreen, which returns true, receives none.
						if (!currentScreen.isActive()) {
							key = currentScreen.translateKey(key, aKey);
							currentScreen.handleKey(key);
						}
					}
					break;
				}
			}
		} catch (Throwable t) {
		}
	}

	public final void onKeyHeld(int key) {
		// Held keys scroll the popup text, and they also go to the current screen's consumesKey
		// when not paused.
		if (upsellState >= kUpsellPopupTryExpired && upsellState <= kUpsellPopupPurchase) {
			int aKey = GameUtils.keyToFlag(key);
			int translated = currentScreen.translateKey(key, aKey);
			if (demoScreen != null && demoScreen.messageBox != null) {
				demoScreen.messageBox.resetScroll(translated);
			}
		}
		if (!paused2 && currentScreen != null && !currentScreen.isActive()) {
			int aKey = GameUtils.keyToFlag(key);
			int translated = currentScreen.translateKey(key, aKey);
			currentScreen.consumesKey(translated);
		}
	}

	/* Advances the current stage or screen by the time since the last frame. */
	public final int getHoldDelay(int time) {
		try {
			// Deltas under 50 ms are raised to 50 and the thread sleeps 50 ms; for example, time
			// 1030 after 1000 sleeps and reports 50. The popup and error paths return before
			// lastTime2 is updated, so the next delta includes that time.
			frameDelta = time - lastTime2;
			if (frameDelta < 50) {
				frameDelta = 50;
				Thread.sleep(frameDelta);
			}
			if (demoScreen != null && demoScreen.messageBox != null) {
				demoScreen.messageBox.update(frameDelta);
			}
			if (PopupMenu.isOpen()) {
				PopupMenu.update();
				return 0;
			}
			if (errorMessage != null) {
				return 0;
			}
			if (demoScreen != null) {
				demoScreen.elapsedTime += (long) frameDelta;
				lastTime2 = time;
				return 0;
			}
			switch (stage) {
			case kNone:
			case kIntro:
			case kIntro2:
			case kIntro3:
			case kIntro4:
			case kIntro5:
				// Capping at 200 limits each frame's advance of the 2300 ms stage timer, so every
				// intro stage lasts about 2300 ms unless key 512 skips it.
				if (frameDelta > 200) {
					frameDelta = 200;
				}
				stageTimer += frameDelta;
				if (stageTimer >= 2300) {
					drain();
				}
				if (messageBox != null) {
					messageBox.update(frameDelta);
				}
				break;
			case kLanguageSelection:
				// Language selection waits for input and has no timer.
				break;
			default:
				if (currentScreen != null) {
					currentScreen.update(frameDelta);
				}
				break;
			}
			lastTime2 = time;
		} catch (Throwable t) {
		}
		return 0;
	}

	public final void render(Graphics2 g) {
		try {
			g.setFont(textSize);
			if (PopupMenu.isOpen()) {
				PopupMenu.paint(g);
				return;
			}
			
			if(errorMessage != null) {
				g.fgColor = 0;
				g.clearRect(0, 0, g.getWidth(), g.getHeight());
				g.drawString(errorMessage, g.getWidth() / 2, g.getHeight() / 2, 1);
				g.drawString("Press any key...", g.getWidth() / 2, g.getHeight() * 3 / 4, 1);
				return;
			}

			if (demoScreen != null) {
				g.drawImage(46, 104, 104, 3);
				demoScreen.paint(g);
				return;
			}
			
			if(errorMessage != null) {
				g.fgColor = 0;
				g.clearRect(0, 0, g.getWidth(), g.getHeight());
				g.drawString(errorMessage, g.getWidth() / 2, g.getHeight() / 2, 1);
				g.drawString("Press any key...", g.getWidth() / 2, g.getHeight() * 3 / 4, 1);
				return;
			}
			
			if (demoScreen != null) {
				g.drawImage(46, 104, 104, 3);
				demoScreen.paint(g);
				return;
			}

			// Every stage except the menu paints a white background first.
			if(stage != kMenu)
				GameUtils.paintBackground(g, 0xffffff);
			switch (stage) {
			case kNone:

				break;

			case kIntro:
				g.drawImage(249, 104, 104, 3);
				break;

			case kIntro2:
				g.drawImage(250, 104, 104, 3);
				break;
				
			case kIntro3:
				messageBox.paint(g);
				break;

			case kIntro4:
				messageBox.paint(g);
				break;

			case kIntro5:
				g.drawImage(251, 104, 104, 3);
				break;

			case kLanguageSelection: {
				String labels[] = {"English", "Français", "Italiano", "Deutsch", "Español"};
				
				g.setFont(1);
				g.fgColor = 0x000032;
				g.clearRect(0, 0, g.getWidth(), g.getHeight());

				for (int i = 0; i < labels.length; ++i) {
					g.setFont(1);
					// Labels are spaced 15 px apart starting 50 px above mid-height; for a height
					// of 208 that is y 54 to 114. The selected label gets a box 8 px wider than
					// its text and is redrawn over it.
					g.drawString(labels[i], g.getWidth() / 2, g.getHeight() * 2/ 4 - 50 + i * 15, 1);
					if (menuIndex ==  i) {
						g.fgColor = 0x842829;
						g.style = 1;
						g.fillRect(g.getWidth() / 2 - Graphics2.stringWidth(1, labels[i]) / 2 - 4, g.getHeight() * 2/ 4 - 51 + i * 15,
								Graphics2.stringWidth(1, labels[i]) + 8, 15);
						g.drawString(labels[i], g.getWidth() / 2, g.getHeight() * 2/ 4 - 50 + i * 15, 1);
					}
				}
				g.drawString(StringTable.getString(55), 5, g.getHeight() - 16, 4);
				
				break;
			}

			default:
				if (currentScreen != null) 
				{
					// A screen that is neither a Screen nor a TransitionScreen is painted over the
					// stacked screen beneath it.
					if(!(currentScreen instanceof Screen) && !(currentScreen instanceof TransitionScreen) && !screenStack.empty())
					{
						((AppHost)screenStack.peek()).paint(g);
					}
					currentScreen.paint(g);
				}

				break;
			}
		} catch (Throwable t) {
		}
	}

	public static final void pushScreen(AppHost screen) {
		// The saved screen may be null when nothing was showing.
		screenStack.push(currentScreen);
		currentScreen = screen;
		currentScreen.rebuildLayout();
	}

	public static final void clearScreen() {
		currentScreen = null;
	}

	public static final AppHost popScreen() {
		try {

			// With an empty stack, the current screen is neither released nor changed and is
			// returned as is.
			if (!screenStack.empty()) {
				if (currentScreen != null)
					currentScreen.release();

				currentScreen = (AppHost) screenStack.pop();
				System.gc();
			}
		} catch(Throwable t) {
		}
		return currentScreen;
	}

	public static final void showTransition(AppHost app) {
		setScreen(new TransitionScreen(app));
	}

	public static final void setScreen(AppHost screen)
	{
		if ( null != currentScreen )
		{	
			currentScreen.release();
		}
		currentScreen = null;
		currentScreen = screen;
		// The new screen becomes the only one: the old current screen and every stacked screen are
		// released before its layout is rebuilt.
		clearScreenStack();
		currentScreen.rebuildLayout();
	}

	public static final void replaceScreen(AppHost app) {
		if (null != currentScreen) {
			currentScreen.release();
		}

		// Unlike setScreen, the stack is kept and the new screen gets stopChildren rather than
		// rebuildLayout.
		currentScreen = null;
		currentScreen = app;

		System.gc();

		currentScreen.stopChildren();
	}

	public static final void clearScreenStack() {
		while (!screenStack.empty()) {
			AppHost app = (AppHost) screenStack.pop();
			app.release();
		}
		System.gc();
	}
	
	public static final void setSaveSlot(byte theSaveSlot) {
		saveSlot = theSaveSlot;
	}
	
	public static final int getSaveSlot() {
		return saveSlot;
	}
	
	public static final PlayerRecord getPlatform() {
		return platform;
	}
	
	public static final void setPlatform(PlayerRecord p) {
		platform = p;
	}
	
	public static final void setMode(int m) {
		mode = m;
	}
	
	public static final int getMode() {
		return mode;
	}

	public static final void restart() {
		clearScreenStack();
		// A new GameController is built from the stored platform, mode and save slot, shown
		// through a transition.
		showTransition(new GameController(platform, mode, saveSlot));
	}
	
	public static final String openLink(String link, boolean canExit) {
		String error = null;
		String url = null;
		// A missing property returns "link not found" without shutting down. Otherwise the device
		// shuts down on every path, and the result is null on success or the exception's message.
		if((url = Device.getAppProperty(link)) == null) {
			return "link not found";
		}
		try {
			Device.openUrl(url);
			Device.shutdown();
		} catch(final ConnectionNotFoundException err) {
			error = err.getMessage();
			Device.shutdown();
		} catch(final Exception err) {
			Device.shutdown();
			error = new StringBuffer()
				.append("Exception: ")
				.append(err.getMessage())
				.toString();
		}
		return error;
	}
}
