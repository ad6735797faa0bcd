package game.card;

import engine.ui.Action;
import engine.ui.ButtonGroup;
import engine.ui.Cell;
import engine.ui.Device;
import engine.ui.ImageCache;
import engine.ui.MenuItem;
import engine.ui.TextItem;
import game.actions.ShowScreenAction;
import game.org.GameSetup;
import game.org.GameStrings;

import javax.microedition.lcdui.Graphics;

/**
 * The screens around the card: the menu, the message screen, the popup's dialog and the soft
 * keys.
 */
public final class MainGame {

    // The menu screen; the bet item stands in it too.
    public static ButtonGroup optionsGroup = new ButtonGroup(4);
    public static ButtonGroup statusGroup = optionsGroup;
    // The soft keys are the command bar: left, then right, at the bottom corners.
    public static ButtonGroup softkeys = new ButtonGroup(2);
    public static ButtonGroup commandBar = softkeys;
    public static ButtonGroup dialog = new ButtonGroup(1);
    public static ButtonGroup messageScreen = new ButtonGroup(3);
    public static Action menuAction = new ShowScreenAction(GameSetup.MENU_SCREEN);

    static {
        Cell left = new Cell(17);
        Cell right = new Cell(0);
        softkeys.add(left, 0, ImageCache.height - left.height);
        softkeys.add(right, ImageCache.width - right.width, ImageCache.height - right.height);
        showCommands(false);
        optionsGroup.setPadding(38, 20);
        optionsGroup.setSpacing(25, 3);
        messageScreen.setPadding(38, 20);
        messageScreen.setSpacing(25, 3);
    }

    // The soft keys show once the game has its first reply.
    public static void showCommands(boolean show) {
        softkeys.buttons[0].visible = show;
        softkeys.buttons[1].visible = show;
    }

    // The message screen: a title, a text and an OK that goes back to the card.
    private static void setMessage(String title, String text) {
        messageScreen.trimTo(0);
        messageScreen.insert(new TextItem(title, ImageCache.width - 40, 2, 3), 0, 0);
        messageScreen.insert(new TextItem(text, ImageCache.width - 100, 8), 0, 1);
        messageScreen.insert(new MenuItem("OK"), 0, 2);
        messageScreen.buttons[2].action = new ShowScreenAction(GameSetup.CARD_SCREEN);
        messageScreen.reset();
    }

    public static void showMessage(String title, String text) {
        setMessage(title, text);
        Device.showScreen(GameSetup.MESSAGE_SCREEN);
    }

    public static void showNoCredits() {
        setMessage("NO CREDITS", "Your balance is too low for any bet.");
    }

    public static void showLowCredits() {
        setMessage("LOW CREDITS", "Your balance is too low for this bet. Lower the bet to play.");
    }

    public static void paintSmallScreen() {
        ImageCache.graphics.setClip(0, 0, ImageCache.width, ImageCache.height);
        ImageCache.graphics.setColor(GameStrings.backgroundColor);
        ImageCache.graphics.fillRect(0, 0, ImageCache.width, ImageCache.height);
        ImageCache.graphics.setColor(0xFFFFFF);
        ImageCache.graphics.drawString("The screen is too small", ImageCache.width >> 1, ImageCache.height >> 1,
                Graphics.BASELINE | Graphics.HCENTER);
    }
}
