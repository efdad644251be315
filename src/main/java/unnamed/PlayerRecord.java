/*
 * Keeps one character's persistent progress, plus two global unlock bitmasks. Each record is
 * stored as resource 11 + index and the masks as resource 17. Both formats begin with version int
 * 1, and a missing resource or any other version falls back to defaults. awardForScore marks score
 * thresholds one at a time and raises the lowest of three counters, which rate then compares
 * scores against. tournamentProgress runs from 1 to 20 and decides which unlock unlockReward
 * grants; the masks are static, shared by every record and saved separately by saveUnlocks.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PlayerRecord
{
    /**
     * Bit n set means character n's tournament is unlocked; the default 7 sets bits 0 to 2.
     */
    public static int unlockedTournaments;
    /**
     * Bit n set means flag n is unlocked; the default 1 sets only bit 0.
     */
    public static int unlockedFlags;

    /**
     * One row per character index 0 to 5, giving the starting values of counters A, B and C; rate
     * also uses them as floors.
     */
    public static final byte[][] thresholdTable = {
        {3, 1, 1}, {1, 1, 3}, {1, 3, 1}, {1, 3, 3}, {3, 2, 3}, {4, 2, 3}
    };

    public short rank = 0;
    public short jump = 0;
    public short sprint = 0;
    public short vault = 0;
    public byte swing = 0;

    /**
     * Bits 1, 2, 4, 8, 16 and 32 mark scores of 70, 90, 140, 350, 450 and 700 as already rewarded.
     */
    private byte thresholdFlags = 0;
    public byte tournamentProgress = 1;
    public boolean bonusAwarded = false;

    public int index;
    private int counterA;
    private int counterB;
    private int counterC;

    /**
     * save does not write this field, so it lasts only for this object.
     */
    public int playTimeMillis = 0;
    private long startTime = 0L;

    static
    {
        unlockedTournaments = 7;
        unlockedFlags = 1;
    }

    public final int awardForScore(int aScore)
    {
        // Each call marks at most one threshold, the lowest unmarked one the score reaches. From
        // fresh flags, a score of 500 marks 70 on the first call, 90 on the next, and so on. When
        // nothing is marked, the call returns 0.
        if ((thresholdFlags & 1) == 0 && aScore >= 70)
        {
            thresholdFlags |= 1;
        }
        else if ((thresholdFlags & 2) == 0 && aScore >= 90)
        {
            thresholdFlags |= 2;
        }
        else if ((thresholdFlags & 4) == 0 && aScore >= 140)
        {
            thresholdFlags |= 4;
        }
        else if ((thresholdFlags & 8) == 0 && aScore >= 350)
        {
            thresholdFlags |= 8;
        }
        else if ((thresholdFlags & 16) == 0 && aScore >= 450)
        {
            thresholdFlags |= 16;
        }
        else if ((thresholdFlags & 32) == 0 && aScore >= 700)
        {
            thresholdFlags |= 32;
        }
        else return 0;

        // The lowest counter below 4 gets the point, with ties going to A, then C, then B. The
        // call returns 4, 6 or 5 for A, C or B, or 0 when none qualifies, though the threshold
        // stays marked. For character 0, counters (3, 1, 1): A is above B, so C rises to 2 and 6
        // is returned.
        if (counterA < 4 && counterA <= counterB && counterA <= counterC)
        {
            counterA++;
            return 4;
        }
        if (counterC < 4 && counterC <= counterB && counterC <= counterA)
        {
            counterC++;
            return 6;
        }
        if (counterB < 4 && counterB <= counterC && counterB <= counterA)
        {
            counterB++;
            return 5;
        }
        return 0;
    }

    public final int unlockReward(int flagIndex, PlayerRecord opponent)
    {
        new StringBuffer().append("updateUnlocks, tournamentProgress = ").append((int)tournamentProgress).toString();
        // Progress 5, 10, 15 and 20 unlock the opponent's tournament; progress 1, 6, 11, 16 and 13
        // unlock flag flagIndex. Each returns 0 if the bit is already set.
        switch(this.tournamentProgress % 5)
        {
        case 0: // '\0'
            // At progress 20 the one-time bonus (3) is returned before the opponent check, so that
            // call unlocks no tournament.
            if (this.tournamentProgress == 20 && !this.bonusAwarded)
            {
                this.bonusAwarded = true;
                return 3;
            }
            if ((unlockedTournaments & 1 << opponent.index) == 0)
            {
                unlockedTournaments |= 1 << opponent.index;
                return 1;
            }
            break;

        case 3: // '\003'
            // Of progress 3, 8, 13 and 18, only 13 falls through to the flag unlock.
            if (this.tournamentProgress != 13)
                break;
            // fall through

        case 1: // '\001'
            if ((unlockedFlags & 1 << flagIndex) == 0)
            {
                unlockedFlags |= 1 << flagIndex;
                return 2;
            }
            break;

        default:
            break;
        }
        return 0;
    }

    public static final int getCharacterColor(int n)
    {
        // Indices 0 to 5 map to 73 to 78; any other index gives -1.
        switch(n)
        {
        case 0: // '\0'
            return 73;

        case 1: // '\001'
            return 74;

        case 2: // '\002'
            return 75;

        case 3: // '\003'
            return 76;

        case 4: // '\004'
            return 77;

        case 5: // '\005'
            return 78;
        }
        return -1;
    }

    public static final int getCharacterIcon(int n)
    {
        // Indices 0 to 5 give 66 to 71 and 7 gives 72; 6 and any other value give -1.
        switch(n)
        {
        case 0: // '\0'
            return 66;

        case 1: // '\001'
            return 67;

        case 2: // '\002'
            return 68;

        case 3: // '\003'
            return 69;

        case 4: // '\004'
            return 70;

        case 5: // '\005'
            return 71;

        case 6: // '\006'
        default:
            return -1;

        case 7: // '\007'
            return 72;
        }
    }

    public static final String getCharacterName(int n)
    {
        return StringTable.getString(21 + n - 0);
    }

    public static final int getCharacterLevel(int n)
    {
        // PlayerSprite uses this result as an image id base and skips loading on -1, which indices
        // outside 0 to 5 return.
        switch(n)
        {
        case 0: // '\0'
            return 80;

        case 1: // '\001'
            return 84;

        case 2: // '\002'
            return 100;

        case 3: // '\003'
            return 96;

        case 4: // '\004'
            return 88;

        case 5: // '\005'
            return 92;
        }
        return -1;
    }

    public PlayerRecord(int characterIndex)
    {
        // Fields come from storage, or from defaults when nothing is saved.
        load(characterIndex);
    }

    public static final boolean isPendingFlag(int flagIndex)
    {
        if ((unlockedFlags & 1 << flagIndex) == 0)
        {
            return true;
        } else
        {
            return false;
        }
    }

    public static final boolean isPendingTournament(int characterIndex)
    {
        if ((unlockedTournaments & 1 << characterIndex) == 0)
        {
            return true;
        } else
        {
            return false;
        }
    }

    public final void resetStats()
    {
        // Leaves the counters, thresholdFlags, swing and play time as they are.
        this.jump = 0;
        this.sprint = 0;
        this.vault = 0;
        this.rank = 0;
        this.tournamentProgress = 1;
        this.bonusAwarded = false;
    }

    public final void cyclePrecision()
    {
        // swing cycles through 0 to 4.
        if (++this.swing >= 5)
        {
            this.swing = 0;
        }
        new StringBuffer().append("new precision = ").append((int)this.swing).toString();
    }

    public final void advanceTournament()
    {
        // Wraps 20 back to 1, so progress stays within 1 to 20.
        if (++this.tournamentProgress > 20)
        {
            this.tournamentProgress = 1;
        }
    }

    public final void resetPlayTime()
    {
        this.playTimeMillis = 0;
    }

    public final void startTimer()
    {
        this.startTime = System.currentTimeMillis();
    }

    public final void stopTimer()
    {
        // Must follow startTimer; the long elapsed time is cast to int before it is added.
        this.playTimeMillis += (int)(System.currentTimeMillis() - this.startTime);
    }

    public final int getIconColor()
    {
        return getCharacterColor(this.index);
    }

    private void resetCounters()
    {
        // The starting counters come from this.index's row, so index must be set first; an index
        // outside 0 to 5 throws.
        this.counterA = thresholdTable[this.index][0];
        this.counterB = thresholdTable[this.index][1];
        this.counterC = thresholdTable[this.index][2];
        this.thresholdFlags = 0;
        resetStats();
        this.swing = 0;
    }

    public final void save()
    {
        try
        {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            try
            {
                DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                try
                {
                    // Layout: version int 1, four shorts, three bytes, a boolean and three ints,
                    // 28 bytes in all; load reads them in the same order.
                    dataOutputStream.writeInt(1);
                    dataOutputStream.writeShort(this.rank);
                    dataOutputStream.writeShort(this.jump);
                    dataOutputStream.writeShort(this.sprint);
                    dataOutputStream.writeShort(this.vault);
                    dataOutputStream.writeByte(this.swing);
                    dataOutputStream.writeByte(this.thresholdFlags);
                    dataOutputStream.writeByte(this.tournamentProgress);
                    dataOutputStream.writeBoolean(this.bonusAwarded);
                    dataOutputStream.writeInt(this.counterA);
                    dataOutputStream.writeInt(this.counterB);
                    dataOutputStream.writeInt(this.counterC);
                    dataOutputStream.flush();
                    new StringBuffer().append("...Saving character data (").append(byteArrayOutputStream.size()).append(" bytes)...").toString();
                    Resources.saveResource(slotFor(this.index), byteArrayOutputStream.toByteArray(), null);
                }
                finally
                {
                    dataOutputStream.close();
                }
            }
            finally
            {
                byteArrayOutputStream.close();
            }
        }
        catch(Exception exception)
        {
            // Any failure prints the trace and shows an error dialog instead of throwing.
            exception.printStackTrace();
            Dialog dialog = new Dialog(StringTable.getString(124), null, 33);
            dialog.moveTo(104, 104);
            dialog.setBody(StringTable.getString(50));
            Device.pushScreen(dialog);
            return;
        }
    }

    private static int slotFor(int characterIndex)
    {
        return 11 + characterIndex;
    }

    public static final void generateTable()
    {
        // One object is reused: each pass resets the counters for the current index and saves it,
        // then moves to the next index. After index 5 is saved the loop stops, so resources 11 to
        // 16 are rewritten.
        PlayerRecord record1 = new PlayerRecord(0);
        int slot = 0;
        do
        {
            record1.resetCounters();
            record1.save();
            slot++;
            record1.index = slot;
            if(slot > 5)
            {
                break;
            }
        } while(true);
        // The unlock masks return to 7 and 1 and are saved to resource 17.
        unlockedTournaments = 7;
        unlockedFlags = 1;
        saveUnlocks();
    }

    public final void load(int characterIndex)
    {
        byte data[];
        this.index = characterIndex;

        if((data = Resources.loadResource(slotFor(this.index))) == null)
        {
            resetCounters();
            return;
        }

        try
        {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            try
            {
                DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                try
                {
                    new StringBuffer().append("...Reading characters's data (").append(data.length).append(" bytes)...").toString();
                    // Any other version discards the data and uses defaults.
                    if(1 != dataInputStream.readInt())
                    {
                        resetCounters();
                        return;
                    }

                    this.rank = dataInputStream.readShort();
                    this.jump = dataInputStream.readShort();
                    this.sprint = dataInputStream.readShort();
                    this.vault = dataInputStream.readShort();
                    this.swing = dataInputStream.readByte();
                    this.thresholdFlags = dataInputStream.readByte();
                    this.tournamentProgress = dataInputStream.readByte();
                    this.bonusAwarded = dataInputStream.readBoolean();
                    this.counterA = dataInputStream.readInt();
                    this.counterB = dataInputStream.readInt();
                    this.counterC = dataInputStream.readInt();
                }
                finally
                {
                    dataInputStream.close();
                }
            }
            finally
            {
                byteArrayInputStream.close();
            }
        }
        catch(IOException exception)
        {
            // An IOException, such as data that ends early, is only printed. Fields already read
            // keep their new values, and the rest keep their old ones.
            exception.printStackTrace();
        }
    }

    public static final void saveUnlocks()
    {
        try
        {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            try
            {
                DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                try
                {
                    dataOutputStream.writeInt(1);
                    dataOutputStream.writeInt(unlockedTournaments);
                    dataOutputStream.writeInt(unlockedFlags);
                    dataOutputStream.flush();
                    new StringBuffer().append("...Saving unlocked data (").append(byteArrayOutputStream.size()).append(" bytes)...").toString();
                    // Unlocks live in resource 17, after the character resources 11 to 16.
                    Resources.saveResource(17, byteArrayOutputStream.toByteArray(), null);
                }
                finally
                {
                    dataOutputStream.close();
                }
            }
            finally
            {
                byteArrayOutputStream.close();
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            return;
        }
    }

    public static final void resetUnlocks()
    {
        unlockedTournaments = 7;
        unlockedFlags = 1;
    }

    public static final void loadUnlocks()
    {
        byte data[];

        if((data = Resources.loadResource(17)) == null)
        {
            resetUnlocks();
            return;
        }

        try
        {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            try
            {
                DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                try
                {
                    new StringBuffer().append("...Reading unlocked data (").append(data.length).append(" bytes)...").toString();
                    // Same versioning as load: anything other than 1 restores the defaults.
                    if(1 != dataInputStream.readInt())
                    {
                        resetUnlocks();
                        return;
                    }
                    unlockedTournaments = dataInputStream.readInt();
                    unlockedFlags = dataInputStream.readInt();
                }
                finally
                {
                    dataInputStream.close();
                }
            }
            finally
            {
                byteArrayInputStream.close();
            }
        }
        catch(IOException exception) {
            exception.printStackTrace();
            return;
        }
    }

    public final String getName()
    {
        return getCharacterName(this.index);
    }

    public final int rate(int category, int aScore)
    {
        // Categories 0, 1 and 2 map to counters A, B and C; any other category gives 0.
        switch (category)
        {
            case 0:
                return rateCounterA(aScore);
            case 1:
                return rateCounterB(aScore);
            case 2:
                return rateCounterC(aScore);
            default:
                return 0;
        }
    }

    public final int rateCounterA(int aScore)
    {
        // Returns 1 below the row's starting value, 2 below the current counter, else 0. For
        // character 0 with counterA 4, scores 2, 3 and 4 give 1, 2 and 0.
        if (aScore < thresholdTable[this.index][0])
        {
            return 1;
        }
        if (aScore < this.counterA)
        {
            return 2;
        }
        return 0;
    }

    public final int rateCounterB(int aScore)
    {
        // Same rule as rateCounterA, using column 1 and counterB.
        if (aScore < thresholdTable[this.index][1])
        {
            return 1;
        }
        if (aScore < this.counterB)
        {
            return 2;
        }
        return 0;
    }

    public final int rateCounterC(int aScore)
    {
        // Same rule as rateCounterA, using column 2 and counterC.
        if (aScore < thresholdTable[this.index][2])
        {
            return 1;
        }
        if (aScore < this.counterC)
        {
            return 2;
        }
        return 0;
    }
}
