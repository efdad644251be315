package unnamed;

public class BaseGameScreen extends GameScreen {
	public BaseGameScreen() {
		setLayout(0);

		game = new GameState(GameController.levelCount, 2, (byte) 0);
		board = new ScrollPicker((byte) 0);


		Audio.setEnabled(false);
		Audio.start();

	}

	public void onEnter() {
		Device.recordLaunch();
		if(Device.isDemoExpired() == true)
			Device.upsellDisabled = true;
		board.cursorSource = game;
		
		board.topText = currentPage.getName();

		super.onEnter();
	}

	
	public void changeState(int newState) {
		super.changeState(newState);
		switch (newState) {
		case 0:
			currentPage.resetPlayTime();
			/* fall through */
		case 1:
			ScrollPicker.setValue(game.getTimeLeft());
			ScrollPicker.setLimit(game.timeLeft);
			resetInputs(450);
			break;
		}
	}
	
	public void onProgressFull() {
		int k = totalTime - Audio.remainingTicks();
		
		game.setTimeLeft(k);
		setIndicator(Audio.remainingTicks(), k);
		changeState(7);
	}
	
	public boolean handleKeyEvent(int key) {
		if (messageBox != null && messageBox.isShowing()
				&& key != 128 && key != 4 && key != 8)
			return false;
		
		boolean retVal = super.handleKeyEvent(key);
		
		if (key == 512 && state == 8 && stateChanged == false) 
		{
			bottomBar.setDelay(450);
			board.setMaxOffset(450);
		
			if (game.isLevelDone() == true) {
				if (game.advance() == true)
					onStop();
				
				Audio.start();
			} else if (game.pending == true) {
				if (Audio.remainingTicks() <= 0)
					Audio.start();
			}
		
			Audio.stop();
			collectUnlocks();
			changeState(1);
			return true;
		}
		
		return retVal;
	}
	
	public void onStop() {
		submitScore();
	}
	
	public boolean handleSystemKey(int key) {
		/* cheat key: plays through all but the last level */
		if (GameUtils.isCheatActive() && key == 4096) {
			game.clearBoard();
			for (int i = 0; i < GameController.levelCount - 1; i++) {
				game.setTimeLeft(10);
				game.advance();
			}
			return true;

		} else {
			return super.handleSystemKey(key);
		}
	}
	
	public void submitScore() {
		VersusScreen versusScreen = new VersusScreen((byte) 0, currentPage, null);
		int score = game.getScore();
		
		versusScreen.setPlayerInfo(Integer.toString(score), GameUtils
				.formatTime(currentPage.playTimeMillis), Integer
				.toString(score));
		Device.showTransition(versusScreen);
	}
	
	public void paint(Graphics2 g) {
		super.paint(g);
		
		if (state == 8) {
			drawHints(g);
		}
	}
	
	public final void drawHints(Graphics2 g) {
		if (messageBox.isShowing() == true)
			return;

		if (game.isWon() == true) {
			g.drawString(StringTable.getString(11), 104,
					30, 3);

		} else if (game.isLost() == true) {
			g.drawString(StringTable.getString(12), 104,
					30, 3);
		}
	}
}
