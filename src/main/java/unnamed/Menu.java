/*
 * Shows the image whose id is colorId. load decodes it, layoutChildren sizes the node to it,
 * release drops it, and paintSelf draws it at the node origin with anchor 20, which is TOP | LEFT.
 */
package unnamed;

/* A scene node that shows one image. */
public class Menu extends SceneNode {
    public int colorId;
    public int imageWidth;
    public int imageHeight;

    public Menu(int colorId, int anchor) {
        super(anchor);
        this.colorId = colorId;
    }

    public void load(int progress) {
        super.load(progress);
        Graphics2.loadImage(this.colorId);
    }

    public void layoutChildren() {
        super.layoutChildren();
        this.imageWidth = Graphics2.imageWidth(this.colorId);
        this.imageHeight = Graphics2.imageHeight(this.colorId);
        this.setSize(this.imageWidth, this.imageHeight);
    }

    public void release() {
        super.release();
        Graphics2.unloadImage(this.colorId);
    }

    public void paintSelf(Graphics2 g) {
        g.drawImage(this.colorId, 0, 0, 20);
    }
}
