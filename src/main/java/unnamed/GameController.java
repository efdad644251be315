/*
 * Owns one GameScreen at a time and forwards the host's key, update, paint and lifecycle calls to
 * it, ignoring them while none exists. The constructor maps stateType 0, 1, 2 and 3 to screen
 * numbers 1, 3, 2 and 4 via switchState. switchState releases the old screen before
 * GameUtils.createScreen builds the next one, then seeds it with the static current character and
 * stateArg. Static helpers derive stage names and opponents from the current record's character
 * index (0 to 5) and tournamentProgress (1 to 20). State type 3 consumes the opponent and index
 * stored by pickOpponent, so pickOpponent must run first.
 */
package unnamed;

public final class GameController implements AppHost
{
    /**
     * Static so that getStageName can read it; a constructor must set it before that call, and
     * release clears it.
     */
    private static PlayerRecord currentCharacter = null;
    private int stateArg;
    /**
     * Frame counts per mode; demo mode lowers all four to 3, and nothing shown raises them again.
     */
    public static int matchFrames = 5;
    public static int quickGameFrames = 10;
    public static int pinChallengeFrames = 10;
    public static int threeBallFrames = 10;
    private GameScreen currentState;
    private byte stateType;
    /**
     * Written by pickOpponent and read when a controller is built with state type 3.
     */
    private static PlayerRecord nextCharacter = null;
    private static int lastIndex = 0;
    /**
     * Six rows, one per character index, by twenty columns, one per tournamentProgress minus one;
     * each entry is an offset that getStageName adds to the base string id.
     */
    private static final byte levelTable[][] = {
        {5, 2, 4, 6, 7, 10, 13, 9, 11, 7, 15, 18, 14, 17, 20, 22, 28, 19, 27, 29},
        {5, 1, 4, 6, 3, 10, 13, 8, 11, 7, 15, 18, 14, 16, 20, 24, 28, 26, 27, 29},
        {2, 1, 4, 6, 7, 10, 9, 8, 11, 7, 15, 18, 17, 16, 20, 24, 25, 26, 27, 29},
        {2, 1, 4, 6, 5, 13, 9, 8, 11, 7, 15, 14, 17, 16, 20, 21, 22, 28, 27, 29},
        {2, 1, 4, 3, 5, 13, 9, 8, 11, 10, 18, 14, 17, 16, 20, 21, 22, 28, 26, 29},
        {2, 1, 6, 3, 5, 13, 9, 8, 7, 10, 18, 14, 17, 16, 15, 24, 25, 28, 26, 27}
    };
    
    public GameController(PlayerRecord data, int stateArg, byte stateType)
    {
        this.currentState = null;
        if(Device.demoMode > 0)
        {
            matchFrames = 3;
            quickGameFrames = 3;
            pinChallengeFrames = 3;
            threeBallFrames = 3;
        }
        currentCharacter = data;
        this.stateArg = stateArg;
        this.stateType = stateType;
        SoundManager.stopCurrent();
        StringTable.reset();
        switch(this.stateType)
        {
        case 0:
            switchState(1);
            break;

        case 1:
            switchState(3);
            break;

        case 2:
            switchState(2);
            break;

        case 3:
            switchState(4);
            ((BattleScreen)this.currentState).setPlayer(nextCharacter, lastIndex);
            break;
        
        default:
            break;
        }
    }

    public final void rebuildLayout()
    {
        if(null != currentState)
        {
            this.currentState.resetScreen();
            this.currentState.onEnter();
        }

    }

    public final boolean isActive()
    {
        return false;
    }

    public final void load(int key)
    {
        if(this.currentState != null)
        {
            this.currentState.onKeyPressed(key);
        }
    }

    public final void onSelect(int value)
    {
    }

    public final void release()
    {
        currentCharacter = null;
        nextCharacter = null;
        if(this.currentState != null)
        {
            this.currentState.release();
            this.currentState = null;
        }
    }

    public final void stopChildren()
    {
        if(this.currentState != null)
        {
            this.currentState.resume();
        }
    }

    public final void startState()
    {
        if(this.currentState != null)
        {
            this.currentState.unloadResources();
        }
        SoundManager.stopCurrent();
    }

    public final void redrawState()
    {
        if(null != this.currentState)
        {
            this.currentState.onEnter();
        }
    }

    public final boolean handleKey(int key)
    {
        boolean handled = false;
        if(key == 256)
        {
            // Unloads the current screen's resources and stops sound before the transition to the
            // main menu; the key is still reported as unhandled.
            startState();
            MainMenuScreen mainMenu = new MainMenuScreen();
            Device.pushScreen(new TransitionScreen(mainMenu, 3));
        } else
        if(this.currentState != null)
        {
            handled |= this.currentState.handleKeyEvent(key);
        }
        return handled;
    }

    public final boolean consumesKey(int key)
    {
        if(this.currentState != null)
        {
            return this.currentState.handleKeyRelease(key);
        } else
        {
            return false;
        }
    }

    public final void switchState(int state)
    {
        if(this.currentState != null)
        {
            this.currentState.release();
        }
        this.currentState = GameUtils.createScreen(state);
        this.currentState.setup(currentCharacter, stateArg);
    }

    public final void update(int timeStep)
    {
        // Any Throwable from the screen is swallowed, so a failing frame is simply skipped.
        try
        {
            if(this.currentState != null)
            {
                this.currentState.processKey(timeStep);
            }
            return;
        }
        catch(Throwable ignored) { return; }
    }

    public final void paint(Graphics2 g)
    {
        // As in update, painting errors are swallowed and that frame draws nothing further.
        try
        {
            if(this.currentState != null)
            {
                this.currentState.paint(g);
            }
            return;
        }
        catch(Throwable ignored) { return; }
    }

    public static final String getStageName(int n)
    {
        // The string id is n + levelTable[index][progress - 1] - 1. For character 0 at progress 1
        // with n = 10, this gives 10 + 5 - 1 = 14. A progress outside 1 to 20 or an index outside
        // 0 to 5 throws.
        return StringTable.getString(n + levelTable[currentCharacter.index][currentCharacter.tournamentProgress - 1] - 1);
    }

    public static final String getCharacterName(int n)
    {
        return StringTable.getString(83 + n);
    }

    public static final PlayerRecord pickOpponent(PlayerRecord record)
    {
        lastIndex = record.tournamentProgress - 1;
        int flag = 0;
        int j = 0;
        // Matches lastIndex 15 to 19, where j follows the position inside the group of five.
        // Otherwise j rotates back by that position and forward by the group number. Example:
        // lastIndex 0 gives (6 + 0 - 0) % 5 = 1.
        if(lastIndex / 5 == 3)
        {
            j = lastIndex % 5;
        } else
        {
            j = (6 + lastIndex / 5 - lastIndex % 5) % 5;
        }
        // Steps j past the player's own index, so the result lies in 0 to 5 and never equals it.
        // With index 0, j = 1 becomes 2; with index 3, it stays 1.
        if(record.index <= j)
        {
            j++;
        }
        nextCharacter = new PlayerRecord(j);
        return nextCharacter;
    }

    public static final int pickOpponentSlot(PlayerRecord record)
    {
        int i = record.tournamentProgress - 1;
        int j = 2;
        // Same rotation as pickOpponent; positions 1 and 3 then shift it by 3 and 2 places.
        // Example: i = 1 gives k = (6 + 0 - 1) % 5 = 0, so j = 3, and with index 0 the skip makes
        // it 4.
        int k = (6 + i / 5 - i % 5) % 5;
        if(i % 5 % 2 == 0)
        {
            j = k;
        } else
        {
            if(i % 5 == 1)
            {
                j = (k + 3) % 5;
            }
            if(i % 5 == 3)
            {
                j = (k + 2) % 5;
            }
        }
        if(record.index <= j)
        {
            j++;
        }
        // Round 13 and every fifth round (i % 5 == 4) return the player's own index. The next
        // check runs afterwards, so rounds 16 to 20 return 6 instead.
        if(i == 12 || (i + 1) % 5 == 0)
        {
            j = record.index;
        }
        if(i / 5 == 3)
        {
            j = 6;
        }
        return j;
    }

    public final int translateKey(int key, int arg)
    {
        // -7 becomes 256, the code that handleKey treats as leave-to-menu; any other key returns
        // arg unchanged.
        if(key == -7)
        {
            return 256;
        } else
        {
            return arg;
        }
    }
}
