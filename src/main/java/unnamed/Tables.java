/*
 * Holds shared fixed-point constants: three small tables and the two projection factors that
 * GameScreen.screenX and screenY multiply in.
 */
package unnamed;

public final class Tables
{

    public static final int leftTable[] = {
        FixedMath.toFixed(20), FixedMath.toFixed(56), FixedMath.toFixed(20), FixedMath.toFixed(28), FixedMath.toFixed(20), FixedMath.toFixed(0)
    };
    public static final int rightTable[] = {
        FixedMath.toFixed(0), FixedMath.toFixed(64), FixedMath.toFixed(55), FixedMath.toFixed(40), FixedMath.toFixed(24), FixedMath.toFixed(1)
    };
    public static final int gapTable[] = {
        18, 13, 20, 13, 19, 13, 25, 32, 16, 12, 
        23, 28
    };
    public static final int mask = FixedMath.div(64799106, 61032);
    /**
     * seed is derived from mask, so it must be declared after it.
     */
    public static final int seed = FixedMath.div(39511650, mask);

}
