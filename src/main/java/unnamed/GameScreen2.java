/*
 * Sets up a three-ball game screen on top of BaseGameScreen. The constructor chooses its images,
 * difficulty and layout, builds a GameState and a mode-2 ScrollPicker, and fills the message box.
 * paint adds a centred message in one end-of-frame case. onStop passes five times the score on,
 * and submitScore gives the score and play time to a VersusScreen.
 */
package unnamed;

public final class GameScreen2 extends BaseGameScreen {
    private static int levelCount = 3;

    public GameScreen2() {
        this.frameImageBase = 109;
        this.stageImage = 138;
        this.markerImage = 137;
        this.setDifficulty(23);
        this.setLayout(0);
        this.game = new GameState(GameController.threeBallFrames, levelCount, (byte)2);
        this.board = new ScrollPicker((byte)2);
        Audio.init(true);
        Renderer.init(this.stageImage, 135, 1);
        String[] args;
        (args = new String[1])[0] = StringTable.getString(37);
        this.messageBox.setMaxSize(208, 177);
        this.messageBox.setText(StringTable.getFormatted(32, args));
    }

    public final void paint(Graphics2 graphics) {
        super.paint(graphics);
        // The extra message is drawn only when the current frame reports 10 pins, a third roll is
        // recorded, and neither the final-strike nor the final-spare case holds.
        if (this.game.getFramePins(this.game.currentFrame) == 10 && this.game.getRoll(this.game.currentFrame, 2) > 0 && !this.game.isFinalStrike() && !this.game.isFinalSpare()) {
            graphics.drawString(StringTable.getString(14), 104, 104, 3);
        }

    }

    public final void onStop() {
        this.startAction(this.game.getScore() * 5);
    }

    public final void submitScore() {
        VersusScreen screen = new VersusScreen((byte)2, this.character, null);
        int score = this.game.getScore();
        screen.setPlayerInfo(Integer.toString(score), GameUtils.formatTime(this.character.playTimeMillis), Integer.toString(score));
        Device.showTransition(screen);
    }
}
