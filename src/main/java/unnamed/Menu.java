package unnamed;

/* A scene node that shows one image. */
public class Menu extends SceneNode {
    public int imageId;
    public int imageWidth;
    public int imageHeight;

    public Menu(int imageId, int anchor) {
        super(anchor);
        this.imageId = imageId;
    }

    public void onEvent(int progress) {
        super.onEvent(progress);
        Graphics2.loadImage(this.imageId);
    }

    public void layoutChildren() {
        super.layoutChildren();
        this.imageWidth = Graphics2.imageWidth(this.imageId);
        this.imageHeight = Graphics2.imageHeight(this.imageId);
        this.setSize(this.imageWidth, this.imageHeight);
    }

    public void resetChildren() {
        super.resetChildren();
        Graphics2.unloadImage(this.imageId);
    }

    public void paintSelf(Graphics2 g) {
        g.drawImage(this.imageId, 0, 0, 20);
    }
}
