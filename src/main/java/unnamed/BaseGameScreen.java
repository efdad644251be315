/*
 * Runs one quick game. The constructor builds a GameState sized by GameController.quickGameFrames
 * and a ScrollPicker. Entering state 0 or 1 hands the current round and frame to the player. A key
 * 512 press in state 8 ends the frame and advances the game and audio. Once advance reports the
 * end, onStop sends the score to a VersusScreen through Device's transition.
 */
package unnamed;

public class BaseGameScreen extends GameScreen {
	public BaseGameScreen() {
		setLayout(0);

		game = new GameState(GameController.quickGameFrames, 2, (byte) 0);
		board = new ScrollPicker((byte) 0);


		Audio.init(false);
		Audio.reset();

	}

	public void onEnter() {
		Device.recordLaunch();
		// isDemo is true once three launches are stored, and recordLaunch has just counted this
		// one.
		if(Device.isDemo() == true)
			Device.upsellDisabled = true;
		board.cursorSource = game;
		
		board.topText = character.getName();

		super.onEnter();
	}

	
	public void changeState(int newState) {
		super.changeState(newState);
		switch (newState) {
		case 0:
			character.resetPlayTime();
			/* fall through */
		case 1:
			player.setTarget(game.getRound());
			player.setLevel(game.currentFrame);
			resetInputs(450);
			break;
		}
	}
	
	public void onProgressFull() {
		// The score gain is unlocks minus what Audio still has remaining; for example, 5 unlocked
		// with 2 remaining adds 3.
		int k = unlockedCount - Audio.remaining();
		
		game.addScore(k);
		setIndicator(Audio.remaining(), k);
		changeState(7);
	}
	
	public boolean handleKeyEvent(int key) {
		// Once the message box has finished, every key except 128, 4 and 8 is refused before the
		// base class sees it.
		if (messageBox != null && messageBox.isFinished()
				&& key != 128 && key != 4 && key != 8)
			return false;
		
		boolean retVal = super.handleKeyEvent(key);
		
		if (key == 512 && state == 8 && stateChanged == false) 
		{
			playerSprite.startMoveAlt(450);
			board.startMoveAlt(450);
		
			// A full game advances; when advance returns true the game is over, so the score is
			// submitted before audio resets.
			if (game.isFull() == true) {
				if (game.advance() == true)
					onStop();
				
				Audio.reset();
			} else if (game.finished == true) {
				if (Audio.remaining() <= 0)
					Audio.reset();
			}
		
			Audio.advance();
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
			game.reset();
			// The loop runs quickGameFrames minus one times; for example, 10 frames give nine
			// addScore(10) and advance pairs.
			for (int i = 0; i < GameController.quickGameFrames - 1; i++) {
				game.addScore(10);
				game.advance();
			}
			return true;

		} else {
			return super.handleSystemKey(key);
		}
	}
	
	public void submitScore() {
		VersusScreen versusScreen = new VersusScreen((byte) 0, character, null);
		int score = game.getScore();
		
		versusScreen.setPlayerInfo(Integer.toString(score), GameUtils
				.formatTime(character.playTimeMillis), Integer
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
		if (messageBox.isFinished() == true)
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
