/**
 * Calls GameCanvas.placeTower each tick until it succeeds once. reset re-arms it.
 */
public final class Ticker {

    private int index;
    private boolean done;

    public Ticker(final int[][] array) {
        this.index = array[0][0];
    }

    public final void reset() {
        this.done = false;
    }

    public final void tick() {
        if (!this.done && GameCanvas.placeTower(this.index)) {
            this.done = true;
        }
    }
}
