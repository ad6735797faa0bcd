/*
 * Breaks a string into lines once, at construction, and paints them one font height apart in
 * white. Because the item is off, ButtonGroup's selection and touch tests skip it, but it is still
 * drawn, since this paint ignores enabled.
 */
package engine.ui;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text wrapped at a width, at most a number of rows. Style is the font style; a title (style 3)
 * is centred on the screen. Text is not chosen, so it is never selected.
 */
public class TextItem extends Cell {

    private Vector lines = new Vector();

    public TextItem(String text, int width, int rows) {
        this(text, width, rows, 0);
    }

    public TextItem(String text, int width, int rows, int style) {
        super(0);
        this.style = style;
        this.width = width;
        enabled = false;
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        int start = 0;
        // The <= lets empty text, or text ending in a newline, still add one empty line; rows caps
        // how many lines are kept.
        while (start <= text.length() && lines.size() < rows) {
            int end = start;
            int lastSpace = -1;
            while (end < text.length() && text.charAt(end) != '\n') {
                if (text.charAt(end) == ' ') {
                    lastSpace = end;
                }
                // A line breaks at its last space once the bold medium font measures it wider than
                // width; a word with no space after the line's start is never split.
                if (lastSpace > start && font.substringWidth(text, start, end + 1 - start) > width) {
                    end = lastSpace;
                    break;
                }
                end++;
            }
            lines.addElement(text.substring(start, end));
            // Skips the space or newline that the line ended on.
            start = end + 1;
        }
        height = lines.size() * font.getHeight();
    }

    public void paint(int x, int y) {
        Font font = Font.getFont(Font.FACE_SYSTEM, style, Font.SIZE_MEDIUM);
        ImageCache.graphics.setFont(font);
        ImageCache.graphics.setColor(0xFFFFFF);
        for (int i = 0; i < lines.size(); i++) {
            if (style == 3) {
                ImageCache.graphics.drawString((String) lines.elementAt(i), ImageCache.width >> 1,
                        y + i * font.getHeight(), Graphics.TOP | Graphics.HCENTER);
            } else {
                ImageCache.graphics.drawString((String) lines.elementAt(i), x, y + i * font.getHeight(),
                        Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
