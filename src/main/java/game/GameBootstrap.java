package game;

import engine.ui.ImageCache;
import game.org.GameStrings;

/**
 * The card's layout: two rows of three 85 x 68 cells, and the four buttons along the bottom.
 */
public final class GameBootstrap {

    public static int displayWidth;
    // x, y of each cell; cells 0..2 are the top row.
    public static int[][] cellPositions = new int[6][2];

    public static void init() {
        displayWidth = ImageCache.width;
        for (int i = 0; i < 6; i++) {
            cellPositions[i][0] = (displayWidth - 287) / 2 + (i % 3) * 101;
            cellPositions[i][1] = 34 + (i / 3) * 76;
        }
    }

    // The buttons are spread evenly, as wide as the New button's frame.
    public static void loadImages() {
        int buttonWidth = ImageCache.frameRect(12, 24)[2];
        int gap = (displayWidth - 4 * buttonWidth) / 5;
        for (int i = 0; i < 4; i++) {
            GameStrings.buttonX[i] = gap + i * (buttonWidth + gap);
        }
    }
}
