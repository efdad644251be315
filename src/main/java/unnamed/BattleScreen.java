/*
 * Runs a two-sided match in which the player's turns and the opponent's turns score into separate
 * GameState gauges, and the inherited game field points at whichever side is active. processKey
 * and paint dispatch on a state number: 11 waits before the opponent's shot, 12 records a shot
 * while ProgressScreen fills, 13 runs updateFlight, 14 plays the replay through Renderer, 15 shows
 * the scoreboard, and 16 and 17 show the dialog. Confirm presses in handleKeyEvent hand play
 * between the two sides. When enemyGauge.advance() returns true, onStop compares the scores,
 * applies rewards and enters 17, and the next confirm leads through state 10 to either a reward
 * message or the VersusScreen.
 */
package unnamed;

public final class BattleScreen extends BaseGameScreen {
    /**
     * Score state for the player's turns; state 1 makes it the active game again.
     */
    public GameState playerGauge;
    /**
     * Score state for the opponent's turns; state 11 makes it the active game.
     */
    public GameState enemyGauge;
    /**
     * The human side's record. It must be set through setPlayer before onEnter, which reads its
     * name and index.
     */
    public PlayerRecord player = null;
    /**
     * Turns roll into the opponent's curve, speed and aim in readSettings; setPlayer sets its
     * level.
     */
    public Rating rating = new Rating();
    /**
     * Score returned by game.addScore in onProgressFull, later passed to rating.compute.
     */
    public int roll;
    /**
     * Running total of dt in state 11, reset to 0 on entering 11 and again when it reaches 400.
     */
    public int timer = 0;
    /**
     * Static, so every instance shares it; rating.compute fills the three slots, which are copied
     * at once into curve, speed and aim.
     */
    public static int[] results = new int[3];

    /**
     * Reward code from unlockReward. 0 means no reward; 1, 2 and 3 select the message shown in
     * state 10.
     */
    private int fightResult = 0;

    /**
     * Both gauges get the same frame count, and game starts as the same object as playerGauge.
     */
    public BattleScreen() {
        this.game = new GameState(GameController.matchFrames, 2, (byte) 0);
        this.playerGauge = this.game;
        this.enemyGauge = new GameState(GameController.matchFrames, 2, (byte) 0);
        this.board = new ScrollPicker((byte) 3);
        String[] arg = { StringTable.getString(37) };
        this.messageBox.setMaxSize(208, 177);
        this.messageBox.setText(StringTable.getFormatted(34, arg));
    }

    /**
     * The greeting is string 123 formatted with the player's name and stage name 129, with the
     * dialog cursor at the player's index.
     */
    public final void setPlayer(PlayerRecord player, int level) {
        this.player = player;
        this.rating.level = level;
        String text = StringTable.getFormatted(123, new String[] { this.player.getName(), GameController.getStageName(129) });
        this.dialog.setText(text);
        this.dialog.setCursorPosition(this.player.index);
    }

    /**
     * Attaches the scoreboard to both gauges and resets them, then enters 16 so the intro dialog
     * shows first; a confirm in 16 goes to state 0, which falls into 1.
     */
    public final void onEnter() {
        Audio.reset();
        this.collectUnlocks();
        this.board.cursorSource = this.playerGauge;
        this.board.secondarySource = this.enemyGauge;
        this.board.topText = this.character.getName();
        this.board.bottomText = this.player.getName();
        this.playerGauge.reset();
        this.enemyGauge.reset();
        SoundManager.play(1, true);
        this.changeState(16);
    }

    public final void release() {
        super.release();
        this.enemyGauge = null;
        this.player = null;
        this.rating = null;
    }

    /**
     * While messageBox reports finished, this returns -1 without running any state update.
     * Otherwise it returns the state only when stateChanged is set.
     */
    public final int processKey(int dt) {
        super.processKey(dt);
        if(this.messageBox.isFinished()) {
            return -1;
        }
        switch(this.state) {
            case 11: {
                this.accumulate(dt);
                break;
            }
            case 12: {
                this.updateDial(dt);
                break;
            }
            case 13: {
                this.updateFlight(dt);
                break;
            }
            case 14: {
                Renderer.update(dt);
                if(Renderer.isFinished()) {
                    this.changeState(15);
                }
                break;
            }
            case 15: {
                this.board.update(dt);
                this.playerSprite.update(dt);
                break;
            }
            case 16: {
                this.dialog.update(dt);
                break;
            }
            case 17: {
                this.dialog.update(dt);
            }
        }
        if(this.stateChanged) {
            return this.state;
        }
        return -1;
    }

    /**
     * Example with dt = 50: timer reaches 400 after eight calls, and the ninth call resets it,
     * hides the controls and enters 12. updateControls runs on every call, including the switching
     * one.
     */
    public final void accumulate(int dt) {
        if(this.timer >= 400) {
            this.timer = 0;
            this.hideControls(450);
            this.changeState(12);
        }
        else {
            this.timer += dt;
        }
        this.updateControls(dt);
    }

    /**
     * State 5 is left to the base class. In state 12, recordFrames runs each tick until
     * ProgressScreen reports done, and then the state moves to 13.
     */
    public final void updateDial(int dt) {
        switch(this.state) {
            case 5: {
                super.updateDial(dt);
                break;
            }
            case 12: {
                this.updateControls(dt);
                ProgressScreen.update(dt);
                if(!ProgressScreen.isDone()) {
                    this.recordFrames(dt);
                }
                else {
                    this.changeState(13);
                }
            }
        }
    }

    /**
     * count is unlockedCount minus what Audio still has remaining, so with 10 unlocked and 3
     * remaining the game gains 7. From 13 the flow goes to the replay in 14; from any other state
     * it goes to base state 7.
     */
    public final void onProgressFull() {
        int count = this.unlockedCount - Audio.remaining();
        this.roll = this.game.addScore(count);
        this.setIndicator(Audio.remaining(), count);
        if(this.state == 13) {
            this.changeState(14);
        }
        else {
            this.changeState(7);
        }
    }

    /**
     * super.paint runs after the state drawing, so the base overlays are drawn on top.
     */
    public final void paint(Graphics2 g) {
        switch(this.state) {
            case 11: {
                this.paintBase(g);
                g.drawString(StringTable.getString(27), 104, 104, 3);
                break;
            }
            case 12: {
                this.paintDialog(g);
                break;
            }
            case 13: {
                this.paintProgress(g);
                break;
            }
            case 14: {
                this.paintPanels(g);
                break;
            }
            case 15: {
                this.paintScene(g);
                this.drawHints(g);
                break;
            }
            case 16: {
                this.paintScore(g);
                this.dialog.paint(g);
                break;
            }
            case 17: {
                this.paintScore(g);
                this.dialog.paint(g);
                break;
            }
        }
        super.paint(g);
    }

    public final void paintScene(Graphics2 g) {
        this.paintBackground(g);
        // Only the Renderer replay is shifted by offsetX; the translation is undone before the
        // sprite and board are drawn.
        g.translate(this.offsetX, 0);
        Renderer.paint(g);
        g.translate(-this.offsetX, 0);
        this.playerSprite.paint(g);
        this.board.paint(g);
        int y = 208 - this.board.height;
        this.paintHeader(g, 208);
        // y starts at 208 minus the board height and is lowered by three banner heights inside the
        // call: a board height of 40 with bannerHeight 10 gives 168 - 30 = 138.
        GameUtils.drawText(g, StringTable.getString(10), 1, 198, 104, y -= this.bannerHeight * 3, 17);
    }

    public final void readSettings() {
        // In state 11 the settings come from rating rather than from the base class.
        if(this.state == 11) {
            this.rating.compute(this.roll, BattleScreen.results);
            this.curve = BattleScreen.results[0];
            this.speed = BattleScreen.results[1];
            this.aim = BattleScreen.results[2];
        }
        else {
            super.readSettings();
        }
    }

    /**
     * The local setup for each state runs before super.changeState records the new state.
     */
    public final void changeState(int state) {
        switch(state) {
            // No break here: the play time is reset and then case 1's dialog move and gauge switch
            // also run.
            case 0: {
                this.player.resetPlayTime();
            }
            case 1: {
                this.dialog.startMoveAlt(450);
                this.game = this.playerGauge;
                break;
            }
            case 10: {
                // A zero result skips any message and goes straight to submitScore.
                if(this.fightResult != 0) {
                    String[] args = new String[2];
                    switch(this.fightResult) {
                        case 1: {
                            args[0] = this.player.getName();
                            args[1] = args[0];
                            this.dialog.setText(StringTable.getFormatted(125, args));
                            break;
                        }
                        case 2: {
                            args[0] = OptionsScreen.optionLabel(Device.getMode());
                            // line breaks become spaces, then runs of spaces are collapsed
                            String mode = args[0].replace('\r', ' ').replace('\n', ' ');
                            // Each pass replaces the first double space with one space until none
                            // remain, so "A\r\nB" becomes "A  B" and then "A B".
                            for(int index = mode.indexOf("  "); index != -1; index = mode.indexOf("  ")) {
                                mode = new StringBuffer().append(mode.substring(0, index)).append(" ").append(mode.substring(index + 2)).toString();
                            }
                            args[0] = mode;
                            args[1] = args[0];
                            this.dialog.setText(StringTable.getFormatted(126, args));
                            break;
                        }
                        case 3: {
                            this.dialog.setText(StringTable.getString(127));
                        }
                    }
                    // Shared by all three messages: the cursor goes to 7 and the dialog is placed
                    // below its intro position.
                    this.dialog.setCursorPosition(7);
                    this.dialog.moveTo(104, 109 + (this.dialog.height >> 2));
                }
                else {
                    this.submitScore();
                }
                break;
            }
            case 11: {
                this.playerSprite.setLevel(this.player.index);
                // game must point at enemyGauge before its frame and round are read. super.player
                // is the base class's field, which this class's PlayerRecord player hides.
                this.game = this.enemyGauge;
                super.player.setLevel(this.game.currentFrame);
                super.player.setTarget(this.game.getRound());
                // Restarting timer at zero gives accumulate its full 400 to count.
                this.timer = 0;
                this.showMessage(this.player.getName());
                this.resetInputs(0);
                // The player's timer runs from here until stopTimer on entering 12.
                this.player.startTimer();
                break;
            }
            case 12: {
                this.player.stopTimer();
                this.startShot();
                Renderer.setBuffer(this.buffer);
                ProgressScreen.enter(0);
                break;
            }
            case 14: {
                // Rewinding lets the replay start from its beginning; board and playerSprite are
                // checked for null before they are moved.
                Renderer.rewind();
                if(this.board != null) {
                    this.board.startMoveAlt(450);
                }
                if(this.playerSprite != null) {
                    this.playerSprite.setLevel(this.player.index);
                    this.playerSprite.startMoveAlt(450);
                }
                break;
            }
            case 15: {
                if(this.board != null) {
                    this.board.startMove(450);
                }
                if(this.playerSprite != null) {
                    this.playerSprite.startMove(450);
                }
                break;
            }
            case 16: {
                // The dialog is placed at its intro position before sliding in.
                this.dialog.moveTo(104, 104 + (this.dialog.height >> 2));
                this.dialog.startMove(450);
                break;
            }
        }
        super.changeState(state);
    }

    /**
     * Once messageBox has finished, every key except 128, 4 and 8 is refused. Key 512 drives the
     * turn flow, and key 64 restarts the replay.
     */
    public final boolean handleKeyEvent(int key) {
        if(this.messageBox != null && this.messageBox.isFinished() && key != 128 && key != 4 && key != 8) {
            return false;
        }
        boolean handled = false;
        if(key != 512) {
            // Key 64 in state 14 or 15 restarts the replay with startReplay(2) and re-enters 14.
            if(key == 64 && (this.state == 14 || this.state == 15)) {
                Renderer.startReplay(2);
                this.changeState(14);
                handled = true;
            }
        }
        else if(this.state == 16) {
            this.changeState(0);
        }
        else if(this.state == 8) {
            this.playerSprite.startMoveAlt(450);
            this.board.startMoveAlt(450);
            if(this.playerGauge.isFull()) {
                this.playerGauge.advance();
                Audio.reset();
                this.changeState(11);
            }
            else {
                if(this.playerGauge.finished && Audio.remaining() <= 0) {
                    Audio.reset();
                }
                else {
                    Audio.advance();
                }
                this.changeState(1);
            }
            this.collectUnlocks();
            handled = true;
        }
        else if(this.state == 15) {
            this.playerSprite.startMoveAlt(450);
            this.board.startMoveAlt(450);
            if(this.enemyGauge.isFull()) {
                Audio.reset();
                this.collectUnlocks();
                boolean end;
                if((end = this.enemyGauge.advance())) {
                    this.onStop();
                    return true;
                }
                this.changeState(1);
            }
            else {
                if(this.game.finished && Audio.remaining() <= 0) {
                    Audio.reset();
                }
                else {
                    Audio.advance();
                }
                this.changeState(11);
            }
            this.collectUnlocks();
            handled = true;
        }
        else if(this.state == 14) {
            // Confirm during the replay skips straight to the scoreboard.
            Renderer.skip();
            this.changeState(15);
            handled = true;
        }
        else if(this.state == 17) {
            // Confirm on the result dialog moves to state 10 for the reward message or the score
            // comparison.
            this.changeState(10);
            handled = true;
        }
        if(!handled) {
            // The base class sees the key only when no branch here took it.
            handled |= super.handleKeyEvent(key);
        }
        return handled;
    }

    /**
     * A win needs a strictly higher score, so a 100-100 tie shows stage name 187 and startAction
     * grants nothing.
     */
    public final void onStop() {
        int playerScore = this.playerGauge.getScore();
        int enemyScore = this.enemyGauge.getScore();
        String text = null;
        if(playerScore > enemyScore) {
            text = GameController.getStageName(158);
        }
        else {
            text = GameController.getStageName(187);
        }
        this.startAction(playerScore);
        this.dialog.setText(text);
        this.dialog.setCursorPosition(this.player.index);
        this.dialog.moveTo(104, 104 + (this.dialog.height >> 2));
        this.changeState(17);
    }

    /**
     * Runs only on a win. rank adds the score, jump counts wins, sprint keeps the best single
     * score and vault keeps the larger of itself and rank. Example: rank 300 and a score of 120
     * give rank 420 and sprint max(sprint, 120).
     */
    public final void startAction(int difficulty) {
        int opponentDifficulty = this.enemyGauge.getScore();
        if(difficulty > opponentDifficulty) {
            int difficultyLevel = Device.getMode();
            this.fightResult = this.character.unlockReward(difficultyLevel, this.player);
            if(this.fightResult != 0) {
                // Unlocks are saved only when a reward was granted, while the character is saved
                // on every win.
                PlayerRecord.saveUnlocks();
            }
            this.character.rank += difficulty;
            ++this.character.jump;
            this.character.sprint = (short) Math.max(this.character.sprint, difficulty);
            this.character.vault = (short) Math.max(this.character.vault, this.character.rank);
            if(difficulty > opponentDifficulty) {
                this.character.advanceTournament();
            }
            this.character.save();
        }
    }

    /**
     * Opens the score comparison in VersusScreen mode 3.
     */
    public final void submitScore() {
        int playerScore = this.playerGauge.getScore();
        int opponentScore = this.enemyGauge.getScore();
        int levelDiff = 0;
        // levelDiff holds the character's play time, and the player keeps whichever of the two is
        // larger.
        if((levelDiff = this.character.playTimeMillis) > this.player.playTimeMillis) {
            this.player.playTimeMillis = levelDiff;
        }
        VersusScreen compareScreen = null;
        // The higher scorer goes into the third constructor argument. With a player score of 120
        // against 90 this builds VersusScreen(3, character, player) and calls setPlayerInfo("90",
        // "120", ...), lower score first. playerIsLeft is assigned only after the constructor has
        // run.
        if(playerScore > opponentScore) {
            (compareScreen = new VersusScreen((byte) 3, this.character, this.player)).playerIsLeft = true;
        }
        else {
            (compareScreen = new VersusScreen((byte) 3, this.player, this.character)).playerIsLeft = false;
        }
        String result = StringTable.getString(28);
        if(playerScore > opponentScore) {
            compareScreen.setPlayerInfo(Integer.toString(opponentScore), Integer.toString(playerScore), result);
        }
        else {
            compareScreen.setPlayerInfo(Integer.toString(playerScore), Integer.toString(opponentScore), result);
        }
        compareScreen.opponent = this.character;
        Device.showTransition(compareScreen);
    }

    /**
     * Unmatched keys and all cases without an active cheat fall through to the base handler.
     */
    public final boolean handleSystemKey(int status) {
        // debug shortcuts, only while a cheat sequence is active
        if(GameUtils.isCheatActive()) {
            GameUtils.resetCheatState();
            switch(status) {
                // Fills every frame except the last: the player adds 10 once per frame and the
                // opponent adds 0 twice, and then both advance. With matchFrames of 10, this
                // covers nine frames.
                case 4096: {
                    this.playerGauge.reset();
                    this.enemyGauge.reset();
                    int i = 0;
                    while(i < GameController.matchFrames - 1) {
                        this.playerGauge.addScore(10);
                        this.enemyGauge.addScore(0);
                        this.enemyGauge.addScore(0);
                        this.playerGauge.advance();
                        this.enemyGauge.advance();
                        ++i;
                    }
                    return true;
                }
                case 16384: {
                    // These cases set both outcomes and then end the match at once through onStop.
                    this.playerGauge.outcome = 2;
                    this.enemyGauge.outcome = 1;
                    this.onStop();
                    return true;
                }
                case 8192: {
                    this.playerGauge.outcome = 1;
                    this.enemyGauge.outcome = 2;
                    this.onStop();
                    return true;
                }
                case 512: {
                    this.playerGauge.outcome = 1;
                    this.enemyGauge.outcome = 2;
                    // Besides setting the outcomes, this case also overwrites the character's
                    // stats before ending the match.
                    this.character.vault = 5100;
                    this.character.rank = 5100;
                    this.character.tournamentProgress = 18;
                    this.onStop();
                    return true;
                }
                default: {
                    // An unknown key clears the cheat and goes on to the base handler.
                    GameUtils.resetCheat();
                }
            }
        }
        return super.handleSystemKey(status);
    }
}
