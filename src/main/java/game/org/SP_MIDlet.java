package game.org;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import engine.ui.Device;
import game.card.CardScreen;
import game.card.MainGame;

/**
 * The MIDlet that the phone starts: the canvas, the assets and screens, then the card screen.
 */
public final class SP_MIDlet extends MIDlet {

    protected void startApp() {
        if (Device.canvas != null) {
            return;
        }
        new Device(this);
        GameSetup.initAssets();
        GameSetup.loadImages();
        GameSetup.buildScreens();
        GameSetup.updateBetSelection(true);
        // A keypad phone first shows the keys; the card screen clears this on a touch screen.
        GameStrings.showPopup(GameStrings.texts[5], GameSetup.HELP_KEYS_TEXT, true);
        Device.screens[GameSetup.MESSAGE_SCREEN] = MainGame.messageScreen;
        Device.screens[GameSetup.MENU_SCREEN] = MainGame.optionsGroup;
        Device.screens[GameSetup.CARD_SCREEN] = new CardScreen();
        Device.display.setCurrent(Device.canvas);
        Device.showScreen(GameSetup.START_SCREEN);
        new Thread(Device.canvas).start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    // A missing image is null.
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            return null;
        }
    }
}
