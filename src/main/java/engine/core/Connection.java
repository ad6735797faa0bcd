package engine.core;

import engine.ui.Device;

/**
 * Requests to the game server. While cached, which is all this build does, the reply is the
 * listener's own next payload, handed back after the delay (at once when it is 0, before
 * request returns). A reply that fails goes to the listener's showError.
 */
public final class Connection implements Runnable {

    public static Connection instance = new Connection();
    public static boolean cached = false;
    public static int delay = 0;
    private ResponseListener listener;

    public void request(String url, ResponseListener listener) {
        this.listener = listener;
        if (delay == 0) {
            reply();
        } else {
            new Thread(this).start();
        }
    }

    public void run() {
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
        }
        synchronized (Device.canvas) {
            reply();
        }
    }

    private void reply() {
        try {
            listener.handleResponse(listener.nextPayload());
        } catch (RuntimeException e) {
            listener.showError(e.toString());
        }
    }
}
