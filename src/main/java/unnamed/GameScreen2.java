package unnamed;

public final class GameScreen2 extends BaseGameScreen {
    private static int levelCount = 3;

    public GameScreen2() {
        this.headerImage = 109;
        this.backgroundImage = 138;
        this.footerImage = 137;
        this.setStyle(23);
        this.setPhase(0);
        this.game = new GameState(GameController.delayD, levelCount, (byte)2);
        this.board = new ScrollPicker((byte)2);
        Audio.setActive(true);
        Renderer.preload(this.backgroundImage, 135, 1);
        String[] args;
        (args = new String[1])[0] = StringTable.getString(37);
        this.caption.moveTo(208, 177);
        this.caption.setText(StringTable.getString(32, args));
    }

    public final void paint(Graphics2 graphics) {
        super.paint(graphics);
        if (this.game.getFramePins(this.game.currentFrame) == 10 && this.game.getRoll(this.game.currentFrame, 2) > 0 && !this.game.isFinalStrike() && !this.game.isFinalSpare()) {
            graphics.drawString(StringTable.getString(14), 104, 104, 3);
        }

    }

    public final void onStop() {
        this.addBonus(this.game.getTotalScore() * 5);
    }

    public final void submitScore() {
        VersusScreen screen = new VersusScreen((byte)2, this.session, null);
        int score = this.game.getTotalScore();
        screen.setPlayerInfo(Integer.toString(score), GameUtils.formatTime(this.session.elapsedTime), Integer.toString(score));
        Device.showTransition(screen);
    }
}
