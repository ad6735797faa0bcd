package engine.core;

/**
 * Counts time: per slot, the periods gone by since the slot was started.
 */
public final class Timers {

    private long created = System.currentTimeMillis();
    private long[] starts = new long[4];
    private int[] periods = new int[4];

    public void start(int slot, int ms) {
        starts[slot] = System.currentTimeMillis();
        periods[slot] = ms;
    }

    public int get(int slot) {
        return (int) ((System.currentTimeMillis() - starts[slot]) / periods[slot]);
    }

    // Milliseconds since these timers were made.
    public long elapsed() {
        return System.currentTimeMillis() - created;
    }
}
