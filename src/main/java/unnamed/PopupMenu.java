package unnamed;

/* The device's popup: Device asks it first; nothing in the game opens it. */
public final class PopupMenu {
    private static boolean open;

    public static final boolean isOpen() {
        return open;
    }

    /**
     * Any key closes the popup; which key it was is not used.
     */
    public static final void handleKey(int keyCode) {
        open = false;
    }

    public static final void update() {
    }

    public static final void paint(Graphics2 g) {
    }
}
