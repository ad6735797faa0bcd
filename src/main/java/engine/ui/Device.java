package engine.ui;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

import game.card.MainGame;
import game.org.GameStrings;

/**
 * The canvas: a full screen loop that draws the screen on top of ButtonGroup.screenStack every
 * frame and hands it the keys and touches. Keys reach a screen as the digits '0'..'9', the game
 * actions UP 1, LEFT 2, RIGHT 5, DOWN 6 and FIRE 8, and the soft keys as 3 (left) and 4 (right).
 * While a popup waits for its own buttons (popupState 2) the popup's dialog takes the input.
 */
public final class Device extends GameCanvas implements Runnable {

    public static Device canvas;
    public static Display display;
    public static boolean touchScreen;
    // The screen is lower than the 240 pixels that the layout is made for.
    public static boolean limitedHeight;
    public static Screen[] screens = new Screen[4];
    private static int delay = 50;

    public Device(MIDlet midlet) {
        super(false);
        setFullScreenMode(true);
        canvas = this;
        display = Display.getDisplay(midlet);
        touchScreen = hasPointerEvents();
        limitedHeight = getHeight() < 240;
        ImageCache.graphics = getGraphics();
        ImageCache.width = getWidth();
        ImageCache.height = getHeight();
    }

    public static void showScreen(int id) {
        show(screens[id]);
    }

    // Shows the screen on top, going back down to it where it is already in the stack.
    public static void show(Screen screen) {
        int index = ButtonGroup.screenStack.indexOf(screen);
        if (index < 0) {
            ButtonGroup.screenStack.push(screen);
        } else {
            ButtonGroup.screenStack.setSize(index + 1);
        }
        screen.refresh();
    }

    public static void setDelay(int ms) {
        delay = ms;
    }

    // The soft keys, at the bottom corners.
    public static void paintStatus() {
        MainGame.softkeys.paint();
    }

    public void run() {
        while (true) {
            long start = System.currentTimeMillis();
            synchronized (this) {
                ((Screen) ButtonGroup.screenStack.peek()).render();
            }
            if (ImageCache.fullRepaint) {
                ImageCache.fullRepaint = false;
                flushGraphics();
            }
            try {
                Thread.sleep(Math.max(1, delay - (System.currentTimeMillis() - start)));
            } catch (InterruptedException e) {
            }
        }
    }

    protected synchronized void keyPressed(int keyCode) {
        input().onKeyPress(code(keyCode));
    }

    protected synchronized void keyReleased(int keyCode) {
        input().onKeyRelease(code(keyCode));
    }

    // A touch on a soft key is that soft key.
    protected synchronized void pointerPressed(int x, int y) {
        int softkey = MainGame.softkeys.hitTest(x, y, 1);
        if (softkey > -1) {
            input().onKeyPress(softkey + 3);
        } else {
            input().pointerDown(x, y);
        }
    }

    protected synchronized void pointerReleased(int x, int y) {
        int softkey = MainGame.softkeys.hitTest(x, y, 2);
        if (softkey > -1) {
            input().onKeyRelease(softkey + 3);
        } else {
            input().pointerUp(x, y);
        }
    }

    private static Screen input() {
        if (GameStrings.popupState == 2) {
            return MainGame.dialog;
        }
        return (Screen) ButtonGroup.screenStack.peek();
    }

    private int code(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return keyCode;
        }
        if (keyCode == -6) {
            return 3;
        }
        if (keyCode == -7) {
            return 4;
        }
        return getGameAction(keyCode);
    }
}
