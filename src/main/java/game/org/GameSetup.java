/*
 * Holds the static settings and shared state of a scratch-card game: screen ids, help and paytable
 * text, payout multipliers, canned demo server replies, loaded images and the bet and help menus.
 * initAssets runs first: it sizes the ImageCache arrays that loadImages later writes into by
 * index. buildScreens creates betMenu and betItem, so it must run before updateBetSelection or
 * setMenuVisible. updateBetSelection then keeps the bet list and the shown bet label in step with
 * CardScreen.cost and CardScreen.betAmounts.
 */
package game.org;

import engine.core.ScreenManager;
import engine.ui.ButtonGroup;
import engine.ui.ImageCache;
import engine.ui.MenuItem;
import engine.ui.TextItem;

import game.action.BetListener;
import game.action.HelpAction;
import game.action.ModeAction;
import game.GameBootstrap;
import game.card.CardScreen;
import game.card.MainGame;

import javax.microedition.lcdui.Image;

public final class GameSetup {

    public static int MESSAGE_SCREEN = 1;
    public static int MENU_SCREEN = 2;
    public static int CARD_SCREEN = 3;
    public static String DEFAULT_CREDIT = "100";
    public static int PENALTY_OFFSET = -10;
    public static int START_SCREEN = 2;
    /**
     * Each row is a title and a body, and buildScreens adds them to the help menu as two TextItems
     * in that order.
     */
    public static String[][] HELP_TEXTS = {
        {
            "ABOUT THE GAME",
            "Scratch Card is a game of chance and consists of a 2 by 3 scratch card.\nThe objective of the game is to get three of the same symbol on the scratch card.\n\nYou can win up to fifty times the amount bet. The payout is dependent on the winning combination formed.\n\nFor more info, see the Paytable in the Help & Support Menu."
        },
        {
            "PLAYING THE GAME",
            "Press Bet+ or Bet- to set your bet.\nPress New to start a new game.\n\nPress Show to scratch all cards and reveal your winnings at once, or Select to scratch them one-by-one.\nAlternatively, use keys 4-9 to scratch the cards one-by-one, according to their respective location on the screen."
        },
        {
            GameStrings.texts[25],
            "Nimbus Demo Mobile Casino is a mobile casino for demonstration purposes only.\n\nNimbus is the provider of the leading wireless casino system which powers Nimbus Demo Mobile Casino.\n\nNimbus has partnered with Orbitex, the leading supplier of online gaming solutions since 1994, to provide a complete mobile gaming platform, utilizing Orbitex's world-leading interactive Casino Management Systems.\n\nNimbus is widely regarded as the pioneer in top-quality, fully-functional mobile gaming."
        },
        {
            "BANKING INFO",
            "Register your Credit or Debit Card in the Banking section. Once registered, you can deposit in the Casino Lobby or games.For more payment options and withdrawals contact Customer Support or visit the Banking section on our site <site>"
        }
    };
    /**
     * Key hints for the card screen; nothing in this class reads it.
     */
    public static String HELP_KEYS_TEXT =
            "\nUse 1 for a New card" +
            "\n2 for Bet+" +
            "\n3 for Bet-\n";
    /**
     * Six multipliers, from highest to lowest, with 50 as the top payout the help text promises.
     */
    public static final int[] PAYOUT_TABLE = {50, 20, 10, 5, 2, 1};
    // Canned server replies played back during the demo tour
    public static final String[][] SERVER_MESSAGES = {
        {
            "refresh-ok~16~200~300~400~500~600~700~800~900~1000~1200~1400~1600~1800~2000~5000~10000~" + GameStrings.demoBalance + "~0~255~255~255~255~255~255~200",
            ""
        },
        {
            "newcard-ok~100000~",
            "~0~1~4~5~0~1"
        },
        {
            "newcard-ok~100000~",
            "~1~5~1~1~3~0"
        },
        {
            "newcard-ok~100000~",
            "~2~2~5~2~4~3"
        },
        {
            "newcard-ok~100000~",
            "~1~2~5~1~3~1"
        },
        {
            "newcard-ok~100000~",
            "~0~2~0~1~0~1"
        },
        {
            "demo-over~" + "Thank you for taking our game tour. We hope you enjoyed it.\n\nTo play for real, press the OK button.",
            ""
        }
    };
    /**
     * Has seven entries, one per SERVER_MESSAGES row, so one index can walk both arrays; the
     * refresh row and the demo-over row carry 0.
     */
    public static final int[] TOUR_MULTIPLIERS = {0, 0, 2, 5, 2, 1, 0};
    public static int cardIndex = 0;
    // The balance as the header shows it; setCredits sets it.
    public static String balanceText = DEFAULT_CREDIT;
    public static Image CARD_IMAGE;
    public static Image BUTTON_IMAGE;
    public static Image GAME_BACKGROUND;
    public static Image WIN_IMAGE;
    public static Image PAYTABLE_IMAGE;
    public static Image LOBBY_BACKGROUND = null;
    public static Image SPARE_IMAGE = null;
    public static Image LOBBY_DOT_IMAGE = null;
    public static ScreenManager screenManager = new ScreenManager();
    public static final String[] SPRITE_PATHS = {"/p", "/w", "/a"};
    public static int ROW_COUNT = 5;
    public static int COLUMN_COUNT = 8;
    public static int SPIN_DELAY = 9;
    public static MenuItem betItem;
    public static ButtonGroup betMenu;
    /**
     * Created by buildScreens and reached only through the HelpAction tied to the options menu.
     */
    private static ButtonGroup helpMenu = null;


    /**
     * Called before loadImages; writing into ImageCache.images or frameKeys before these arrays
     * exist would fail.
     */
    public static void initAssets() {
        // Moves the start screen from MENU_SCREEN (2) to CARD_SCREEN (3).
        START_SCREEN = 3;
        GameStrings.textStyle = 2;
        // Twenty slots are enough for every index used here, of which the highest is 17.
        ImageCache.images = new Image[20];
        ImageCache.frameKeys = new String[20];
        ImageCache.frameData = new String[20][];
        // Slot 11 is filled here, ahead of the other slots, so the sheet is already present when
        // GameBootstrap.init runs.
        ImageCache.loadSheet(11, SP_MIDlet.loadImage("/sr.r"), "/s.d");
        MenuItem.highlightColor = 0xBE00ED;
        GameStrings.backgroundColor = 0x660099;

        GameBootstrap.init();

    }

    /**
     * Always returns true, because no step here reports a failure.
     */
    public static final boolean loadImages() {
        GAME_BACKGROUND = SP_MIDlet.loadImage("/g_bg.r");
        WIN_IMAGE = SP_MIDlet.loadImage("/w.r");
        MenuItem.cursor = SP_MIDlet.loadImage("/c.r");
        MenuItem.valueImage = SP_MIDlet.loadImage("/v.r");
        LOBBY_BACKGROUND = SP_MIDlet.loadImage("/l_bg.r");
        LOBBY_DOT_IMAGE = SP_MIDlet.loadImage("/l_g_dot.r");
        PAYTABLE_IMAGE = SP_MIDlet.loadImage("/pt.r");
        // This strip is passed 11, the slot initAssets already filled.
        ImageCache.loadStrip(10, SP_MIDlet.loadImage("/ss.r"), 11);
        ImageCache.loadSheet(12, SP_MIDlet.loadImage("/bn.r"), "/bn.d");
        ImageCache.loadSheet(2, SP_MIDlet.loadImage("/ne.r"), "/n.d");
        ImageCache.loadStrip(3, SP_MIDlet.loadImage("/nd.r"), 2);

        ImageCache.images[6] = SP_MIDlet.loadImage("/b.r");
        ImageCache.images[13] = SP_MIDlet.loadImage("/cc.r");
        ImageCache.images[16] = SP_MIDlet.loadImage("/ww.r");
        ImageCache.images[17] = SP_MIDlet.loadImage("/rl.r");
        ImageCache.images[14] = SP_MIDlet.loadImage("/abc.r");
        // Each frame key string is stored in the same slot as the image loaded just above it.
        ImageCache.frameKeys[6] = "1234";
        ImageCache.frameKeys[13] = "123456789";
        ImageCache.frameKeys[16] = "123";
        ImageCache.frameKeys[17] = "123456";
        ImageCache.frameKeys[14] = "123";

        GameBootstrap.loadImages();
        return true;
    }

    // Rebuilds the bet list when true, otherwise selects the entry matching the current bet
    public static void updateBetSelection(boolean rebuild) {
        // Entry 0 of betMenu is the title, so bet i is at position i + 1. For example, with
        // betAmounts {1, 5, 10} and cost 5, the loop stops at i = 1 and selects entry 2.
        if (!rebuild) {
            int i;
            // If the current cost is not in betAmounts, the selection is left as it was.
            for (i = 0; i < CardScreen.betAmounts.length; i++) {
                if (CardScreen.cost == CardScreen.betAmounts[i]) {
                    betMenu.select(i + 1, true);
                    betMenu.update(true);
                    break;
                }
            }
        } else {
            // Keeps only the title entry, which holds the BetListener, and drops the old amounts
            // before they are rebuilt.
            betMenu.trimTo(1);
            betMenu.positions[0][1] = 0;
            for (int i = 0; i < CardScreen.betAmounts.length; i++) {
                // Each amount is appended at the end, so the list keeps the order of betAmounts.
                betMenu.insert(new MenuItem(ImageCache.valueLabel(CardScreen.betAmounts[i])),
                        0, betMenu.count);

                betMenu.buttons[betMenu.count - 1].visible = true;
                // Every amount entry shares the title's BetListener, so a choice on any entry goes
                // to the same listener and bet item. buildScreens must have set that listener
                // first.
                betMenu.buttons[betMenu.count - 1].action =
                        betMenu.buttons[0].action;
            }
            // The layout and selection are rebuilt only after all entries are in place, so the new
            // count is included.
            betMenu.arrange();
            betMenu.reset();
            betMenu.update(true);
            betMenu.activate();

            betMenu.setPadding(38, 20);
            betMenu.setSpacing(25, 3);
        }
        // The shown bet label follows whichever entry is now selected, even when no bet matched.
        betItem.label = ((MenuItem) betMenu.buttons[betMenu.selected]).label;
    }

    /**
     * Only the bet item in the status bar is shown or hidden; the bet menu stays as it is.
     */
    public static final void setMenuVisible(boolean state) {
        betItem.visible = state;
    }

    public static final void buildScreens() {
        (helpMenu = new ButtonGroup(2)).insert(new TextItem(GameStrings.texts[6], GameBootstrap.displayWidth,
                ROW_COUNT),
                ImageCache.width >> 1, helpMenu.count);
        // Style 3 marks this item as the heading, the same style used for betMenu's title and the
        // help section titles.
        helpMenu.buttons[0].style = 3;
        helpMenu.setListener(null);
        String helpText = "You have won when three of the same symbols are displayed on the card. You are paid out the symbol value multiplied by the amount bet.";

        // Rule text is 70 percent of the display width, while headings use the full width.
        helpMenu.insert(new TextItem(helpText, (GameBootstrap.displayWidth * 7) / 10, 11, GameStrings.textStyle),
                0, helpMenu.count);

        // This goes in at count - 1, so the paytable sits ahead of the rule text just
        // appended.
        helpMenu.insert(new PaytableItem(), 1, helpMenu.count - 1);
        // Each pass appends a title and then its body, so the menu reads heading, paytable, rule
        // text and then four titled sections.
        for (int i = 0; i < HELP_TEXTS.length; i++) {
            helpMenu.insert(new TextItem(HELP_TEXTS[i][0], GameBootstrap.displayWidth, 2, 3), 0, helpMenu.count);
            helpMenu.insert(new TextItem(HELP_TEXTS[i][1], (GameBootstrap.displayWidth * 7) / 10, 40, GameStrings.textStyle),
                    0, helpMenu.count);
        }
        helpMenu.setPadding(38, 5);
        helpMenu.setSpacing(25, 3);

        // Three options are appended to the shared game menu: help, which opens helpMenu, and two
        // ModeAction entries with modes 0 and 1.
        ButtonGroup gameGroup = MainGame.optionsGroup;
        gameGroup.insert(new MenuItem(5, 0, null), 0, gameGroup.count);
        gameGroup.buttons[gameGroup.count - 1].action = new HelpAction(helpMenu);

        gameGroup.insert(new MenuItem(29, 0, null), 0, gameGroup.count);
        gameGroup.buttons[gameGroup.count - 1].action = new ModeAction(0);

        gameGroup.insert(new MenuItem(32, 0, null), 0, gameGroup.count);
        gameGroup.buttons[gameGroup.count - 1].action = new ModeAction(1);

        (betMenu = new ButtonGroup(18)).insert(new TextItem(GameStrings.texts[1], GameBootstrap.displayWidth,
                ROW_COUNT), ImageCache.width >> 1, betMenu.count);
        betMenu.buttons[0].style = 3;

        // The label starts from the current cost, and updateBetSelection replaces it with the
        // selected entry's label.
        betItem = new MenuItem(7, 0, ImageCache.valueLabel(CardScreen.cost));
        betItem.action = new HelpAction(betMenu);

        // The listener sits on the title entry so that updateBetSelection can copy it onto each
        // amount entry when it rebuilds the list.
        betMenu.buttons[0].action = new BetListener(betMenu, betItem);
        // Appended last, so the bet item comes after any entries the status group already holds.
        MainGame.statusGroup.insert(betItem, 0, MainGame.statusGroup.count);
    }
}
