/*
 * Runs a challenge in which the player has to pick targets in the order given by one row of
 * patterns. The row comes from the character when state 0 begins, and frame counts the correct
 * picks so far and indexes the next expected target. Each round the remaining targets go to Audio
 * as a bit mask, the pick is judged by isCorrectPick and scored in onProgressFull, and a confirm
 * in state 8 advances frame on a correct pick and starts the next round until the game ends.
 * submitScore shows the total split into base score and accumulated bonus.
 */
package unnamed;

public final class PuzzleScreen extends GameScreen {
    /**
     * Five orders, each a permutation of targets 1 to 10. Entries are 1-based, so the code
     * subtracts 1 before comparing them with the selection from Audio.
     */
    public static final int[][] patterns = new int[][]{{1, 2, 3, 4, 5, 6, 7, 8, 9, 10}, {1, 3, 6, 2, 4, 5, 10, 9, 8, 7}, {1, 3, 2, 5, 4, 7, 8, 6, 9, 10}, {2, 4, 1, 3, 6, 5, 9, 8, 7, 10}, {3, 6, 5, 1, 4, 2, 7, 9, 8, 10}};
    private int level = 0;
    private int frame = 0;
    private int timeBonus = 0;
    private Player2 player = null;

    public PuzzleScreen() {
        this.setLayout(0);
        this.game = new GameState(GameController.pinChallengeFrames, 1, (byte)1);
        this.board = new ScrollPicker((byte)1);
        super.player.kind = 1;
        this.player = new Player2((byte)2);
        String[] args = new String[]{StringTable.getString(37)};
        int index = 0;
        this.messageBox.setMaxSize(208, 177);
        this.messageBox.setText(StringTable.getFormatted(33, args));
    }

    public final void onEnter() {
        this.board.cursorSource = this.game;
        this.board.topText = this.character.getName();
        super.onEnter();
    }

    public final void resetScreen() {
        super.resetScreen();
        this.player.layoutChildren();
    }

    public final void onKeyPressed(int key) {
        super.onKeyPressed(key);
        this.player.load(100);
    }

    public final void changeState(int newState) {
        super.changeState(newState);
        switch(newState) {
            // State 0 has no break, so after its reset it also runs the state 1 round setup.
            case 0:
                this.frame = 0;
                this.character.resetPlayTime();
                this.level = this.character.swing;
                this.hideMessage();
                this.collectUnlocks();
            case 1:
                int throwCount = this.game.currentFrame;
                int round = this.game.getRound();
                // The base player sprite shows the frame of the expected target.
                super.player.setFrameIndex(patterns[this.level][this.frame] - 1);
                super.player.setTarget(round);
                super.player.setLevel(throwCount);
                this.player.flags = this.unlockedMask;
                this.resetInputs(450);
                break;
            case 7:
                // After a wrong pick, the second player sprite slides to its exit point in state 7
                // and back in state 8; a correct pick leaves it where it is.
                if (!this.isCorrectPick()) {
                    this.player.startMoveAlt(450);
                }
                break;
            case 8:
                if (!this.isCorrectPick()) {
                    this.player.startMove(450);
                }
        }

    }

    public final void updateReview(int elapsed) {
        super.updateReview(elapsed);
        if (!this.isCorrectPick()) {
            this.player.update(elapsed);
        }

    }

    public final void onProgressFull() {
        int points = 0;
        int bonus;
        if (this.isCorrectPick()) {
            // The bonus is unlockedCount minus Audio.remaining(), currentFrame and 1, clamped at
            // 0. Once timeBonus is exactly 45, each later correct pick gets 45. Example: frame 2
            // with a bonus of 3 gives 11 + 2 + 3 = 16 points, and timeBonus grows by 3.
            if ((bonus = this.unlockedCount - Audio.remaining() - this.game.currentFrame - 1) < 0) {
                bonus = 0;
            }

            if (this.timeBonus == 45) {
                bonus = 45;
            }

            points = 11 + this.frame + bonus;
            this.timeBonus += bonus;
        }

        this.game.addScore(points);
        this.changeState(7);
        if (this.isCorrectPick()) {
            this.setIndicator(0, 10);
        } else {
            this.setIndicator(10, 0);
            this.player.setFrameIndex(patterns[this.level][this.frame] - 1);
            this.player.setAimIndex(Audio.getSelectedIndex());
        }

    }

    public final boolean isCorrectPick() {
        return Audio.getSelectedIndex() == patterns[this.level][this.frame] - 1;
    }

    public final boolean handleKeyEvent(int key) {
        // Once the message box is finished, only keys 128, 4 and 8 reach the base handler; any
        // other key is reported unhandled.
        if (this.messageBox != null && this.messageBox.isFinished()) {
            if (key != 128 && key != 4 && key != 8) {
                return false;
            }
        }

        boolean handled = super.handleKeyEvent(key);
        // A confirm in state 8 closes the round, but only while stateChanged is false.
        if (key == 512 && this.state == 8 && !this.stateChanged) {
            if (this.isCorrectPick()) {
                ++this.frame;
            }

            Audio.clearSelection();
            this.playerSprite.startMoveAlt(450);
            this.board.startMoveAlt(450);
            // When the game is full, advance either ends the match through onStop or starts a new
            // set, with Audio reset and the mask rebuilt.
            if (this.game.isFull()) {
                if (this.game.advance()) {
                    this.onStop();
                    return true;
                }

                Audio.reset();
                this.hideMessage();
            }

            this.collectUnlocks();
            this.changeState(1);
            handled = true;
        }

        return handled;
    }

    public final boolean handleSystemKey(int key) {
        // With the cheat active, key 8192 sets frame to 10 and timeBonus to 90.
        if (GameUtils.isCheatActive() && key == 8192) {
            this.frame = 10;
            this.timeBonus = 90;
        }

        return super.handleSystemKey(key);
    }

    public final void onStop() {
        (new StringBuffer()).append("in analyzeMatchResult currentFrame = ").append(this.frame).toString();
        // Nine or more correct picks cycle the character's precision before the score is passed
        // on.
        if (this.frame >= 9) {
            this.character.cyclePrecision();
        }

        this.startAction(this.game.getScore());
    }

    public final void submitScore() {
        VersusScreen versus = new VersusScreen((byte)1, this.character, null);
        int total = this.game.getScore();
        // The base score shown is the total minus timeBonus, followed by the bonus and the total;
        // the subtitle reads frame out of 10, for example "7/10".
        versus.setPlayerInfo(Integer.toString(total - this.timeBonus), Integer.toString(this.timeBonus), Integer.toString(total));
        versus.setSubtitle((new StringBuffer()).append(Integer.toString(this.frame)).append("/10").toString());
        Device.pushScreen(versus);
    }

    private void hideMessage() {
        int mask = 0;

        // one bit for every target still left in the current pattern
        for(int i = this.frame; i < 10; ++i) {
            mask |= 1 << patterns[this.level][i] - 1;
        }

        Audio.setActiveMask(mask);
    }

    public final void paintScene(Graphics2 g) {
        super.paintScene(g);
        if (this.isCorrectPick()) {
            // A correct pick shows string 20 centred at x 104, halfway between y 0 and the board's
            // mapped top edge.
            int textY = this.board.mapY(this.board.top) >> 1;
            g.drawString(StringTable.getString(20), 104, textY, 3);
        } else {
            this.player.paint(g);
        }
    }
}
