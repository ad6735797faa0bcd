/*
 * Starts the game on a 180-high screen and checks that no card is drawn. After 300 ms of frames,
 * pixel (5, 5) is the background colour, and key code 3 leaves the menu selection unchanged.
 */
package game.card;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.junit.Test;

import engine.ui.Device;
import game.org.GameStrings;

/**
 * The game started on a screen under 200 high, in a JVM of its own, as each test class has.
 */
public class SmallScreenTest {

    @Test
    public void aSmallScreenShowsTheNoticeInsteadOfTheCard() throws Exception {
        CardGameTest.start("180");
        assertTrue(Device.limitedHeight);
        Thread.sleep(300);
        // Reads GameCanvas's private buffer by reflection, and the mask drops the alpha byte.
        Field buffer = GameCanvas.class.getDeclaredField("offscreenBuffer");
        buffer.setAccessible(true);
        int[] pixel = new int[1];
        synchronized (Device.canvas) {
            ((Image) buffer.get(Device.canvas)).getRGB(pixel, 0, 1, 5, 5, 1, 1);
        }
        assertEquals(GameStrings.backgroundColor, pixel[0] & 0xFFFFFF);
        int selected = CardScreen.menu.selected;
        CardGameTest.card().onKeyPress(3);
        assertEquals(selected, CardScreen.menu.selected);
    }
}
