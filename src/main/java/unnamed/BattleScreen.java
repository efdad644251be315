package unnamed;

public final class BattleScreen extends BaseGameScreen {
    public GameState playerGauge;
    public GameState enemyGauge;
    public Character player = null;
    public Rating rating = new Rating();
    public int roll;
    public int timer = 0;
    public static int[] results = new int[3];

    private int fightResult = 0;

    public BattleScreen() {
        this.game = new GameState(CharacterUtils.count, 2, (byte) 0);
        this.playerGauge = this.game;
        this.enemyGauge = new GameState(CharacterUtils.count, 2, (byte) 0);
        this.board = new ScrollPicker((byte) 3);
        String[] arg = { Strings.getString(37) };
        this.messageBox.setSize(208, 177);
        this.messageBox.setText(Strings.getFormatted(34, arg));
    }

    public final void setPlayer(Character player, int level) {
        this.player = player;
        this.rating.level = level;
        String text = Strings.getFormatted(123, new String[] { this.player.getName(), CharacterUtils.getName(129) });
        this.dialog.setText(text);
        this.dialog.setStyle(this.player.colorId);
    }

    public final void onEnter() {
        Audio.reset();
        this.resetInput();
        this.board.cursorSource = this.playerGauge;
        this.board.secondarySource = this.enemyGauge;
        this.board.topText = this.record.getName();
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
                this.updateColors(dt);
                break;
            }
            case 14: {
                this.menu.update(dt);
                if(this.menu.isDone()) {
                    this.changeState(15);
                }
                break;
            }
            case 15: {
                this.board.update(dt);
                this.bottomBar.update(dt);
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

    public final void accumulate(int dt) {
        if(this.timer >= 400) {
            this.timer = 0;
            this.startTransition(450);
            this.changeState(12);
        }
        else {
            this.timer += dt;
        }
        this.updateBackground(dt);
    }

    public final void updateDial(int dt) {
        switch(this.state) {
            case 5: {
                super.updateDial(dt);
                break;
            }
            case 12: {
                this.updateBackground(dt);
                ProgressScreen.update(dt);
                if(!ProgressScreen.isDone()) {
                    this.updateGame(dt);
                }
                else {
                    this.changeState(13);
                }
            }
        }
    }

    public final void onProgressFull() {
        int count = this.duration - Audio.remaining();
        this.roll = this.game.addScore(count);
        this.setProgress(Audio.remaining(), count);
        if(this.state == 13) {
            this.changeState(14);
        }
        else {
            this.changeState(7);
        }
    }

    public final void paint(Graphics2 g) {
        switch(this.state) {
            case 11: {
                this.paintBase(g);
                g.drawString(Strings.getString(27), 104, 104, 3);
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
                this.paintScore(g);
                break;
            }
            case 15: {
                this.paintScene(g);
                this.paintFrame(g);
                break;
            }
            case 16: {
                this.paintHud(g);
                this.dialog.draw(g);
                break;
            }
            case 17: {
                this.paintHud(g);
                this.dialog.draw(g);
                break;
            }
        }
        super.paint(g);
    }

    public final void paintScene(Graphics2 g) {
        this.paintBackground(g);
        g.translate(this.offset, 0);
        this.menu.paint(g);
        g.translate(-this.offset, 0);
        this.bottomBar.draw(g);
        this.board.draw(g);
        int y = 208 - this.board.height;
        this.paintPanels(g, 208);
        GameUtils.drawText(g, Strings.getString(10), 1, 198, 104, y -= this.lineCount * 3, 17);
    }

    public final void collectUnlocks() {
        if(this.state == 11) {
            this.rating.compute(this.roll, BattleScreen.results);
            this.displayScore = BattleScreen.results[0];
            this.displayRank = BattleScreen.results[1];
            this.displayBonus = BattleScreen.results[2];
        }
        else {
            super.collectUnlocks();
        }
    }

    public final void changeState(int state) {
        switch(state) {
            case 0: {
                this.player.release();
            }
            case 1: {
                this.dialog.hide(450);
                this.game = this.playerGauge;
                break;
            }
            case 10: {
                if(this.fightResult != 0) {
                    String[] args = new String[2];
                    switch(this.fightResult) {
                        case 1: {
                            args[0] = this.player.getName();
                            args[1] = args[0];
                            this.dialog.setText(Strings.getFormatted(125, args));
                            break;
                        }
                        case 2: {
                            args[0] = OptionsScreen.optionLabel(GameManager.getMode());
                            // line breaks become spaces, then runs of spaces are collapsed
                            String mode = args[0].replace('\r', ' ').replace('\n', ' ');
                            for(int index = mode.indexOf("  "); index != -1; index = mode.indexOf("  ")) {
                                mode = new StringBuffer().append(mode.substring(0, index)).append(" ").append(mode.substring(index + 2)).toString();
                            }
                            args[0] = mode;
                            args[1] = args[0];
                            this.dialog.setText(Strings.getFormatted(126, args));
                            break;
                        }
                        case 3: {
                            this.dialog.setText(Strings.getString(127));
                        }
                    }
                    this.dialog.setStyle(7);
                    this.dialog.setPosition(104, 109 + (this.dialog.getHeight() >> 2));
                }
                else {
                    this.submitScore();
                }
                break;
            }
            case 11: {
                this.bottomBar.setText(this.player.colorId);
                this.game = this.enemyGauge;
                ScrollPicker.setAxis(this.game.cursor);
                ScrollPicker.setCellCount(this.game.getCount());
                this.timer = 0;
                this.setLevel(this.player.getName());
                this.setTransition(0);
                this.player.reset();
                break;
            }
            case 12: {
                this.player.show();
                this.resetLayout();
                this.menu.setLevel(this.resetLevel);
                ProgressScreen.enter(0);
                break;
            }
            case 14: {
                this.menu.reset();
                if(this.board != null) {
                    this.board.hide(450);
                }
                if(this.bottomBar != null) {
                    this.bottomBar.setText(this.player.colorId);
                    this.bottomBar.hide(450);
                }
                break;
            }
            case 15: {
                if(this.board != null) {
                    this.board.show(450);
                }
                if(this.bottomBar != null) {
                    this.bottomBar.show(450);
                }
                break;
            }
            case 16: {
                this.dialog.setPosition(104, 104 + (this.dialog.getHeight() >> 2));
                this.dialog.show(450);
                break;
            }
        }
        super.changeState(state);
    }

    public final boolean handleKeyEvent(int key) {
        if(this.messageBox != null && this.messageBox.isFinished() && key != 128 && key != 4 && key != 8) {
            return false;
        }
        boolean handled = false;
        if(key != 512) {
            if(key == 64 && (this.state == 14 || this.state == 15)) {
                this.menu.setLevel(2);
                this.changeState(14);
                handled = true;
            }
        }
        else if(this.state == 16) {
            this.changeState(0);
        }
        else if(this.state == 8) {
            this.bottomBar.hide(450);
            this.board.hide(450);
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
            this.resetInput();
            handled = true;
        }
        else if(this.state == 15) {
            this.bottomBar.hide(450);
            this.board.hide(450);
            if(this.enemyGauge.isFull()) {
                Audio.reset();
                this.resetInput();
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
            this.resetInput();
            handled = true;
        }
        else if(this.state == 14) {
            this.menu.advance();
            this.changeState(15);
            handled = true;
        }
        else if(this.state == 17) {
            this.changeState(10);
            handled = true;
        }
        if(!handled) {
            handled |= super.handleKeyEvent(key);
        }
        return handled;
    }

    public final void onStop() {
        int playerScore = this.playerGauge.getScore();
        int enemyScore = this.enemyGauge.getScore();
        String text = null;
        if(playerScore > enemyScore) {
            text = CharacterUtils.getName(158);
        }
        else {
            text = CharacterUtils.getName(187);
        }
        this.startAction(playerScore);
        this.dialog.setText(text);
        this.dialog.setStyle(this.player.colorId);
        this.dialog.setPosition(104, 104 + (this.dialog.getHeight() >> 2));
        this.changeState(17);
    }

    public final void startAction(int difficulty) {
        int opponentDifficulty = this.enemyGauge.getScore();
        if(difficulty > opponentDifficulty) {
            int difficultyLevel = GameManager.getMode();
            this.fightResult = this.record.unlockReward(difficultyLevel, this.player);
            if(this.fightResult != 0) {
                Character.saveUnlocks();
            }
            this.record.rank += difficulty;
            ++this.record.strength;
            this.record.agility = (short) Math.max(this.record.agility, difficulty);
            this.record.stamina = (short) Math.max(this.record.stamina, this.record.rank);
            if(difficulty > opponentDifficulty) {
                this.record.advanceTournament();
            }
            this.record.save();
        }
    }

    public final void submitScore() {
        int playerScore = this.playerGauge.getScore();
        int opponentScore = this.enemyGauge.getScore();
        int levelDiff = 0;
        if((levelDiff = this.record.level) > this.player.level) {
            this.player.level = levelDiff;
        }
        VersusScreen compareScreen = null;
        if(playerScore > opponentScore) {
            (compareScreen = new VersusScreen((byte) 3, this.record, this.player)).playerIsLeft = true;
        }
        else {
            (compareScreen = new VersusScreen((byte) 3, this.player, this.record)).playerIsLeft = false;
        }
        String result = Strings.getString(28);
        if(playerScore > opponentScore) {
            compareScreen.setPlayerInfo(Integer.toString(opponentScore), Integer.toString(playerScore), result);
        }
        else {
            compareScreen.setPlayerInfo(Integer.toString(playerScore), Integer.toString(opponentScore), result);
        }
        compareScreen.opponent = this.record;
        GameManager.showScreen(compareScreen);
    }

    public final boolean handleSystemKey(int status) {
        // debug shortcuts, only while a cheat sequence is active
        if(GameUtils.isCheatActive()) {
            GameUtils.clearCheat();
            switch(status) {
                case 4096: {
                    this.playerGauge.reset();
                    this.enemyGauge.reset();
                    int i = 0;
                    while(i < CharacterUtils.count - 1) {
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
                    this.record.stamina = 5100;
                    this.record.rank = 5100;
                    this.record.tournamentProgress = 18;
                    this.onStop();
                    return true;
                }
                default: {
                    GameUtils.resetCheat();
                }
            }
        }
        return super.handleSystemKey(status);
    }
}
