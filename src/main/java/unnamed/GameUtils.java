/*
 * Static helpers shared across screens: bounded random numbers, a background fill, wrapped
 * multi-line text, a factory from screen ids to screens, minute:second formatting, and mapping of
 * key codes to input flag bits. Those flags also drive a cheat detector whose static index and
 * active flag persist across calls until reset.
 */
package unnamed;

import java.util.Random;

public final class GameUtils
{
    private static final Random random = new Random();
    // input flags as returned by keyToFlag
    private static final int[] cheatSequence = new int[]{4, 2, 4096, 4, 4096};
    private static int cheatIndex = 0;
    private static boolean cheatActive = false;

    /**
     * nextInt modulo bound lies between -(bound-1) and bound-1, so negating gives 0 to bound-1;
     * e.g. -17 % 5 is -2, returned as 2. A bound of zero throws ArithmeticException.
     */
    public static final int randomInt(int bound)
    {
        int result = random.nextInt();
        result %= bound;

        if (result < 0)
        {
            result = -result;
        }

        return result;
    }

    public static final void paintBackground(Graphics2 g, int color)
    {
        // This first fill uses whatever colour and style the graphics object already holds; only
        // the second uses color with style 1.
        g.fillRect(0, 0, 208, 208);
        g.fgColor = color;
        g.style = 1;
        g.fillRect(0, 0, 208, 208);
    }

    public static final int drawText(Graphics2 g, String text, int font, int maxWidth, int x, int y, int anchor)
    {
        // Each line ends where measureLine stops at maxWidth and the next starts after skipping
        // whitespace; y moves down per line for anchor bits 16 or 2, up for bit 32, otherwise
        // stays put. E.g. font height 10, y 20, anchor 16, two lines: drawn at 20 and 30, returns
        // 40. Empty text draws nothing and returns y.
        int lineY = y;
        g.setFont(font);

        int lineHeight = Graphics2.fontHeight(font);
        int end;
        for (int start = 0; start < text.length(); start = StringTable.skipWhitespace(text, end))
        {
            end = Graphics2.measureLine(text, start, font, maxWidth);
            g.drawString(text, start, end - start, x, lineY, anchor);
            if ((anchor & 16) != 0 || (anchor & 2) != 0)
            {
                lineY += lineHeight;
            }
            else if ((anchor & 32) != 0)
            {
                lineY -= lineHeight;
            }
        }

        return lineY;
    }

    public static final GameScreen createScreen(int screenId)
    {
        // Unknown ids give null, which callers must check.
        switch (screenId)
        {
            case 1:
                return new BaseGameScreen();
            case 2:
                return new PuzzleScreen();
            case 3:
                return new GameScreen2();
            case 4:
                return new BattleScreen();
            default:
                return null;
        }
    }

    public static final String formatTime(int millis)
    {
        // Minutes are not wrapped at 60: 125000 ms gives "02:05" and 6000000 ms gives "100:00".
        int seconds = millis / 1000;
        int minutes = seconds / 60;
        int remainder = seconds % 60;
        return (new StringBuffer()).append(padTwoDigits(minutes)).append(":").append(padTwoDigits(remainder)).toString();
    }

    public static final String padTwoDigits(int value)
    {
        return value < 10 ? (new StringBuffer()).append("0").append(Integer.toString(value)).toString() : Integer.toString(value);
    }

    public static final void checkCheat(int flag)
    {
        // A mismatch resets progress to zero without retrying that flag as a first step, so 4, 4,
        // 2 does not start the sequence. Once complete, the next flag falls into the reset branch
        // while cheatActive stays true.
        if (cheatIndex < cheatSequence.length && cheatSequence[cheatIndex] == flag)
        {
            ++cheatIndex;
            if (cheatIndex == cheatSequence.length)
            {
                cheatActive = true;
                return;
            }
        }
        else
        {
            cheatIndex = 0;
        }
    }

    public static final boolean isCheatActive()
    {
        return cheatActive;
    }

    /**
     * Only the active flag is cleared; cheatIndex keeps its value.
     */
    public static final void resetCheat()
    {
        cheatActive = false;
    }

    public static final void resetCheatState()
    {
        cheatActive = false;
    }

    // Maps a key code to its input flag bit.
    public static final int keyToFlag(int keyCode)
    {
        // Digits, star and pound use the standard MIDP keypad codes; codes -1 to -5 give the same
        // bits as digits 2, 8, 4, 6 and 5, and unlisted codes give 0, which matches no cheat step.
        if (keyCode == 42)
        {
            return 64;
        }
        else if (keyCode == 35)
        {
            return 128;
        }
        else if (keyCode == 48)
        {
            return 32;
        }
        else if (keyCode == 49)
        {
            return 2048;
        }
        else if (keyCode == 50)
        {
            return 4;
        }
        else if (keyCode == 51)
        {
            return 4096;
        }
        else if (keyCode == 52)
        {
            return 1;
        }
        else if (keyCode == 53)
        {
            return 512;
        }
        else if (keyCode == 54)
        {
            return 2;
        }
        else if (keyCode == 55)
        {
            return 8192;
        }
        else if (keyCode == 56)
        {
            return 8;
        }
        else if (keyCode == 57)
        {
            return 16384;
        }
        else if (keyCode == -7)
        {
            return 256;
        }
        else if (keyCode == -1)
        {
            return 4;
        }
        else if (keyCode == -2)
        {
            return 8;
        }
        else if (keyCode == -3)
        {
            return 1;
        }
        else if (keyCode == -4)
        {
            return 2;
        }
        else if (keyCode == -5)
        {
            return 512;
        }
        else
        {
            return 0;
        }
    }
}
