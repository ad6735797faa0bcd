package game.org;

import engine.ui.ImageCache;
import engine.ui.MenuItem;
import engine.ui.TextItem;
import game.card.MainGame;

import javax.microedition.lcdui.Graphics;

/**
 * The game's texts and settings, the header and the popup.
 */
public final class GameStrings {

    public static String[] texts = new String[33];
    public static int startCredits = ImageCache.parseAmount(GameSetup.DEFAULT_CREDIT);
    // The balance of the first reply, in both modes.
    public static int demoBalance = startCredits;
    public static int textStyle = 0;
    public static int backgroundColor = 0;
    // 0 no popup; 1 a popup that any key closes; 2 one that only its dialog's buttons close.
    public static int popupState = 0;
    public static int[] buttonX = new int[4];
    public static String vibration = "1";
    public static String serverUrl = "http://localhost/";
    public static String playerId = "demo";
    public static String sessionId = "0";
    // Free play with random cards; otherwise the tour of canned cards.
    public static boolean demoMode = true;
    public static String errorText = "The game could not be read. Please try again.";
    private static TextItem popupTitle;
    private static TextItem popupText;

    static {
        texts[1] = "SELECT BET";
        texts[5] = "Help";
        texts[6] = "HELP";
        texts[7] = "Bet";
        texts[21] = "TOUR OVER";
        texts[25] = "ABOUT US";
        texts[29] = "Free play";
        texts[32] = "Game tour";
    }

    public static void showPopup(String title, String text, boolean anyKeyCloses) {
        popupTitle = new TextItem(title, ImageCache.width - 40, 2, 3);
        popupText = new TextItem(text, ImageCache.width - 40, 8);
        MainGame.dialog.trimTo(0);
        popupState = anyKeyCloses ? 1 : 2;
    }

    public static void paintPopup() {
        ImageCache.graphics.setColor(backgroundColor);
        ImageCache.graphics.fillRect(10, 30, ImageCache.width - 20, ImageCache.height - 60);
        ImageCache.graphics.setColor(MenuItem.highlightColor);
        ImageCache.graphics.drawRect(10, 30, ImageCache.width - 21, ImageCache.height - 61);
        popupTitle.paint(20, 36);
        popupText.paint(20, 40 + popupTitle.height);
        MainGame.dialog.paint();
    }

    /**
     * The header band runs through its four frames, a sparkle runs along it, and the balance is
     * drawn in the number font.
     */
    public static void paintHeader(int bandFrame, long elapsed, int sparkleFrame) {
        ImageCache.drawFrame(6, bandFrame % 4, 0, 0, Graphics.TOP | Graphics.LEFT);
        ImageCache.drawFrame(13, sparkleFrame % 9, (int) (elapsed / 20 % ImageCache.width), 2, Graphics.TOP | Graphics.LEFT);
        ImageCache.drawString(10, ImageCache.formatAmount(GameSetup.balanceText), 100, 13, Graphics.HCENTER | Graphics.VCENTER);
    }

    public static void setCredits(int credits) {
        GameSetup.balanceText = ImageCache.valueLabel(credits);
    }
}
