package engine.ui;

/**
 * A screen that Device draws every frame and hands keys and touches to, while it is on top of
 * ButtonGroup.screenStack.
 */
public abstract class Screen {

    public abstract void render();

    // Runs each time the screen is shown.
    public void refresh() {
    }

    public void pointerDown(int x, int y) {
    }

    public void pointerUp(int x, int y) {
    }

    public void onKeyPress(int keyCode) {
    }

    public void onKeyRelease(int keyCode) {
    }
}
