/*
 * Builds the title menu and routes its choices. The constructor fills the list for one of several
 * modes, chosen from Device.demoMode and Device.upsellCount, and sets the static STATE_ values to
 * the row index each action gets in that layout. handleKey, closePending and onSelect then compare
 * focusIndex against those values. Picking a row records it in focusIndex, sets pendingScreen and
 * slides the menu out, and closePending can instead push a dialog whose answer comes back through
 * onSelect, which resets focusIndex to -1.
 */
package unnamed;

public final class MainMenu extends Screen {
   /**
    * These are mutable statics that hold row indices: each constructor call reassigns them, and
    * the new values stay in place for every later reader. The value 55 lies beyond every row the
    * list is given, so a list selection can never match an action set to it.
    */
   public static byte STATE_START = 0;
   public static byte STATE_MENU = 1;
   public static byte STATE_HELP = 2;
   public static byte STATE_OPTIONS = 3;
   public static byte STATE_EXIT = 4;
   public static byte STATE_URL = 5;
   public static byte STATE_CONFIRM = 6;
   public static byte STATE_RESULT = 7;
   public static byte STATE_DEMO = 55;
   public Menu menu = null;
   public boolean muted;

   public MainMenu() {
      super(StringTable.getString(57), null);
      this.menu = new Menu(49, 3);
      this.menu.moveTo(104, 104);
      this.addChild(this.menu);
      // The first branch covers every case except demo modes 1 and 2 with a positive upsell count;
      // those two cases take the else branch, where the link row can come first.
      if (Device.demoMode != 1 && Device.demoMode != 2 || Device.upsellCount <= 0) {
         if (Device.demoMode == 2) {
            // Rows are added in index order, so each addItem below has to stay in step with the
            // numbers assigned here.
            STATE_MENU = 55;
            STATE_START = 0;
            STATE_DEMO = 1;
            STATE_HELP = 2;
            STATE_OPTIONS = 3;
            STATE_EXIT = 4;
            STATE_CONFIRM = 5;
            STATE_RESULT = 6;
            this.list.addItem(StringTable.getString(223));
            this.list.addItem(StringTable.getString(224));
            this.list.addItem(StringTable.getString(75));
            this.list.addItem(StringTable.getString(60));
            this.list.addItem(StringTable.getString(62));
            String upsellUrl;
            // The link row is added only when the application property exists and upsellCount is
            // non-zero; otherwise STATE_URL becomes 55, so no selection reaches it.
            if ((upsellUrl = InputLoop.getAppProperty("Glu-Upsell-URL")) != null && Device.upsellCount != 0) {
               this.list.addItem(StringTable.getString(221));
            } else {
               STATE_CONFIRM = 5;
               STATE_RESULT = 6;
               STATE_URL = 55;
            }

            if (Device.demoMode > 0) {
               this.list.addItem(StringTable.getString(227));
            } else {
               this.list.addItem(StringTable.getString(58));
            }

            // In this mode the row at STATE_HELP is disabled. When the demo check also passes, the
            // start row is disabled too and the selection moves to the demo row.
            this.list.disableItem(STATE_HELP);
            if (Device.isDemo() && Device.demoMode == 2) {
               if (Device.upsellDisabled) {
                  Device.upsellState = 2;
                  Device.initDemo();
               }

               this.list.disableItem(STATE_START);
               this.list.setSelected(STATE_DEMO);
            } else {
               this.list.setSelected(STATE_START);
            }
            return;
         }

         if (Device.demoMode == 1) {
            STATE_MENU = 55;
            STATE_START = 0;
            STATE_HELP = 1;
            STATE_OPTIONS = 2;
            STATE_EXIT = 3;
            STATE_CONFIRM = 4;
            STATE_RESULT = 6;
            this.list.addItem(StringTable.getString(223));
            this.list.addItem(StringTable.getString(75));
            this.list.addItem(StringTable.getString(60));
            this.list.addItem(StringTable.getString(62));
            String upsellUrl;
            if ((upsellUrl = InputLoop.getAppProperty("Glu-Upsell-URL")) != null && Device.upsellCount != 0) {
               this.list.addItem(StringTable.getString(221));
            } else {
               STATE_CONFIRM = 5;
               STATE_RESULT = 6;
               STATE_URL = 55;
            }

            if (Device.demoMode > 0) {
               this.list.addItem(StringTable.getString(227));
            } else {
               this.list.addItem(StringTable.getString(58));
            }

            this.list.setSelected(STATE_START);
            return;
         }

         // With a positive upsell count outside demo modes 1 and 2, the link row takes index 0 and
         // every other action moves down by one.
         if (Device.upsellCount > 0) {
            STATE_URL = 0;
            STATE_START = 1;
            STATE_MENU = 2;
            STATE_HELP = 3;
            STATE_OPTIONS = 4;
            STATE_EXIT = 5;
            STATE_CONFIRM = 6;
            STATE_RESULT = 7;
            String upsellUrl;
            if ((upsellUrl = InputLoop.getAppProperty("Glu-Upsell-URL")) != null && Device.upsellCount != 0) {
               this.list.addItem(StringTable.getString(221));
            } else {
               STATE_CONFIRM = 5;
               STATE_RESULT = 7;
               STATE_URL = 55;
            }

            this.list.addItem(StringTable.getString(78));
            this.list.addItem(StringTable.getString(56));
            this.list.addItem(StringTable.getString(75));
            this.list.addItem(StringTable.getString(60));
            this.list.addItem(StringTable.getString(62));
            if (Device.demoMode > 0) {
               this.list.addItem(StringTable.getString(227));
            } else {
               this.list.addItem(StringTable.getString(58));
            }

            if (Device.isDemo() && Device.demoMode == 2) {
               this.list.disableItem(STATE_START);
            } else {
               this.list.setSelected(STATE_START);
            }
            return;
         }

         // Default layout: six rows and no link row.
         STATE_START = 0;
         STATE_MENU = 1;
         STATE_HELP = 2;
         STATE_OPTIONS = 3;
         STATE_EXIT = 4;
         STATE_CONFIRM = 5;
         STATE_RESULT = 7;
         STATE_URL = 55;
         this.list.addItem(StringTable.getString(78));
         this.list.addItem(StringTable.getString(56));
         this.list.addItem(StringTable.getString(75));
         this.list.addItem(StringTable.getString(60));
         this.list.addItem(StringTable.getString(62));
         this.list.addItem(StringTable.getString(58));
         if (Device.isDemo() && Device.demoMode == 2) {
            return;
         }

         this.list.setSelected(STATE_START);
      } else {
         if (Device.demoMode == 2) {
            STATE_MENU = 55;
            STATE_URL = 0;
            STATE_START = 1;
            STATE_DEMO = 2;
            STATE_HELP = 3;
            STATE_OPTIONS = 4;
            STATE_EXIT = 5;
            STATE_CONFIRM = 6;
            STATE_RESULT = 7;
            String upsellUrl;
            if ((upsellUrl = InputLoop.getAppProperty("Glu-Upsell-URL")) != null && Device.upsellCount != 0) {
               this.list.addItem(StringTable.getString(221));
            } else {
               STATE_CONFIRM = 5;
               STATE_RESULT = 6;
               STATE_URL = 55;
            }

            if (Device.demoMode > 0) {
               this.list.addItem(StringTable.getString(223));
            } else {
               this.list.addItem(StringTable.getString(78));
            }

            if (Device.demoMode > 0) {
               this.list.addItem(StringTable.getString(224));
            } else {
               this.list.addItem(StringTable.getString(221));
            }

            this.list.addItem(StringTable.getString(75));
            this.list.addItem(StringTable.getString(60));
            this.list.addItem(StringTable.getString(62));
            if (Device.demoMode > 0) {
               this.list.addItem(StringTable.getString(227));
            } else {
               this.list.addItem(StringTable.getString(58));
            }

            this.list.disableItem(STATE_HELP);
            // Both demo branches disable the same rows and select the link row; only the first
            // also changes the upsell state, and only when Device.loaded is set.
            if (Device.isDemo() && Device.demoMode == 2 && Device.loaded) {
               if (Device.upsellDisabled) {
                  Device.upsellState = 2;
                  Device.initDemo();
               }

               this.list.disableItem(STATE_START);
               this.list.setSelected(STATE_URL);
            } else if (Device.isDemo() && Device.demoMode == 2) {
               this.list.disableItem(STATE_START);
               this.list.setSelected(STATE_URL);
            } else {
               this.list.setSelected(STATE_START);
            }
            return;
         }

         if (Device.demoMode == 1) {
            STATE_MENU = 55;
            STATE_URL = 0;
            STATE_START = 1;
            STATE_HELP = 2;
            STATE_OPTIONS = 3;
            STATE_EXIT = 4;
            STATE_CONFIRM = 5;
            STATE_RESULT = 6;
            String upsellUrl;
            if ((upsellUrl = InputLoop.getAppProperty("Glu-Upsell-URL")) != null && Device.upsellCount != 0) {
               this.list.addItem(StringTable.getString(221));
            } else {
               STATE_CONFIRM = 5;
               STATE_RESULT = 6;
               STATE_URL = 55;
            }

            if (Device.demoMode > 0) {
               this.list.addItem(StringTable.getString(223));
            } else {
               this.list.addItem(StringTable.getString(223));
            }

            if (Device.demoMode <= 0) {
               this.list.addItem(StringTable.getString(221));
            }

            this.list.addItem(StringTable.getString(75));
            this.list.addItem(StringTable.getString(60));
            this.list.addItem(StringTable.getString(62));
            if (Device.demoMode > 0) {
               this.list.addItem(StringTable.getString(227));
            } else {
               this.list.addItem(StringTable.getString(58));
            }

            if (Device.isDemo() && Device.demoMode == 2) {
               this.list.setSelected(STATE_URL);
            } else {
               this.list.setSelected(STATE_START);
            }
            return;
         }
      }
   }

   /**
    * Each layout rebuild restarts sound 0 and resets both soft-key labels. A non-zero save slot
    * makes the menu slide out at once (duration 1) with focusIndex set to STATE_MENU, so
    * closePending, when it runs, takes its save-slot dialog branch.
    */
   public final void rebuildLayout() {
      super.rebuildLayout();
      SoundManager.play(0, true);
      this.setRightLabel(StringTable.getString(28));
      this.setLeftLabel(StringTable.getString(55));
      int slot;
      if ((slot = Device.getSaveSlot()) != 0) {
         this.startMoveAlt(1);
         this.focusIndex = STATE_MENU;
      }

   }

   /**
    * Setting focusIndex to STATE_RESULT sends the dialog's answer to the sound branch of onSelect.
    * The dialog sits at x 104 and at y 208 minus the height of image 48.
    */
   public final void showExitPrompt() {
      this.focusIndex = STATE_RESULT;
      String message = StringTable.getString(115);
      int dialogY = 208 - Graphics2.imageHeight(48);
      Dialog dialog = new Dialog((String)null, message, 33);
      dialog.moveTo(104, dialogY);
      dialog.setBody(StringTable.getString(71));
      dialog.setBody(StringTable.getString(70));
      dialog.allowedActions = 2;
      this.setRightLabel(StringTable.getString(28));
      dialog.onAction = this;
      Device.pushScreen(dialog);
   }

   public final boolean handleKey(int key) {
      boolean handled;
      // Key 512 is handled here only when the base screen did not take it. In demo mode 2 a
      // disabled row is refused before the save slot is cleared.
      if (!(handled = super.handleKey(key)) && key == 512) {
         this.focusIndex = this.list.selected;
         if (Device.demoMode > 0 && !this.list.isEnabled(this.focusIndex) && Device.demoMode == 2) {
            return false;
         }

         // Every accepted pick resets the save slot to 0; only the STATE_MENU branch of onSelect
         // sets it to 1, 2 or 3.
         Device.setSaveSlot((byte)0);
         if (this.focusIndex == STATE_START) {
            this.pendingScreen = new CharacterScreen(this, (byte)0);
         } else {
            // The demo and link rows open a link through Device, store the result in
            // Device.errorMessage, and leave the menu in place by returning false.
            if (this.focusIndex == STATE_DEMO) {
               Device.errorMessage = Device.openLink("ms-demoUrl", true);
               return false;
            }

            if (this.focusIndex == STATE_URL) {
               Device.errorMessage = Device.openLink("Glu-Upsell-URL", true);
               return false;
            }

            if (this.focusIndex == STATE_HELP) {
               this.pendingScreen = new StatusScreen(this);
            } else if (this.focusIndex == STATE_OPTIONS) {
               this.pendingScreen = new ChoiceScreen(this);
            } else if (this.focusIndex == STATE_EXIT) {
               this.pendingScreen = new OptionsMenu(this);
            }
         }

         // Only an enabled row slides the menu out over 450; for a disabled row the key is
         // reported unhandled.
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
    * Opens the dialog for the action recorded in focusIndex, then does the base handling.
    * STATE_CONFIRM shows a dialog whose answer 1 shuts the device down, with a label matching the
    * list's last row; in demo mode it first sets upsellState to 3 and calls initDemo. STATE_MENU
    * shows a three-choice dialog whose answers onSelect maps to save slots.
    */
   public final void closePending() {
      if (this.focusIndex == STATE_CONFIRM) {
         if (Device.demoMode > 0) {
            Device.upsellState = 3;
            Device.initDemo();
         }

         Object pendingTitle = null;
         String title = StringTable.getString(51);
         Object pendingLabel = null;
         String label;
         if (Device.demoMode > 0) {
            label = StringTable.getString(227);
         } else {
            label = StringTable.getString(58);
         }

         // The dialog is centred at x 104 with its y at 208 minus the bottom icon's height.
         int dialogY = 208 - this.bottomIcon.height;
         Dialog dialog = new Dialog(title, label, 33);
         dialog.moveTo(104, dialogY);
         dialog.setBody(StringTable.getString(74));
         dialog.setBody(StringTable.getString(73));
         dialog.onAction = this;
         this.setRightLabel(StringTable.getString(54));
         Device.pushScreen(dialog);
      } else if (this.focusIndex == STATE_MENU) {
         String message = StringTable.getString(56);
         int dialogY = 208 - this.bottomIcon.height;
         Dialog dialog = new Dialog((String)null, message, 33);
         dialog.moveTo(104, dialogY);
         dialog.setBody(StringTable.getString(76));
         dialog.setBody(StringTable.getString(77));
         dialog.setBody(StringTable.getString(79));
         this.setRightLabel(StringTable.getString(54));
         dialog.onAction = this;
         Device.pushScreen(dialog);
      }

      super.closePending();
   }

   /**
    * Each branch reads focusIndex as left by whoever opened the dialog. The reset to -1 at the end
    * stops a later call from being taken for the same dialog.
    */
   public final void onSelect(int choice) {
      if (this.focusIndex == STATE_RESULT) {
         // Answer 1 turns sound on and any other answer mutes it; Device.loaded is set either way.
         this.muted = choice != 1;
         SoundManager.setMuted(this.muted);
         SoundManager.play(0, true);
         this.restoreRightLabel();
         Device.loaded = true;
      } else if (this.focusIndex == STATE_CONFIRM) {
         // Answer 1 shuts the device down; any other answer slides the menu back in and restores
         // the label.
         if (choice == 1) {
            Device.shutdown();
         } else {
            this.startMove(450);
            this.restoreRightLabel();
         }
      } else if (this.focusIndex == STATE_MENU) {
         // An answer of -1 means the dialog was cancelled, and the menu returns. Answers 0, 1 and
         // 2 choose slots 3, 2 and 1; any other value still opens CharacterScreen and leaves the
         // slot unchanged.
         if (choice != -1) {
            if (choice == 1) {
               Device.setSaveSlot((byte)2);
            }

            if (choice == 2) {
               Device.setSaveSlot((byte)1);
            }

            if (choice == 0) {
               Device.setSaveSlot((byte)3);
            }

            // The menu jumps straight to its exit point with no animation.
            this.startMoveAlt(0);
            this.pendingScreen = new CharacterScreen(this, (byte)0);
         } else {
            this.restoreRightLabel();
            this.startMove(450);
         }
      }

      this.focusIndex = -1;
   }
}
