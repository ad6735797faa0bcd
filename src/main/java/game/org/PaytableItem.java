package game.org;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import engine.ui.Cell;
import engine.ui.ImageCache;

/**
 * The help screen's paytable: each symbol, shown small, and what it pays. Row i is symbol 5 - i,
 * which pays PAYOUT_TABLE[i] times the bet.
 */
public final class PaytableItem extends Cell {

    public PaytableItem() {
        super(0);
        enabled = false;
        width = 120;
        height = 6 * 26;
    }

    public void paint(int x, int y) {
        Graphics g = ImageCache.graphics;
        g.setFont(Font.getDefaultFont());
        for (int i = 0; i < 6; i++) {
            g.setClip(x, y + i * 26, 30, 24);
            ImageCache.drawFrame(17, 5 - i, x, y + i * 26, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, ImageCache.width, ImageCache.height);
            g.setColor(0xFFFFFF);
            g.drawString("x " + GameSetup.PAYOUT_TABLE[i], x + 40, y + i * 26 + 4, Graphics.TOP | Graphics.LEFT);
        }
    }
}
