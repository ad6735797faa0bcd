package engine.ui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Images in numbered slots, each cut into frames. A strip is a row of equal frames, one per
 * character of its frame keys. A sheet has a frame file: its first line is the keys, each line
 * after it is one frame as "x,y,width,height".
 * Amounts are whole cents: formatLong gives "1,234.50", formatShort "1234.5", valueLabel
 * "1234.50", and parseAmount reads each of them back.
 */
public final class ImageCache {

    public static Graphics graphics;
    public static int width;
    public static int height;
    // Set by a screen that has drawn a new frame; Device then shows it.
    public static boolean fullRepaint = false;
    public static Image[] images;
    public static String[] frameKeys;
    public static String[][] frameData;

    public static void loadSheet(int slot, Image image, String dataPath) {
        images[slot] = image;
        String text = readText(dataPath);
        Vector frames = new Vector();
        int start = text.indexOf('\n') + 1;
        frameKeys[slot] = text.substring(0, start).trim();
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            if (text.substring(start, end).trim().length() > 0) {
                frames.addElement(text.substring(start, end).trim());
            }
            start = end + 1;
        }
        frameData[slot] = new String[frames.size()];
        frames.copyInto(frameData[slot]);
    }

    // The frames of a strip are keyed by digit: "0123456789." for a number font of 11 frames.
    public static void loadStrip(int slot, Image image, int frames) {
        images[slot] = image;
        frameKeys[slot] = "0123456789.".substring(0, frames);
        frameData[slot] = null;
    }

    // x, y, width and height of a frame within its slot's image.
    public static int[] frameRect(int slot, int frame) {
        if (frameData[slot] == null) {
            int frameWidth = images[slot].getWidth() / frameKeys[slot].length();
            return new int[] {frame * frameWidth, 0, frameWidth, images[slot].getHeight()};
        }
        String data = frameData[slot][frame];
        int[] rect = new int[4];
        int start = 0;
        for (int i = 0; i < 4; i++) {
            int end = data.indexOf(',', start);
            if (end < 0) {
                end = data.length();
            }
            rect[i] = Integer.parseInt(data.substring(start, end).trim());
            start = end + 1;
        }
        return rect;
    }

    public static void drawFrame(int slot, int frame, int x, int y, int anchor) {
        int[] rect = frameRect(slot, frame);
        graphics.drawRegion(images[slot], rect[0], rect[1], rect[2], rect[3], Sprite.TRANS_NONE, x, y, anchor);
    }

    // Draws the text frame by frame; a character that has no frame is left out.
    public static void drawString(int slot, String text, int x, int y, int anchor) {
        int[][] rects = new int[text.length()][];
        int textWidth = 0;
        int textHeight = 0;
        for (int i = 0; i < text.length(); i++) {
            int frame = frameKeys[slot].indexOf(text.charAt(i));
            if (frame > -1) {
                rects[i] = frameRect(slot, frame);
                textWidth += rects[i][2];
                textHeight = rects[i][3];
            }
        }
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= textWidth >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= textWidth;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= textHeight >> 1;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= textHeight;
        }
        for (int i = 0; i < rects.length; i++) {
            int[] rect = rects[i];
            if (rect != null) {
                graphics.drawRegion(images[slot], rect[0], rect[1], rect[2], rect[3], Sprite.TRANS_NONE, x, y,
                        Graphics.TOP | Graphics.LEFT);
                x += rect[2];
            }
        }
    }

    // An amount with grouped thousands and two decimals; none at all for nothing.
    public static String formatLong(int cents) {
        if (cents <= 0) {
            return "";
        }
        String whole = "" + cents / 100;
        StringBuffer grouped = new StringBuffer();
        for (int i = 0; i < whole.length(); i++) {
            if (i > 0 && (whole.length() - i) % 3 == 0) {
                grouped.append(',');
            }
            grouped.append(whole.charAt(i));
        }
        return grouped.toString() + "." + twoDigits(cents % 100);
    }

    // An amount with no zero decimals: "2", "2.5", "2.05".
    public static String formatShort(int cents) {
        String text = "" + cents / 100;
        if (cents % 100 != 0) {
            text = text + "." + twoDigits(cents % 100);
            if (text.endsWith("0")) {
                text = text.substring(0, text.length() - 1);
            }
        }
        return text;
    }

    public static String valueLabel(int cents) {
        return cents / 100 + "." + twoDigits(cents % 100);
    }

    // Reads any of the forms above back to cents; other characters, such as the grouping
    // commas, are skipped.
    public static int parseAmount(String text) {
        int whole = 0;
        int cents = 0;
        int decimals = -1;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '.') {
                decimals = 0;
            } else if (c >= '0' && c <= '9') {
                if (decimals < 0) {
                    whole = whole * 10 + c - '0';
                } else if (decimals < 2) {
                    cents = cents * 10 + c - '0';
                    decimals++;
                }
            }
        }
        return whole * 100 + (decimals == 1 ? cents * 10 : cents);
    }

    // The header's number font has digits and a dot only.
    public static String formatAmount(String amount) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < amount.length(); i++) {
            if (amount.charAt(i) != ',') {
                text.append(amount.charAt(i));
            }
        }
        return text.toString();
    }

    private static String twoDigits(int value) {
        return (value < 10 ? "0" : "") + value;
    }

    private static String readText(String path) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            InputStream in = ImageCache.class.getResourceAsStream(path);
            int b;
            while ((b = in.read()) != -1) {
                bytes.write(b);
            }
            in.close();
        } catch (IOException e) {
        }
        return new String(bytes.toByteArray());
    }
}
