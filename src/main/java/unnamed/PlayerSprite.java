/*
 * A Menu that also draws a character image at its origin. When mode is not -1, it also draws image
 * iconId + mode near its top right, inset by per-character offsets from gapTable.
 */
package unnamed;

public final class PlayerSprite extends Menu
{
    private int colorId;
    private int iconId;
    public int mode;
    private int offsetX;
    private int offsetY;

    public PlayerSprite(int color, int alignment)
    {
        super(65, color);
        colorId = 66;
        iconId = 80;
        mode = -1;
        setLevel(alignment);
    }

    public final void setLevel(int alignment)
    {
        colorId = PlayerRecord.getCharacterIcon(alignment);
        iconId = PlayerRecord.getCharacterLevel(alignment);
        // Index 7 has no gapTable pair, so the offsets keep their previous values.
        if(alignment != 7)
        {
            int base = alignment << 1;
            offsetX = Tables.gapTable[base];
            offsetY = Tables.gapTable[base + 1];
        }
    }

    public final void load(int index)
    {
        super.load(index);
        Graphics2.loadImage(colorId);
        // -1 marks an index with no level image.
        if(iconId != -1)
        {
            Graphics2.loadImage(iconId);
        }
    }

    public final void paintSelf(Graphics2 g)
    {
        super.paintSelf(g);
        g.drawImage(colorId, 0, 0, 20);
        if(mode != -1)
        {
            g.drawImage(iconId + mode, width - offsetX, offsetY, 24);
        }
    }
}
