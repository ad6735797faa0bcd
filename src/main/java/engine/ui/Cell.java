package engine.ui;

import javax.microedition.lcdui.Graphics;

/**
 * A button: a frame of the button sheet in ImageCache slot 12, and the action it performs.
 */
public class Cell {

    public int imageId;
    public boolean enabled = true;
    public boolean focused = false;
    public boolean checked = false;
    public boolean visible = true;
    public int width;
    public int height;
    public int anchor = Graphics.TOP | Graphics.LEFT;
    public int style = 0;
    public Action action;

    public Cell(int imageId) {
        this.imageId = imageId;
        if (ImageCache.images[12] != null) {
            int[] frame = ImageCache.frameRect(12, imageId);
            width = frame[2];
            height = frame[3];
        }
    }

    public Cell(int imageId, Action action) {
        this(imageId);
        this.action = action;
    }

    // A cell that is off is not drawn.
    public void paint(int x, int y) {
        if (enabled) {
            ImageCache.drawFrame(12, imageId, x, y, anchor);
        }
    }
}
