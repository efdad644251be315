package unnamed;

/* A screen that Device can show: it paints, lays out, updates and takes keys. */
public interface AppHost {
    void paint(Graphics2 g);

    void rebuildLayout();

    /**
     * Can throw InterruptedException, so callers of update must handle an interrupt.
     */
    void update(int elapsed) throws InterruptedException;

    void stopChildren();

    void load(int progress);

    void release();

    boolean handleKey(int key);

    boolean consumesKey(int key);

    boolean isActive();

    void onSelect(int choice);

    int translateKey(int key, int flag);
}
