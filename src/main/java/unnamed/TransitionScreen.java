/*
 * Shows a loading bar while stepping its target's load from 0 to 100 in tens, one step per update.
 * On the update where the count reaches 100, it hands the target to Device according to its mode.
 */
package unnamed;

public final class TransitionScreen implements AppHost {
	private AppHost target = null;
	private int measure = 0;
	private int baseLength = 0;
	/* 1: set the target, 2: replace with the target, 3: push the target atop the previous screen */
	private int mode = 1;

	public TransitionScreen(AppHost t) {
		this.target = t;
	}
	
	public TransitionScreen(AppHost t, int mode) {
		this.target = t;
		this.mode = mode;
	}

	public final void paint(Graphics2 g) {
		GameUtils.paintBackground(g, 0);
		g.setFont(1);
		g.drawString(StringTable.getString(29), 104, 104, 33);
		g.bgColor = 0xFFFFFF;
		g.fgColor = 0xFFFFFF;
		g.style = 3;
		g.fillRect(40, 109, baseLength, 5);
	}

	private void setBarWidth(int w) {
		// Maps a 0 to 100 percentage onto a 138 pixel bar; for example, 50 gives 69.
		baseLength = (w * 138) / 100;
	}

	public final void rebuildLayout() {		
		measure = 0;
	}

	public final void update(int elapsedTime) throws InterruptedException {

		if (target != null) {
			setBarWidth(measure);
			target.load(measure);
		}

		if (measure == 100) {
			if(mode == 1)
				Device.setScreen(target);
			else if(mode == 2)
				Device.replaceScreen(target);
			else if(mode == 3) {
				// Mode 3 restores the previous screen so that pushScreen saves it beneath the
				// target.
				Device.popScreen();
				Device.pushScreen(target);
			}

		} else
			measure += 10;
	}

	public final void stopChildren() {
	}

	public final void load(int p) {
	}

	public final void release() {
	}

	public final boolean handleKey(int k) {
		return false;
	}

	public final boolean consumesKey(int k) {
		return false;
	}

	public final boolean isActive() {
		// Returning true makes Device skip key forwarding while loading.
		return true;
	}

	public final void onSelect(int i) {
	}

	public final int translateKey(int key, int aKey) {
		return aKey;
	}
}
