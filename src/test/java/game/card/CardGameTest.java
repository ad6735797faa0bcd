/*
 * Boots the real MIDlet once for the class in the headless emulator, then plays it through the
 * entry points a phone uses: key press and release pairs, and pointer down and up pairs, on
 * whatever screen tops the screen stack. Each test starts from free play, reset by the @Before
 * method, while the canvas thread keeps drawing frames and finishing cards in the background. The
 * helpers hold the canvas's lock around each input so that these steps do not interleave with
 * other code that locks it. waitIdle polls until button 0 is back on image 24, which is how a test
 * knows a dealt card is done.
 */
package game.card;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

import engine.core.Connection;
import engine.core.Response;
import engine.ui.ButtonGroup;
import engine.ui.Cell;
import engine.ui.Device;
import engine.ui.ImageCache;
import engine.ui.MenuItem;
import engine.ui.Screen;
import game.GameBootstrap;
import game.action.ModeAction;
import game.org.GameSetup;
import game.org.GameStrings;
import game.org.PaytableItem;

import javax.microedition.lcdui.Canvas;

/**
 * The game started as the host starts it, driven through its key and touch handlers.
 */
public class CardGameTest {

    @BeforeClass
    public static void start() throws Exception {
        // Uses a 240-high screen; SmallScreenTest calls the same starter with a lower height.
        start("240");
    }

    // Starts the MIDlet in the host with no display, on a screen 320 wide and this high.
    static void start(String height) throws Exception {
        Headless.main(new String[] {"--rms", "memory", "--resizableDevice", "320", height,
                "--appclassloader", "system", "game.org.SP_MIDlet"});
        // Polls for at most 200 × 50 ms, ten seconds, until startApp has made the canvas and a
        // screen is on the stack; a timeout does not fail here but in the tests.
        for (int i = 0; i < 200 && (Device.canvas == null || ButtonGroup.screenStack.isEmpty()); i++) {
            Thread.sleep(50);
        }
    }

    // Free play at the lowest bet and the start balance, as after a restart.
    @Before
    public void freePlay() {
        synchronized (Device.canvas) {
            Connection.delay = 0;
            // Rebuilding the bet list here also undoes the two-bet list that
            // theBetListIsRebuiltOneEntryABet leaves behind.
            GameSetup.updateBetSelection(true);
            new ModeAction(0).perform();
        }
    }

    static CardScreen card() {
        return (CardScreen) Device.screens[GameSetup.CARD_SCREEN];
    }

    private static Screen top() {
        return (Screen) ButtonGroup.screenStack.peek();
    }

    static void key(Screen screen, int code) {
        synchronized (Device.canvas) {
            screen.onKeyPress(code);
            screen.onKeyRelease(code);
        }
    }

    private static void touch(Screen screen, int x, int y) {
        synchronized (Device.canvas) {
            screen.pointerDown(x, y);
            screen.pointerUp(x, y);
        }
    }

    // Chooses a menu entry: 0 Help, 1 Free play, 2 Game tour, 3 the bet.
    private static void menu(int entry) {
        // Key code 4 opens the options group from the card. Four UP presses reach the first entry
        // from wherever the selection was left, because a move stops at the end instead of
        // wrapping.
        key(card(), 4);
        for (int i = 0; i < 4; i++) {
            key(top(), Canvas.UP);
        }
        for (int i = 0; i < entry; i++) {
            key(top(), Canvas.DOWN);
        }
        key(top(), Canvas.FIRE);
    }

    private static int revealed() {
        int count = 0;
        for (int i = 0; i < 6; i++) {
            count += CardScreen.cellRevealed[i] ? 1 : 0;
        }
        return count;
    }

    // Waits, while the frames are drawn, until the card in play is done and its last frame drawn.
    private static void waitIdle() throws InterruptedException {
        // Image 24 is New and 25 is Show, so button 0 back on 24 means the card is done; a test
        // that ends here keeps the next test's first KEY_NUM1 from being taken as Show.
        for (int i = 0; i < 200 && CardScreen.menu.buttons[0].imageId != 24; i++) {
            Thread.sleep(50);
        }
        synchronized (Device.canvas) {
            assertEquals(24, CardScreen.menu.buttons[0].imageId);
        }
    }

    private static int balance() {
        return ImageCache.parseAmount(GameSetup.balanceText);
    }

    @Test
    public void startsWithTheCardAndTheRefreshReply() {
        assertSame(card(), top());
        // Bets run from 2.00 at entry 1 to 100.00 at entry 16, and cost is in hundredths, so the
        // 2.00 bet is 200.
        assertEquals(17, GameSetup.betMenu.count);
        assertEquals("2.00", ((MenuItem) GameSetup.betMenu.buttons[1]).label);
        assertEquals("100.00", ((MenuItem) GameSetup.betMenu.buttons[16]).label);
        assertEquals(GameStrings.demoBalance, balance());
        assertEquals(200, CardScreen.cost);
        assertEquals("2.00", CardScreen.displayAmount);
    }

    @Test
    public void betButtonsMoveTheBetAndStopAtTheEnds() {
        // Button 2 lowers the bet and is disabled at the lowest bet. KEY_NUM2 raises the bet one
        // step, from 200 to 300, and KEY_NUM3 lowers it.
        assertFalse(CardScreen.menu.buttons[2].enabled);
        key(card(), Canvas.KEY_NUM2);
        assertEquals(300, CardScreen.cost);
        assertEquals("3.00", CardScreen.displayAmount);
        key(card(), Canvas.KEY_NUM3);
        assertEquals(200, CardScreen.cost);
        // Twenty raises overshoot the list, so the bet stops at 10000, where button 1 is disabled.
        for (int i = 0; i < 20; i++) {
            key(card(), Canvas.KEY_NUM2);
        }
        assertEquals(10000, CardScreen.cost);
        assertFalse(CardScreen.menu.buttons[1].enabled);
        assertTrue(CardScreen.menu.buttons[2].enabled);
    }

    @Test
    public void newTakesTheBetAndDealsACard() throws InterruptedException {
        int before = balance();
        // The bet is taken as soon as New is pressed, before any reply, and button 0 turns to Show
        // with all six cells covered.
        key(card(), Canvas.KEY_NUM1);
        assertEquals(before - 200, balance());
        assertEquals(25, CardScreen.menu.buttons[0].imageId);
        assertEquals(0, revealed());
        key(card(), 3);
        waitIdle();
    }

    @Test
    public void scratchOpensACellOnce() throws InterruptedException {
        key(card(), Canvas.KEY_NUM1);
        // A second KEY_NUM4 opens nothing more, and FIRE then opens cell 1.
        key(card(), Canvas.KEY_NUM4);
        assertTrue(CardScreen.cellRevealed[0]);
        key(card(), Canvas.KEY_NUM4);
        assertEquals(1, revealed());
        key(card(), Canvas.FIRE);
        assertTrue(CardScreen.cellRevealed[1]);
        int[] cell = GameBootstrap.cellPositions[5];
        // A touch 40 right and 30 below cell 5's position lands inside it. A touch at (1, 100)
        // hits no cell, so the count stays at three.
        touch(card(), cell[0] + 40, cell[1] + 30);
        assertTrue(CardScreen.cellRevealed[5]);
        touch(card(), 1, 100);
        assertEquals(3, revealed());
        key(card(), Canvas.KEY_NUM1);
        waitIdle();
    }

    @Test
    public void showOpensEveryCell() throws InterruptedException {
        key(card(), Canvas.KEY_NUM1);
        key(card(), Canvas.KEY_NUM1);
        assertEquals(6, revealed());
        waitIdle();
    }

    @Test
    public void aWinIsPaidShownAndPulses() throws InterruptedException {
        // Deals up to 50 cards until one wins, and checks on each card that the balance moved by
        // the 200 bet and the win: 10000 before and a 1000 win leave 10800.
        for (int i = 0; i < 50 && CardScreen.displayText.length() == 0; i++) {
            int before = balance();
            key(card(), Canvas.KEY_NUM1);
            key(card(), Canvas.KEY_NUM1);
            waitIdle();
            int win = ImageCache.parseAmount(CardScreen.displayText);
            assertEquals(before - 200 + win, balance());
        }
        assertTrue(CardScreen.displayText.length() > 0);
        assertTrue(CardScreen.pulsing);
    }

    @Test
    public void freePlayCardsAgreeWithTheirWin() {
        synchronized (Device.canvas) {
            for (int n = 0; n < 2000; n++) {
                Response reply = new Response(card().nextPayload());
                // A reply reads "newcard-ok", then the new credits, the win and six symbols from 0
                // to 5.
                assertEquals("newcard-ok", reply.next());
                int credits = Integer.parseInt(reply.next());
                int win = Integer.parseInt(reply.next());
                int[] counts = new int[6];
                int triple = -1;
                for (int i = 0; i < 6; i++) {
                    int symbol = Integer.parseInt(reply.next());
                    // If two symbols reach three, the later one is kept as the triple.
                    if (++counts[symbol] == 3) {
                        triple = symbol;
                    }
                }
                // The credits are the balance plus the win, because the bet was already taken when
                // New was pressed.
                assertEquals(balance() + win, credits);
                // Symbol s pays PAYOUT_TABLE[5 - s] times the 200 bet, in the paytable's row
                // order. A triple of symbol 5 pays PAYOUT_TABLE[0] × 200, and no triple pays 0.
                assertEquals(triple < 0 ? 0 : GameSetup.PAYOUT_TABLE[5 - triple] * 200, win);
            }
        }
    }

    @Test
    public void tooLittleCreditShowsAMessage() {
        // Leaves 100 credits, fewer than the 200 bet, so New shows the message screen, takes
        // nothing and leaves button 0 on New.
        CardScreen.deductCredits(CardScreen.getCredits() - 100);
        key(card(), Canvas.KEY_NUM1);
        assertSame(MainGame.messageScreen, top());
        assertEquals(24, CardScreen.menu.buttons[0].imageId);
        key(top(), Canvas.FIRE);
        assertSame(card(), top());
        // At the 300 bet, 250 credits are again too few and stay at 250.
        key(card(), Canvas.KEY_NUM2);
        CardScreen.deductCredits(CardScreen.getCredits() - 250);
        key(card(), Canvas.KEY_NUM1);
        assertSame(MainGame.messageScreen, top());
        assertEquals(250, CardScreen.getCredits());
        key(top(), Canvas.FIRE);
        assertSame(card(), top());
    }

    @Test
    public void theTourDealsItsCardsThenEnds() throws InterruptedException {
        new ModeAction(1).perform();
        // Entries 1 to length − 2 of SERVER_MESSAGES are dealt as cards, and each must win 200 ×
        // TOUR_MULTIPLIERS[i]. One more New after them ends the tour.
        for (int i = 1; i < GameSetup.SERVER_MESSAGES.length - 1; i++) {
            key(card(), Canvas.KEY_NUM1);
            // Waits for Show so that the second KEY_NUM1 is taken as Show and not as another New.
            for (int wait = 0; wait < 100 && CardScreen.menu.buttons[0].imageId != 25; wait++) {
                Thread.sleep(50);
            }
            key(card(), Canvas.KEY_NUM1);
            waitIdle();
            assertEquals(200 * GameSetup.TOUR_MULTIPLIERS[i], ImageCache.parseAmount(CardScreen.displayText));
        }
        key(card(), Canvas.KEY_NUM1);
        // The tour's end disables button 0 and opens a popup in state 2, which only the dialog's
        // buttons close. It is still open after 200 ms, and FIRE on the dialog clears it and
        // leaves the options group on top.
        for (int wait = 0; wait < 100 && GameStrings.popupState != 2; wait++) {
            Thread.sleep(50);
        }
        assertFalse(CardScreen.menu.buttons[0].enabled);
        Thread.sleep(200);
        assertEquals(2, GameStrings.popupState);
        key(MainGame.dialog, Canvas.FIRE);
        assertSame(MainGame.optionsGroup, top());
        assertEquals(0, GameStrings.popupState);
    }

    @Test
    public void unreadableRepliesShowAMessageAndLeaveTheCardIdle() throws InterruptedException {
        synchronized (Device.canvas) {
            // A credits field of "x" cannot be read, so the message screen shows; an error reply
            // does the same.
            card().handleResponse("newcard-ok~x");
        }
        assertSame(MainGame.messageScreen, top());
        key(top(), Canvas.FIRE);
        card().handleResponse("newcard-error~Sorry~No card");
        assertSame(MainGame.messageScreen, top());
        // Key code 4 also closes the message. The card then deals normally, so the failed replies
        // left it idle.
        key(top(), 4);
        key(card(), Canvas.KEY_NUM1);
        assertEquals(25, CardScreen.menu.buttons[0].imageId);
        key(card(), Canvas.KEY_NUM1);
        waitIdle();
    }

    @Test
    public void menuOpensAndGoesBack() {
        key(card(), 4);
        assertSame(MainGame.optionsGroup, top());
        key(top(), 4);
        assertSame(card(), top());
    }

    @Test
    public void theBetListSetsTheBet() {
        // Twenty DOWN presses stop on the last bet, 100.00. FIRE sets it and returns to the
        // options group.
        menu(3);
        assertSame(GameSetup.betMenu, top());
        for (int i = 0; i < 20; i++) {
            key(top(), Canvas.DOWN);
        }
        key(top(), Canvas.FIRE);
        assertEquals("100.00", GameSetup.betItem.label);
        assertSame(MainGame.optionsGroup, top());
        key(top(), 4);
        assertEquals(10000, CardScreen.cost);
        assertFalse(CardScreen.menu.buttons[1].enabled);
        menu(3);
        for (int i = 0; i < 20; i++) {
            key(top(), Canvas.UP);
        }
        key(top(), Canvas.FIRE);
        key(top(), 4);
        assertEquals(200, CardScreen.cost);
        assertFalse(CardScreen.menu.buttons[2].enabled);
    }

    @Test
    public void theBetListIsRebuiltOneEntryABet() {
        int[] bets = CardScreen.betAmounts;
        // Two bets give three entries, one for each bet plus entry 0. Building twice gives the
        // same count, so a rebuild replaces entries instead of adding to them.
        CardScreen.betAmounts = new int[] {100, 500};
        GameSetup.updateBetSelection(true);
        GameSetup.updateBetSelection(true);
        assertEquals(3, GameSetup.betMenu.count);
        assertEquals("1.00", GameSetup.betItem.label);
        CardScreen.betAmounts = bets;
    }

    @Test
    public void helpShowsThePaytableAndTheSections() {
        menu(0);
        ButtonGroup help = (ButtonGroup) top();
        // The count is 3 plus two entries for each help text, so four texts give 11.
        assertTrue(help.buttons[1] instanceof PaytableItem);
        assertEquals(3 + 2 * GameSetup.HELP_TEXTS.length, help.count);
        key(help, 4);
        assertSame(MainGame.optionsGroup, top());
    }

    @Test
    public void keyHelpShowsOnAKeypadPhoneOnly() {
        synchronized (Device.canvas) {
            // On a keypad phone the start popup survives showing the card, and the first key only
            // closes it without dealing.
            Device.touchScreen = false;
            GameStrings.showPopup("Help", GameSetup.HELP_KEYS_TEXT, true);
            Device.screens[GameSetup.CARD_SCREEN] = new CardScreen();
            Device.show(card());
            assertEquals(1, GameStrings.popupState);
            key(card(), Canvas.KEY_NUM1);
            assertEquals(0, GameStrings.popupState);
            assertEquals(24, CardScreen.menu.buttons[0].imageId);
            // With a touch screen, showing a fresh card screen clears the popup.
            Device.touchScreen = true;
            GameStrings.showPopup("Help", GameSetup.HELP_KEYS_TEXT, true);
            ButtonGroup.screenStack.removeAllElements();
            Device.screens[GameSetup.CARD_SCREEN] = new CardScreen();
            Device.show(card());
            assertEquals(0, GameStrings.popupState);
        }
    }

    @Test
    public void modesSwitchAndStartOver() throws InterruptedException {
        key(card(), Canvas.KEY_NUM1);
        key(card(), Canvas.KEY_NUM1);
        waitIdle();
        // Entry 2 switches to the tour, restores the start balance after the card just played and
        // starts the tour at card 1.
        menu(2);
        assertFalse(GameStrings.demoMode);
        assertSame(card(), top());
        assertEquals(GameStrings.startCredits, balance());
        assertEquals(1, GameSetup.cardIndex);
    }

    @Test
    public void amountsReadBackFromEveryForm() {
        // Each amount in hundredths survives a round trip through the long, short and label forms.
        // The long form groups thousands, the short form drops a trailing zero, and formatAmount
        // removes the commas.
        int[] amounts = {1, 10, 205, 250, 200, 123456, 100000};
        for (int i = 0; i < amounts.length; i++) {
            assertEquals(amounts[i], ImageCache.parseAmount(ImageCache.formatLong(amounts[i])));
            assertEquals(amounts[i], ImageCache.parseAmount(ImageCache.formatShort(amounts[i])));
            assertEquals(amounts[i], ImageCache.parseAmount(ImageCache.valueLabel(amounts[i])));
        }
        assertEquals("1,234.56", ImageCache.formatLong(123456));
        assertEquals("2.5", ImageCache.formatShort(250));
        assertEquals("1234.56", ImageCache.formatAmount("1,234.56"));
        assertEquals("", ImageCache.formatLong(0));
    }

    @Test
    public void aReplySplitsIntoItsFields() {
        // Two adjacent separators give an empty field, and reading past the last field also gives
        // an empty string.
        Response reply = new Response("a~~b");
        assertEquals("a", reply.next());
        assertEquals("", reply.next());
        assertEquals("b", reply.next());
        assertEquals("", reply.next());
    }

    @Test
    public void aGroupMovesStopsAndIsHit() {
        // Three 10 × 10 cells sit at x 0, 20 and 40, with the middle one disabled. A move from
        // cell 0 skips to cell 2 and returns true; a move past the end returns false and stays.
        ButtonGroup group = new ButtonGroup(1);
        for (int i = 0; i < 3; i++) {
            Cell cell = new Cell(0);
            cell.width = 10;
            cell.height = 10;
            group.add(cell, i * 20, 0);
        }
        group.buttons[1].enabled = false;
        group.selectFirst();
        assertTrue(group.moveSelection(1));
        assertEquals(2, group.selected);
        assertFalse(group.moveSelection(1));
        assertEquals(2, group.selected);
        // hitTest gives -1 for the disabled cell, for a point below the cells, and for a third
        // argument of 2 instead of the group's 1.
        assertEquals(2, group.hitTest(45, 5, 1));
        assertEquals(-1, group.hitTest(25, 5, 1));
        assertEquals(-1, group.hitTest(45, 15, 1));
        assertEquals(0, group.hitTest(5, 5, 1));
        assertEquals(-1, group.hitTest(45, 5, 2));
    }
}
