/*
 * Runs one round as a state machine held in state: states 0 and 1 wait for the sliding controls,
 * 2, 3 and 4 pass input to scrollingList, swinger and menuList in turn, 5 turns their readings
 * into a shot and records frames, 6 advances the flight, 7 replays the recording, 8 slides the
 * board back in and 10 shows an award dialog. processKey advances the current state each tick,
 * handleKeyEvent routes key codes and paint draws the matching layers. Images are loaded in
 * numbered steps by onKeyPressed, using ids chosen by setLayout, and freed by unloadResources.
 * While messageBox reports finished it takes the input and state updates pause.
 */
package unnamed;

public abstract class GameScreen {

    public int offsetX;
    public int bannerHeight;
    public int topLeftImage;
    public int topCenterImage;
    public int topRightImage;
    public int lowerLeftImage;
    public int lowerRightImage;
    public int lowerHeight;
    public int topHalfWidth;
    public int topHeight;
    public int lowerWidth;
    /**
     * Frame buffer handed to Renderer; release detaches it and entering state 5 attaches it again.
     */
    public short[] buffer = null;
    public int frameImageBase = 0x69;
    public int stageImage = 0xb1;
    public int markerImage = 0xb0;
    public int frameCount = 0x1b;
    /**
     * Distance units per flight frame: with the default 27 frames it is 749076 / 28 = 26752, while
     * setDifficulty divides by the count itself without the + 1.
     */
    public int frameStep = 749076 / (frameCount + 1);
    /**
     * Current state number; only changeState writes it.
     */
    public int state;
    /**
     * Set by changeState and cleared at the start of each processKey tick, so processKey can
     * report a transition; paint also clears it in state 10.
     */
    public boolean stateChanged = false;
    public Swinger swinger = null;
    public ScrollingList scrollingList = null;
    public HangingPart menuList = null;
    public ScrollPicker board = null;
    public ProgressBar progressBar = null;
    public Player2 player = null;
    public ScrollableTextItem messageBox = null;
    public PlayerSprite playerSprite = null;
    public int speed = 0;
    public int aim = 0;
    public int curve = 0;
    public PlayerRecord character = null;
    /**
     * Bit k set means marker k is unlocked; the default 0x3ff marks all ten, and collectUnlocks
     * rebuilds it together with unlockedCount.
     */
    public short unlockedMask = 0x3ff;
    public byte unlockedCount = 10;
    public GameState game = null;
    public ScrollableTextItem dialog = null;
    /**
     * position is the lateral fixed-point value of the shot and distance how far it has travelled;
     * the flight ends once distance passes 775778.
     */
    public int position;
    public int distance;
    /**
     * Once set, positionAt stops computing the curve and pins the result to 4506 or 56526,
     * depending on which side of the midpoint 30516 position lies.
     */
    public boolean outOfRange = false;
    /**
     * Forces the next paint of states 2 and 4 to redraw everything instead of only the control's
     * clipped area; the paint methods clear it.
     */
    public boolean fullRedraw = false;

    /**
     * Order matters: setPage shows the name, setLayout picks the image ids, then the sprite level
     * is read from character, which must not be null here although setPage accepts null.
     */
    public final void setup(PlayerRecord page, int layout) {
        setPage(page);
        setLayout(layout);
        playerSprite.setLevel(character.index);
    }

    // Selects the image set used for the given layout.
    public final void setLayout(int layout) {
        // Each layout owns five consecutive image ids, for example layout 1 gives 5 to 9 and
        // layout 3 gives 25 to 29; any other value keeps the previous ids. Run it before load
        // steps 10 to 39 and before resetScreen so the right images are loaded and measured.
        switch (layout) {
        case 1: {
            topLeftImage = 5;
            topCenterImage = 6;
            topRightImage = 7;
            lowerLeftImage = 8;
            lowerRightImage = 9;
            break;
        }
        case 2: {
            topLeftImage = 10;
            topCenterImage = 11;
            topRightImage = 12;
            lowerLeftImage = 13;
            lowerRightImage = 14;
            break;
        }
        case 0: {
            topLeftImage = 0;
            topCenterImage = 1;
            topRightImage = 2;
            lowerLeftImage = 3;
            lowerRightImage = 4;
            break;
        }
        case 3: {
            topLeftImage = 25;
            topCenterImage = 26;
            topRightImage = 27;
            lowerLeftImage = 28;
            lowerRightImage = 29;
            break;
        }
        case 4: {
            topLeftImage = 20;
            topCenterImage = 21;
            topRightImage = 22;
            lowerLeftImage = 23;
            lowerRightImage = 24;
            break;
        }
        case 5: {
            topLeftImage = 15;
            topCenterImage = 16;
            topRightImage = 17;
            lowerLeftImage = 18;
            lowerRightImage = 19;
            break;
        }
        case 6: {
            topLeftImage = 30;
            topCenterImage = 31;
            topRightImage = 32;
            lowerLeftImage = 33;
            lowerRightImage = 34;
        }

        }
    }

    /**
     * setSize with the current width and height lets the bar re-measure after the text change, and
     * refreshLayout then recomputes its slide positions from the new size.
     */
    public final void showMessage(String text) {
        progressBar.setText(text);
        progressBar.setSize(progressBar.width, progressBar.height);
        refreshLayout();
    }

    /**
     * A null page only clears character; the name is shown only for a non-null one.
     */
    public final void setPage(PlayerRecord page) {
        character = page;
        if (character != null) {
            showMessage(character.getName());
        }
    }

    /**
     * difficulty must be nonzero, since zero makes the division throw ArithmeticException; for
     * example 12 frames gives 749076 / 12 = 62423 units per frame.
     */
    public final void setDifficulty(int difficulty) {
        frameCount = difficulty;
        frameStep = 749076 / frameCount;
    }
    
    /**
     * Attaches the buffer and builds the controls up front; board is left null here and must be
     * set before resume, state 8 or paintScene, which use it without a check.
     */
    public GameScreen() {
        buffer = new short[2640];
        Renderer.init(stageImage, 0x84, 3);
        Renderer.setBuffer(buffer);
        Audio.init(false);
        scrollingList = new ScrollingList();
        swinger = new Swinger();
        menuList = new HangingPart();
        ProgressScreen.setProgress(-1);
        playerSprite = new PlayerSprite(24, 0);
        progressBar = new ProgressBar(StringTable.getString(28), 1, 220, 40);
        player = new Player2((byte) 0);
        String[] args = {StringTable.getString(37)};
        messageBox = new ScrollableTextItem(StringTable.getFormatted(31, args), 1, 20, 3, -1, true);
        dialog = new ScrollableTextItem(StringTable.getString(128), 1, 17, 3, 7, true);
    }

    /**
     * Rests the bar at x equal to its own width on y 208 and starts it one bar height further
     * down, so it slides up from below the 208-pixel bottom edge.
     */
    public final void refreshLayout() {
        int i = 0, h2;
        progressBar.layoutChildren();
        h2 = progressBar.width;
        progressBar.setRestPosition(h2, 208);
        progressBar.placeAt(h2, 208 + progressBar.height);
    }

    /**
     * The sprite rests at the top right and starts one sprite width past x 208; the board starts
     * one board height below the bottom. The cached image sizes feed the paint methods, so rerun
     * this after setLayout changes images.
     */
    public void resetScreen() {
        refreshLayout();
        player.layoutChildren();
        if (playerSprite != null) {
        	playerSprite.layoutChildren();
            playerSprite.setRestPosition(208, 0);
            playerSprite.placeAt(208 + playerSprite.width, 0);
        }
        if (board != null) {
            board.layoutChildren();
            board.setRestPosition(0, 208);
            board.placeAt(0, 208 + board.height);
        }
        messageBox.layoutChildren();
        messageBox.moveTo(104, 104);
        offsetX = Graphics2.imageWidth(0x2c);
        // topHalfWidth lets paintScore2 place the left and right pieces flush against the center
        // piece drawn at x 104.
        topHalfWidth = Graphics2.imageWidth(topCenterImage) >> 1;
        topHeight = Graphics2.imageHeight(topCenterImage);
        lowerHeight = Graphics2.imageHeight(lowerLeftImage);
        lowerWidth = Graphics2.imageWidth(lowerLeftImage);
        // The same shift 104 - lowerWidth that paintPanels computes, used by paintScene to move
        // the renderer output.
        offsetX = 104 - lowerWidth;
        bannerHeight = Graphics2.fontHeight(1);
        scrollingList.layout();
        swinger.layout();
        menuList.layout();
        dialog.layoutChildren();
    }

    // Loads the resources that belong to the given loading step.
    public void onKeyPressed(int key) {
        // Steps are matched by decade: 90 and above (except exactly 100) load the progress bar, 80
        // to 89 the player, and so on down to 10 to 19 for the last images; values under 10 load
        // nothing. Any failure is printed and swallowed so the loading sequence keeps going.
        try {
            if (key == 100)
                ;
            else if (key >= 90)
                progressBar.load(key);
            else if (key >= 80) {
                player.load(key);
                ProgressScreen.updateHue();
            } else if (key >= 70) {
                if (playerSprite != null)
                    playerSprite.load(key);
                if (board != null)
                    board.load(key);
            } else if (key >= 60) {
                dialog.load(key);
                messageBox.load(key);
                Graphics2.loadImage(frameImageBase);
            } else if (key >= 50) {
                Graphics2.loadImage(stageImage);
                if (scrollingList != null)
                    scrollingList.load();
                if (swinger != null)
                    swinger.load();
            } else if (key >= 40) {
                if (menuList != null)
                    menuList.load();
            } else if (key >= 30) {
                Graphics2.loadImage(lowerLeftImage);
                Graphics2.loadImage(lowerRightImage);
                Graphics2.loadImage(240);
            } else if (key >= 20) {
                Graphics2.loadImage(0x2c);
                Graphics2.loadImage(45);
                Graphics2.loadImage(topLeftImage);
                Graphics2.loadImage(topCenterImage);
            } else if (key >= 10) {
                Graphics2.loadImage(topRightImage);
                Graphics2.loadImage(35);
                Graphics2.loadImage(36);
            }
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
    }

    /**
     * game starts null and must be assigned before this runs; collectUnlocks refreshes
     * player.flags from the audio markers before state 0 is entered.
     */
    public void onEnter() {
        Audio.reset();
        collectUnlocks();
        game.reset();
        changeState(0);
        SoundManager.play(1, true);
    }

    public void release() {
        // Detaches the buffer from Renderer before the images are freed; entering state 5 attaches
        // it again.
        Renderer.setBuffer((short[]) null);
        unloadResources();
    }

    public final void unloadResources() {
    	progressBar.release();
        player.release();
        if (playerSprite != null)
        	playerSprite.release();
        if (board != null)
            board.release();
        Graphics2.unloadImage(frameImageBase);
        Graphics2.unloadImage(stageImage);
        if (scrollingList != null)
            scrollingList.unload();
        if (swinger != null)
            swinger.unload();
        if (menuList != null)
            menuList.unload();
        Graphics2.unloadImage(lowerLeftImage);
        Graphics2.unloadImage(lowerRightImage);
        Graphics2.unloadImage(240);
        Graphics2.unloadImage(0x2c);
        Graphics2.unloadImage(45);
        Graphics2.unloadImage(topLeftImage);
        Graphics2.unloadImage(topCenterImage);
        Graphics2.unloadImage(topRightImage);
        Graphics2.unloadImage(35);
        Graphics2.unloadImage(36);
    }

    /**
     * Forces a full repaint on return; board is used without a null check here, so it must be set.
     */
    public final void resume() {
        System.gc();
        fullRedraw = true;
        board.stopChildren();
        SoundManager.play(1, true);
    }

    /**
     * While messageBox reports finished, the release resets its scroll and the board never sees
     * the key; otherwise the board's answer is returned.
     */
    public final boolean handleKeyRelease(int key) {
        boolean flag = false;
        if (messageBox.isFinished()) {
            messageBox.resetScroll(key);
        } else if (board != null) {
            flag = board.resetOnKey(key);
        }
        return flag;
    }

    /**
     * With k > 0, j below 3 gives mode 1, 3 to 6 gives mode 0 and 7 or more gives mode 2; k of 0
     * or less always gives mode 2. For example j = 5, k = 1 yields mode 0.
     */
    public final void setIndicator(int j, int k) {
        if (k > 0) {
            if (j < 3) {
                playerSprite.mode = 1;
            } else if (j < 7) {
                playerSprite.mode = 0;
            } else {
                playerSprite.mode = 2;
            }
        } else {
            playerSprite.mode = 2;
        }
    }

    /**
     * True only when the progress bar, player and sprite have all reached their targets;
     * handleKeyEvent waits for this before sliding the controls out in states 0 and 1.
     */
    public final boolean isReady() {
        if (!progressBar.isArrived()) {
            return false;
        }
        if (!player.isArrived()) {
            return false;
        }
        if (!playerSprite.isArrived()) {
            return false;
        }
        return true;
    }

    /**
     * System keys are tried first. Key 512 confirms in the current state, 64 restarts the replay
     * in states 7 and 8, and 128 opens or closes the message box. The board only receives keys
     * while the message box is not open, and its result is OR-ed into the return value.
     */
    public boolean handleKeyEvent(int k) {
        if (handleSystemKey(k))
            return true;
        boolean flag = false;
        if (k == 512) {
            if (!messageBox.isFinished()) {
                if (state != 0 && state != 1) {
                    if (state == 2) {
                        flag = scrollingList.handleKey(k);
                    } else if (state == 3) {
                        flag = swinger.handleKey(k);
                    } else if (state == 4) {
                        flag = menuList.handleKey(k);
                        if (flag) {
                            // Confirming the menu hides the controls and the menu over 450 and
                            // enters state 5, which fires the shot.
                            hideControls(450);
                            menuList.hide(450);
                            changeState(5);
                        }
                    } else if (state == 7) {
                        // Skipping jumps to the end of the replay and straight to state 8.
                        Renderer.skip();
                        changeState(8);
                        flag = true;
                    } else if (state == 10) {
                        submitScore();
                    }
                } else if (isReady() && progressBar.isFinished()) {
                    // States 0 and 1 continue only after every control has arrived and the bar
                    // reports finished; bar and sprite then slide out over 450.
                    progressBar.startMoveAlt(450);
                    playerSprite.startMoveAlt(450);
                    flag = true;
                }
            }
        } else if (k == 64 && !messageBox.isFinished()) {
            if (state == 7 || state == 8) {
                Renderer.startReplay(2);
                changeState(7);
                flag = true;
            }
        } else if (k == 128) {
            if (messageBox != null && !messageBox.isFinished()) {
                messageBox.startMove(0);
            } else {
                closeInfo();
            }
        }
        if (messageBox.isFinished()) {
            messageBox.handleKey(k);
        }
        if (board != null && !messageBox.isFinished())
            flag |= board.handleKeyEvent(k);
        return flag;
    }

    public abstract void submitScore();

    /**
     * A cheat flag is consumed by whatever key comes next: 8192 ends the round with outcome 1,
     * 16384 with outcome 2, and 2048 toggles audio, each returning true. Without the flag, key 64
     * resets the cheat tracking but still returns false, so 64 also reaches the replay handling in
     * handleKeyEvent.
     */
    public boolean handleSystemKey(int k) {
        if (GameUtils.isCheatActive()) {
            GameUtils.resetCheatState();
            if (k == 8192) {
                game.outcome = 1;
                onStop();
                return true;
            }
            if (k == 16384) {
                game.outcome = 2;
                onStop();
                return true;
            }
            if (k == 2048) {
                Audio.toggle();
                return true;
            }
        } else if (k == 64) {
            GameUtils.resetCheat();
        }
        return false;
    }

    /**
     * fullRedraw makes the next paint of states 2 and 4 repaint the area the box covered.
     */
    private void closeInfo() {
        if (messageBox != null)
            messageBox.startMoveAlt(0);
        fullRedraw = true;
    }

    /**
     * i is passed unchanged to the update of the current state. Returns the new state if this tick
     * caused a transition, otherwise -1; it also returns -1 without updating while the message box
     * is open. States with no branch, such as 9, run nothing.
     */
    public int processKey(int i) {
        messageBox.update(i);
        if (messageBox.isFinished())
            return -1;
        stateChanged = false;
        if (state == 0)
            updateIntroState(i);
        else if (state == 1)
            updateRetryState(i);
        else if (state == 2)
            updateList(i);
        else if (state == 3)
            updateSwing(i);
        else if (state == 4)
            updateMenu(i);
        else if (state == 5)
            updateDial(i);
        else if (state == 6)
            updateFlight(i);
        else if (state == 7)
            updateReplay(i);
        else if (state == 8)
            updateReview(i);
        else if (state == 10)
            dialog.update(i);
        if (stateChanged)
            return state;
        return -1;
    }

    /**
     * In states 0 and 1 this moves on to state 2 once the bar has arrived but is not finished and
     * the player is finished.
     */
    public final void updateControls(int i) {
        progressBar.update(i);
        player.update(i);
        playerSprite.update(i);
        if ((state == 0 || state == 1) && (progressBar.isArrived() && !progressBar.isFinished() && player.isFinished()))
            changeState(2);
    }

    /**
     * Clears the sprite mode to -1 and slides all three controls in over i.
     */
    public final void resetInputs(int i) {
        progressBar.startMove(i);
        player.startMove(i);
        playerSprite.mode = -1;
        playerSprite.startMove(i);
    }

    public final void hideControls(int i) {
        progressBar.startMoveAlt(i);
        player.startMoveAlt(i);
        playerSprite.startMoveAlt(i);
    }

    private void updateRetryState(int i) {
        updateControls(i);
    }

    private void updateIntroState(int i) {
        updateControls(i);
    }

    /**
     * The replay moves on to state 8 by itself once Renderer finishes.
     */
    public final void updateReplay(int i) {
        Renderer.update(i);
        if (Renderer.isFinished()) {
            changeState(8);
        }
    }

    public void updateReview(int i) {
        if (board != null)
            board.update(i);
        if (playerSprite != null)
            playerSprite.update(i);
    }

    /**
     * Raw readings: swinger angle becomes curve, menu energy becomes speed and the list offset
     * becomes aim; startShot rescales them.
     */
    public void readSettings() {
        curve = swinger.angle;
        speed = menuList.energy;
        aim = scrollingList.getOffsetPosition();
    }

    /**
     * Rescales the readings into fixed point: aim is offset by 9012 and scaled by 43008, and 9012
     * + 43008 = 52020 is the upper bound checked below. If aim minus curve leaves 9012 to 52020,
     * the shot is marked out of range and position is pinned half a step of 4506 outside, at 4506
     * or 56526.
     */
    public final void startShot() {
        readSettings();
        curve = FixedMath.mul(28672, curve);
        speed = 4505 + FixedMath.mul(speed, 4506);
        aim = 9012 + FixedMath.mul(aim, 43008);
        position = aim;
        distance = 0;
        outOfRange = false;
        if (aim - curve > 52020) {
            outOfRange = true;
            position = 56526;
        } else if (aim - curve < 9012) {
            outOfRange = true;
            position = 4506;
        }
        // outOfRange stays set through the two positionAt calls so an out-of-range shot reports
        // its pinned side to Audio.launch, then is cleared so the flight recomputes it step by
        // step.
        Audio.launch(speed, positionAt(775778), positionAt(775778 - speed), outOfRange);
        outOfRange = false;
    }

    /**
     * Enter-actions run before state is written. While stateChanged is still set from entering
     * state 10, further transitions are dropped until processKey or paint clears the flag. State 6
     * has no enter-action.
     */
    public void changeState(int state) {
        if (stateChanged && this.state == 10)
            return;

        if (state == 1 || state == 0) {
            playerSprite.setLevel(character.index);
            showMessage(character.getName());
        } else if (state == 2) {
            scrollingList.reset();
            scrollingList.show(450);
            character.startTimer();
        } else if (state == 3) {
            swinger.reset();
            swinger.show(450);
        } else if (state == 4) {
            menuList.reset();
            menuList.show(450);
        } else if (state == 5) {
            // Stops the timer started on entering state 2, turns the readings into the shot, and
            // reattaches the buffer that release may have cleared.
            character.stopTimer();
            startShot();
            ProgressScreen.enter(0);
            Graphics2.loadImage(frameImageBase);
            Renderer.setBuffer(buffer);
        } else if (state == 8) {
            // board must be set here, as it is used without a check.
            board.startMove(450);
            playerSprite.startMove(450);
        } else if (state == 7) {
            Renderer.rewind();
            if (board != null)
                board.startMoveAlt(450);
            if (playerSprite != null)
            	playerSprite.startMoveAlt(450);
        } else if (state == 10)
            dialog.startMove(0);
        this.state = state;
        stateChanged = true;
    }

    /**
     * Reads exactly the first ten markers, so Audio.markers() must hold at least ten. For example,
     * markers 0 and 3 unlocked give mask 0b1001 = 9 and count 2.
     */
    public final void collectUnlocks() {
        unlockedCount = 0;
        unlockedMask = 0;
        Audio.Marker[] markers = Audio.markers();
        for (int k = 0; k < 10; k++) {
            if (markers[k].unlocked) {
                unlockedCount++;
                unlockedMask |= 1 << k;
            }
        }
        player.flags = unlockedMask;
    }

    /**
     * Bit test on unlockedMask; the default and collectUnlocks only ever set bits 0 to 9.
     */
    public final boolean isUnlocked(short index) {
        if ((unlockedMask & 1 << index) != 0)
            return true;
        return false;
    }

    /**
     * Once ProgressScreen reports done the state moves to 6 and no frame is recorded that tick;
     * otherwise one frame is recorded.
     */
    public void updateDial(int i) {
        menuList.update(i);
        updateControls(i);
        ProgressScreen.update(i);
        if (ProgressScreen.isDone()) {
            changeState(6);
            return;
        }
        recordFrames(i);
    }

    /**
     * The loop body runs once: it publishes the recorded frame count as progress, then records one
     * frame with a click while Renderer is still recording. Errors from recording are swallowed,
     * so a failed frame only skips that tick.
     */
    public final void recordFrames(int i) {
        for (int k = 0; k < 1; k++) {
            ProgressScreen.setProgress(Renderer.recordedFrames());
            if (Renderer.isRecording())
                try {
                    Audio.play(Audio.clickSound);
                    Renderer.recordFrame();
                } catch (Throwable e) {
                }
            else
                return;
        }
    }

    /**
     * Distance grows by 2 * speed * i divided by FixedMath.toInt(128000), truncated, so a very
     * short tick can add nothing. The round ends through onProgressFull only after 775778 is
     * passed and recording has stopped.
     */
    public final void updateFlight(int i) {
        distance += ((2 * (speed * i)) / FixedMath.toInt(128000));
        position = positionAt(distance);
        if (distance > 775778 && !Renderer.isRecording())
            onProgressFull();
    }

    public abstract void onProgressFull();

    /**
     * In range, the curve term from FixedMath.interpolate, fed t divided through FixedMath.div by
     * Audio.timeScale, is added to aim. A result outside 9012 to 52020 sets outOfRange only if aim
     * - curve is also outside, and that result is still returned once. Afterwards the pinned side
     * is chosen by comparing position with 30516, the midpoint of 4506 and 56526.
     */
    public final int positionAt(int t) {
        int k;
        int i1 = 0;
        if (!outOfRange) {
            k = FixedMath.interpolate(0, 0, -curve, FixedMath.div(t, Audio.timeScale)) + aim;
            if ((k < 9012) || (k > 52020))
                if (((aim - curve) < 9012)
                        || ((aim - curve) > 52020))
                    outOfRange = true;
        } else if (position < 0x7734) // (int)(30516)
            k = 4506;
        else
            k = 56526;
        return k;
    }

    /**
     * Moves to state 3 once the list reports done.
     */
    private void updateList(int i) {
        updateControls(i);
        scrollingList.update(i);
        if (scrollingList.isDone())
            changeState(3);
    }

    /**
     * Moves to state 4 once the swinger reports done.
     */
    private void updateSwing(int i) {
        updateControls(i);
        swinger.update(i);
        if (swinger.isDone())
            changeState(4);
    }

    /**
     * State 4 is left only through key 512 in handleKeyEvent.
     */
    private void updateMenu(int i) {
        updateControls(i);
        menuList.update(i);
    }

    /**
     * Draws the layers for the current state, then the message box on top while it is open. Any
     * Throwable is swallowed, so a drawing error drops the rest of that frame.
     */
    public void paint(Graphics2 g) {
        try {
            if (state == 0 || state == 1) {
                paintBase(g);
                // "&br&" separates up to three lines of the intro text
                if (StringTable.getString(9).indexOf("&br&") > 0) {
                    String s = StringTable.getString(9);
                    g.drawString(s.substring(0, s.indexOf("&br&")), 104, 104, 1);
                    // Two markers exist when the first does not start at lastIndexOf('&') - 3. For
                    // "A&br&B&br&C" the first is at 1 and the last '&' at 9, so 6 differs and A,
                    // B, C go to y 104, 121, 138; for "A&br&B", 4 - 3 = 1 equals the first, so B
                    // goes to y 121.
                    if (s.indexOf("&br&") != s.lastIndexOf('&') - 3) {
                        g.drawString(s.substring(s.indexOf("&br&") + 4, s.lastIndexOf('&') - 3), 104, 121, 1);
                        g.drawString(s.substring(s.lastIndexOf('&') + 1), 104, 138, 1);
                    } else {
                        g.drawString(s.substring(s.lastIndexOf('&') + 1), 104, 121, 1);
                    }
                } else {
                    // A marker at index 0 fails the > 0 test, so the whole string is drawn
                    // unsplit.
                    g.drawString(StringTable.getString(9), 104, 104, 3);
                }
            }
            else if (state == 2)
                paintSlots(g);
            else if (state == 3)
                paintRecords(g);
            else if (state == 4)
                paintDialogState(g);
            else if (state == 5)
                paintDialog(g);
            else if (state == 6)
                paintProgress(g);
            else if (state == 7)
                paintPanels(g);
            else if (state == 8)
                paintScene(g);
            else if (state == 10) {
                // Clearing stateChanged here lets changeState leave state 10 once the dialog has
                // been drawn.
                stateChanged = false;
                paintOverlays(g);
            }

            if (messageBox.isFinished()) {
                messageBox.paint(g);
            }
        } catch (Throwable e) {
        }
    }

    public final void paintOverlays(Graphics2 g) {
        paintScore(g);
        if (dialog != null)
            dialog.paint(g);
    }

    public final void paintBase(Graphics2 g) {
        paintScore(g);
        paintUnlocks(g);
        player.paint(g);
        playerSprite.paint(g);
        progressBar.paint(g);
    }

    public final void paintBackground(Graphics2 g) {
        g.drawImage(0xf0, 0x68, 0x00, 17);
    }

    public final void paintPanels(Graphics2 g) {
        paintBackground(g);

        int offset = 104 - lowerWidth;

        // Shifts the renderer output right by 104 - lowerWidth and undoes the shift so later
        // drawing is unaffected.
        g.translate(offset, 0);
        Renderer.paint(g);
        g.translate(-offset, 0);

        g.setClip(0, 0, 208, 208);

        // The text sits four banner lines above the bottom edge.
        int textOffset = 208 - bannerHeight * 4;
        String text = StringTable.getString(10);
        GameUtils.drawText(g, text, 1, 198, 104, textOffset, 17);

        paintHeader(g, 208);
    }

    public void paintScene(Graphics2 g) {
        paintBackground(g);

        int bottom = 208 - bannerHeight;

        g.translate(offsetX, 0);
        Renderer.paint(g);
        g.translate(-offsetX, 0);

        playerSprite.paint(g);
        board.paint(g);

        paintHeader(g, bottom + bannerHeight);

        // The text sits three banner lines above the board's top edge, so it moves with the
        // board's height.
        int textY = 208 - (board.height + bannerHeight * 3);

        GameUtils.drawText(g, StringTable.getString(10), 1, 198, 104, textY, 17);
    }

    public final void paintDialog(Graphics2 g) {
        paintBase(g);
        menuList.paint(g);
        ProgressScreen.paint(g);
        String text = StringTable.getString(13);
        int textOffset = 208 / 2;
        g.drawString(text, textOffset, textOffset, 3);
    }

    public final void paintProgress(Graphics2 g) {
        paintScore2(g);
        paintMeters(g);
        paintLabels(g);
        paintSides(g);
        paintUnlocks(g);
        paintSummary(g);

        paintHeader(g, 208);
    }

    /**
     * Frame, x and y all come from the flight: frameIndex picks the image offset from
     * frameImageBase, screenX projects position at the current distance and screenY projects the
     * distance itself.
     */
    private void paintSummary(Graphics2 g) {
        int k = frameIndex(distance);

        int x = screenX(position, distance);
        int i = screenY(distance);

        g.setClip(0, 0, 208, 208);

        g.drawImage(frameImageBase + k, x, i, 3);

        g.setClip(0, 0, 208, 208);

        fullRedraw = false;
    }

    /**
     * Clamps to 0 to frameCount - 1. With the defaults (frameStep 26752), distance 100000 gives
     * frame 3, and 775778 gives 28, clamped to 26.
     */
    public final int frameIndex(int value) {
        int k = value / frameStep;
        if (k < 0)
            k = 0;
        else if (k >= frameCount)
            k = frameCount - 1;
        return k;
    }

    private void paintUnlocks(Graphics2 g) {
        // Walks indices 9 down to 0 so lower ones are drawn last, on top. The y row depends on the
        // index: 6 to 9 at 52, 3 to 5 at 53, 1 and 2 at 54, index 0 at 55.
        for (short off = 9; off >= 0; off--) {
            if (!isUnlocked(off))
                continue;

            int i;
            if (off > 5)
                i = 0x34;
            else if (off > 2)
                i = 0x35;
            else if (off != 0)
                i = 0x36;
            else
                i = 0x37;

            // Each marker owns a pair in markerPositions: the odd entry is the lateral value,
            // shifted by the 30516 that screenX subtracts again, and 749076 minus the even entry
            // is passed as the depth t.
            int x = screenX(Audio.markerPositions[off << 1 | 1] + 30516,
                    749076 - Audio.markerPositions[off << 1]);

            g.drawImage(markerImage, x, i, 33);
        }

    }

    /**
     * Repaints the whole scene under the swinger each frame and clears any pending full redraw.
     */
    private void paintRecords(Graphics2 g) {
        player.paintBackground(g);
        
        int i1 = 0;
        int j1 = 0;
        int k1 = 0;
        paintMeters(g);
        paintSides(g);
        paintBase(g);
        scrollingList.paint(g);
        g.setClip(0, 0, 208, 208);
        swinger.paint(g);
        swinger.paintOverlay(g);

        fullRedraw = false;
    }

    /**
     * When the menu is ready and no full redraw is pending, only the menu's rectangle (width
     * menuList.power) is repainted; otherwise the whole base and list are drawn. The clip is reset
     * before the menu itself is drawn.
     */
    private void paintDialogState(Graphics2 g) {
        boolean flag = menuList.isReady() && !fullRedraw;

        if (flag) {
            player.paintBackground(g);

            int x = menuList.clipX();
            int y = menuList.clipY();
            int height = menuList.clipHeight();

            // redraw only the menu area
            g.setClip(x, y, menuList.power, height);

            paintMeters(g);

            paintUnlocks(g);
        } else {
            paintBase(g);
            scrollingList.paint(g);
        }
        g.setClip(0, 0, 208, 208);
        menuList.paint(g);
        menuList.paintOverlay(g);

        fullRedraw = false;
    }

    /**
     * Same partial-redraw scheme as paintDialogState, clipping to the strip that starts at y 167
     * with the list's height.
     */
    private void paintSlots(Graphics2 g) {
        boolean flag = scrollingList.isListDone() && !fullRedraw;

        if (flag) {
            player.paintBackground(g);
            g.setClip(0, 167, 208, scrollingList.height());
            paintMeters(g);
            paintLabels(g);
            paintSides(g);
        } else
            paintBase(g);

        scrollingList.paint(g);
        scrollingList.paintOverlay(g);
        g.setClip(0, 0, 208, 208);
        paintHeader(g, 208);

        fullRedraw = false;
    }

    public final void paintScore(Graphics2 g) {
        paintSides(g);
        paintScore2(g);
        paintMeters(g);
        paintLabels(g);
        paintHeader(g, 208);
    }

    public final void paintSides(Graphics2 g) {
        g.drawImage(0x2c, 104 - lowerWidth, 0, 24);
        g.drawImage(45, 104 + lowerWidth, 0, 20);
    }

    private void paintScore2(Graphics2 g) {
        int x = 104;
        int y = 0;

        g.drawImage(topLeftImage, x - topHalfWidth, y, 24);
        g.drawImage(topCenterImage, x, y, 17);
        g.drawImage(topRightImage, x + topHalfWidth, y, 20);
    }

    /**
     * The lower pieces sit directly under the top banner, and paintLabels stacks its images under
     * them at topHeight + lowerHeight.
     */
    private void paintMeters(Graphics2 g) {
        int x = 104;
        int y = topHeight;

        g.drawImage(lowerLeftImage, x, y, 24);
        g.drawImage(lowerRightImage, x, y, 20);
    }

    /**
     * Draws string 5 five pixels in from the right edge at y = k1.
     */
    public final void paintHeader(Graphics2 g, int k1) {
        g.drawString(StringTable.getString(5), 208 - 5, k1, 40);
    }

    private void paintLabels(Graphics2 g) {
        int x = 104;
        int y = topHeight + lowerHeight;

        g.drawImage(0x23, x, y, 24);
        g.drawImage(0x24, x, y, 20);
    }

    /**
     * Subtracting 30516, the midpoint of 4506 and 56526, measures the lateral value from the
     * center; it is then scaled by Tables.mask, divided through FixedMath.div by t + 263411 and
     * added to the middle column 104.
     */
    private int screenX(int value, int t) {
        int scale = t + 263411;
        value -= 30516;
        return 104 + FixedMath.toInt(
                    FixedMath.div(FixedMath.mul(value, Tables.mask), scale));
    }

    /**
     * Tables.seed times Tables.mask, divided through FixedMath.div by value + 263411, plus a top
     * margin of 21 (0x15).
     */
    private int screenY(int value) {
        return FixedMath.toInt(
                    FixedMath.div(FixedMath.mul(Tables.seed, Tables.mask), value + 263411))
                + 0x15;
    }

    public abstract void onStop();

    /**
     * Results 4, 5 and 6 pick strings 6, 7 and 8, save the record, show the dialog a quarter of
     * its height below center and enter state 10; any other result submits the score at once
     * without saving.
     */
    public void startAction(int k) {
        int i = character.awardForScore(k);

        String[] stringToInsert = new String[2];
        switch (i) {
            case 4: {
                stringToInsert[0] = StringTable.getString(6);
                break;
            }
            case 5: {
                stringToInsert[0] = StringTable.getString(7);
                break;
            }
            case 6: {
                stringToInsert[0] = StringTable.getString(8);
                break;
            }
            default: {
                submitScore();
                return;
            }

        }
        character.save();

        // Both format arguments receive the same string.
        stringToInsert[1] = stringToInsert[0];

        dialog.setText(StringTable.getFormatted(128, stringToInsert));

        dialog.moveTo(104, 104 + (dialog.height >> 2));

        changeState(10);
    }
}
