/*
 * Draws a list row sized to the screen rather than to a sheet frame: a captioned row shows the
 * caption on the left and the label right-aligned over valueImage, while a row without a caption
 * shows the label at the left. Focus fills the row with highlightColor.
 */
package engine.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.org.GameStrings;

/**
 * A list entry: a caption from GameStrings.texts and a value label on the right, or the label
 * alone. The focused entry is drawn on the highlight colour.
 */
public class MenuItem extends Cell {

    public static int highlightColor = 0;
    /**
     * ButtonGroup.paint draws this at the group's left padding beside a focused, enabled cell, but
     * only when that group's spacingX is above 0.
     */
    public static Image cursor;
    public static Image valueImage;
    public String label;
    private String caption;

    public MenuItem(String label) {
        super(0);
        this.label = label;
        // Replaces the frame size that Cell read: on a 240 pixel wide screen a row is 144 wide.
        width = ImageCache.width * 3 / 5;
        height = Font.getDefaultFont().getHeight() + 4;
    }

    public MenuItem(int textId, int style, String label) {
        this(label);
        this.style = style;
        caption = GameStrings.texts[textId];
    }

    public void paint(int x, int y) {
        Graphics g = ImageCache.graphics;
        if (focused) {
            g.setColor(highlightColor);
            g.fillRect(x, y, width, height);
        }
        g.setColor(0xFFFFFF);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, style, Font.SIZE_MEDIUM));
        if (caption != null) {
            g.drawString(caption, x + 2, y + 2, Graphics.TOP | Graphics.LEFT);
        }
        if (label != null) {
            if (caption != null && valueImage != null) {
                g.drawImage(valueImage, x + width, y, Graphics.TOP | Graphics.RIGHT);
            }
            g.drawString(label, caption == null ? x + 2 : x + width - 2, y + 2,
                    Graphics.TOP | (caption == null ? Graphics.LEFT : Graphics.RIGHT));
        }
    }
}
