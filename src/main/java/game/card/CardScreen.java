/*
 * Runs a six-cell scratch-card round on shared static state, with `state` as its phase: 0 is idle,
 * 1 is waiting for a reply after sendRequest, and 2 means a card has arrived and its cells are
 * being revealed. Touch and key input both end up in onKeyPress and onKeyRelease: a press only
 * highlights a button, and the release runs its action or reveals a cell. Replies reach
 * handleResponse, which fills the cell values and the credit and win figures. render calls
 * drawCells every frame to advance the reveal animation, and once every cell has finished it
 * returns to state 0, shows the win and highlights the winning cells. In demo mode nextPayload
 * builds reply text locally, in the same field order that handleResponse reads.
 */
package game.card;

import engine.core.Connection;
import engine.core.Response;
import engine.core.ResponseListener;
import engine.core.Timers;
import engine.ui.ButtonGroup;
import engine.ui.Cell;
import engine.ui.Device;
import engine.ui.ImageCache;
import engine.ui.MenuItem;
import engine.ui.Screen;
import game.GameBootstrap;
import game.actions.ShowScreenAction;
import game.org.GameSetup;
import game.org.GameStrings;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Receives replies through handleResponse for requests that sendRequest passes to Connection with
 * this screen as the listener.
 */
public final class CardScreen extends Screen implements ResponseListener {
	/**
	 * Four buttons: 0 starts a new card through NewCardAction, 1 and 2 share one BetAction, and 3
	 * shows the menu screen.
	 */
	protected static ButtonGroup menu;
	/**
	 * Win text held back while cells are still being revealed; drawCells copies it into
	 * displayText once the card is fully shown.
	 */
	private static String pendingDisplay = "";
    /**
     * Balance from the latest reply; canPlay compares cost against it, and deductCredits lowers
     * it.
     */
    private static int credits;
    /**
     * Formatted bet shown in the header; sendRequest and nextPayload parse it back into a number.
     */
    public static String displayAmount = "";
    public static String displayText = "";
    /**
     * Bet as a plain number; refresh and handleResponse set it by parsing the bet menu label.
     */
    public static int cost = 200;
    /**
     * Replaced from a refresh-ok reply only when the connection is not cached; updateButtons
     * enables the bet buttons only when it holds more than one entry.
     */
    public static int[] betAmounts = {200, 300, 400, 500, 600, 700, 800, 900, 1000, 1200, 1400, 1600, 1800, 2000, 5000, 10000};
    /**
     * Phase flag: 0 idle, 1 request in flight, 2 card dealt and not yet fully revealed.
     */
    private static int state = 0;
    /**
     * Counts up to 20 in drawHeader, drawing WIN_IMAGE on even values, so a win blinks ten times;
     * 21 and 20 both mean no blinking.
     */
    private static int flashFrame = 21;
    private static int sparkleFrame = 0;
    /**
     * Symbol frame for each cell; 0xFF draws no symbol under the cover animation.
     */
    private static int[] cellValues = {255, 255, 255, 255, 255, 255};
    /**
     * Per-cell reveal frame from 0 to 2, advanced once per paint; reaching 3 means that cell's
     * animation is done.
     */
    private static int[] cellFlashCount = {0, 0, 0, 0, 0, 0};
    /**
     * Set by markRevealed and cleared for every cell when a reply fills a new card.
     */
    public static boolean[] cellRevealed = {false, false, false, false, false, false};
    /**
     * Insets in pixels for the highlight rectangle, stepped through every pulseDelay milliseconds.
     */
    private static int[] pulseSteps = {2, 3, 4, 3};
    private static int pulseIndex = 0;
    public static boolean pulsing = false;
    /**
     * Marks the three cells of the winning symbol that drawCells outlines while pulsing is on.
     */
    private static boolean[] cellMatched = new boolean[6];
    private static long pulseDelay = 100;
    private static long lastPulse = 0;
    /**
     * Index of the focused cell in cellGrid, or -1 when no card is in play and keys go to the
     * menu.
     */
    private static int selectedCell = -1;
    /**
     * 1 puts key focus and the cursor on the menu, 0 puts them on the cell grid.
     */
    private static int selectMode = 1;
    private static ButtonGroup cellGrid;
    /**
     * Slot 0 is started with 50 and slot 1 with 10; both values and the elapsed time go to
     * paintHeader.
     */
    private static Timers timers = null;
    private static Random random = new Random();
    /**
     * Buffer for a locally built demo card, one symbol index per cell.
     */
    private static int[] symbols = new int[6];
    /**
     * Each symbol 0 to 5 appears exactly twice, so any six entries taken from it hold at most two
     * of a symbol and can never form a winning triple.
     */
    private static int[] pairIndex = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
    /**
     * Cumulative upper bounds for a random value drawn from 0 to 36400; the index of the first
     * bound that is not below the value is the prize tier.
     */
    private static int[] prizeThresholds = {20000, 30000, 34000, 36000, 36250, 36350, 36400};
    /**
     * Multiple of cost paid for each tier; tier 0 pays nothing, and tier 3 at a cost of 200 pays
     * 1000.
     */
    private static int[] multipliers = {0, 1, 2, 5, 10, 20, 50};

    public CardScreen(){
        // On touch devices any pending popup is cleared when the screen is built.
        if (Device.touchScreen)
            GameStrings.popupState = 0;
        
        // Six cells of 85 by 68 pixels, placed at the positions GameBootstrap supplies.
        cellGrid = new ButtonGroup(6);
        for(int i = 0; i < 6; i++) {
            Cell cell = new Cell(0);
            cell.width = 85;
            cell.height = 68;
            cell.anchor = Graphics.LEFT | Graphics.TOP;
            cellGrid.add(cell, GameBootstrap.cellPositions[i][0], GameBootstrap.cellPositions[i][1]);
        }
        
        menu = new ButtonGroup(4);
        menu.add(new Cell(24), GameStrings.buttonX[0], 227);
        menu.add(new Cell(6), GameStrings.buttonX[1], 227);
        menu.add(new Cell(7), GameStrings.buttonX[2], 227);
        menu.add(new Cell(0), GameStrings.buttonX[3], 227);
        // Only the back button is enabled here; updateButtons decides buttons 1 and 2, and button
        // 0 is enabled after a reply that ends in ok.
        menu.buttons[3].enabled = true;
        menu.buttons[3].action = new ShowScreenAction(GameSetup.MENU_SCREEN);
        menu.buttons[0].action = new NewCardAction(this);
        menu.buttons[1].action = menu.buttons[2].action = new BetAction();
        menu.selectFirst();
        
        // Both timer slots start when the screen is built, and drawHeader reads them on every
        // paint.
        timers = new Timers();
        timers.start(0, 50);
        timers.start(1, 10);
    }

    /**
     * Forces a full repaint each frame; on short screens with limited height it hands all drawing
     * to MainGame and skips the rest.
     */
    public final void render() {
        ImageCache.fullRepaint = true;
        if (Device.limitedHeight && Device.canvas.getHeight() < 200) {
            MainGame.paintSmallScreen();
            return ;
        }
        
        // Translation and clip are reset to the full buffer first, so whatever painted before
        // cannot offset or crop the background.
        ImageCache.graphics.translate(-ImageCache.graphics.getTranslateX(), -ImageCache.graphics.getTranslateY());
        ImageCache.graphics.setClip(0, 0, ImageCache.width, ImageCache.height);
        ImageCache.graphics.drawImage(GameSetup.GAME_BACKGROUND, 0, 0, Graphics.LEFT | Graphics.TOP);
        Device.paintStatus();
        
        menu.paint();
        // The menu cursor is drawn a quarter of the button's width in from its left edge, and only
        // while focus is on the menu.
        if (selectMode == 1) {
            ImageCache.graphics.drawImage(MenuItem.cursor, menu.positions[menu.selected][0] + (menu.buttons[menu.selected].width >> 2), menu.positions[menu.selected][1], Graphics.LEFT | Graphics.TOP);
        }
        
        // Every phase draws the header and the cells; only the idle phase adds the pay table
        // image.
        switch (state) {
            case 0:
                drawHeader();
                drawCells();
                
                if (GameSetup.PAYTABLE_IMAGE != null) {
                    ImageCache.graphics.drawImage(GameSetup.PAYTABLE_IMAGE, 11, 186, Graphics.LEFT | Graphics.TOP);
                }
                
                ImageCache.graphics.setColor(255, 0, 0);
                break;
                
            case 1:
                drawHeader();
                drawCells();
                break;
                
            case 2:
                drawHeader();
                drawCells();
                break;
        }
        
        // Popups are not drawn while a request is pending.
        if (GameStrings.popupState != 0 && state != 1) {
            GameStrings.paintPopup();
        }
        
        // loading overlay while a request is pending
        if (state == 1 && Connection.delay > 0) {
            ImageCache.graphics.translate(-ImageCache.graphics.getTranslateX(), -ImageCache.graphics.getTranslateY());
            ImageCache.graphics.setClip(0, 0, ImageCache.width, ImageCache.height);
            ImageCache.graphics.drawImage(GameSetup.LOBBY_BACKGROUND, 0, 0, Graphics.LEFT | Graphics.TOP);
            
            // Draws one dot per frame count, 18 pixels apart; the count resets after the frame
            // that draws 14 dots, so the cycle is 15 frames long.
            for(int i = 0; i < sparkleFrame; i++) {
                ImageCache.graphics.drawImage(GameSetup.LOBBY_DOT_IMAGE, i * 18 + 65, 9, 0);
            }
            
            if (sparkleFrame++ >= 14) {
                sparkleFrame = 0;
            }
        }
    }

    /**
     * Draws the header timers, the bet at x 196 and, at x 286, the blinking win image and the win
     * text.
     */
    private static void drawHeader() {
        ImageCache.graphics.translate(-ImageCache.graphics.getTranslateX(), -ImageCache.graphics.getTranslateY());
        ImageCache.graphics.setClip(0, 0, ImageCache.width, ImageCache.height);
        
        GameStrings.paintHeader(timers.get(0), timers.elapsed(), timers.get(1));
        ImageCache.drawString(10, ImageCache.formatAmount(displayAmount), 196, 13, Graphics.HCENTER | Graphics.VCENTER);
        
        if (flashFrame < 20) {
            if (flashFrame % 2 == 0) {
                ImageCache.graphics.drawImage(GameSetup.WIN_IMAGE, 286, 13, Graphics.HCENTER | Graphics.VCENTER);
            }
            flashFrame++;
        }
        
        if (displayText.length() > 0) {
            String displayValue = ImageCache.formatAmount(displayText);
            // The win text is cut to six characters, and a trailing point left by the cut is
            // dropped, so a formatted value such as 12345.67 becomes 12345.
            if (displayValue.length() > 6) {
                displayValue = displayValue.substring(0, 6);
            }
            
            if (displayValue.indexOf(".") == displayValue.length() - 1) {
                displayValue = displayValue.substring(0, displayValue.indexOf("."));
            }
            
            ImageCache.drawString(10, displayValue, 286, 13, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Draws each cell, advances the reveal and highlight animations, and completes the round once
     * the card is fully shown in state 2.
     */
    private static void drawCells() {
        if (state == 1) {
            // While a request is pending, drawing is clipped to below the height of the lobby
            // background.
            ImageCache.graphics.setClip(GameBootstrap.cellPositions[0][0], GameSetup.LOBBY_BACKGROUND.getHeight(), ImageCache.width,
                                    ImageCache.height);
        }

        // Stays true only if every cell is revealed and has finished its three reveal frames.
        boolean cardRevealed = true;

        for (int i = 0; i < cellValues.length; i++) {
            if (cellRevealed[i]) {
                if (cellValues[i] != 0xFF) {
                    ImageCache.drawFrame(17, cellValues[i],
                                    GameBootstrap.cellPositions[i][0], GameBootstrap.cellPositions[i][1], Graphics.LEFT | Graphics.TOP);
                }

                // Draws frames 0, 1 and 2 of image 16 over the symbol on successive paints, then
                // leaves the symbol uncovered.
                if (cellFlashCount[i] < 3) {
                    ImageCache.drawFrame(16, cellFlashCount[i], GameBootstrap.cellPositions[i][0], GameBootstrap.cellPositions[i][1],
                                    Graphics.LEFT | Graphics.TOP);
                    cardRevealed = false;
                    cellFlashCount[i]++;
                }
            }
            else {
                // A hidden cell shows the cover frame and the label i + 4, which is the number key
                // that reveals it, so the labels run from 4 to 9.
                ImageCache.drawFrame(16, 0, GameBootstrap.cellPositions[i][0], GameBootstrap.cellPositions[i][1], Graphics.LEFT | Graphics.TOP);
                ImageCache.drawString(11, "" + (i + 4),
                               GameBootstrap.cellPositions[i][0] + 3, GameBootstrap.cellPositions[i][1] + 3, Graphics.LEFT | Graphics.TOP);

                // The cursor sits near the cell centre (half of 85 by 68, plus 5 and 3) and
                // appears only for key input while focus is on the grid.
                if (i == selectedCell && !Device.touchScreen && selectMode == 0) {
                    ImageCache.graphics.drawImage(MenuItem.cursor,
                            GameBootstrap.cellPositions[i][0] + 42 + 5, GameBootstrap.cellPositions[i][1] + 34 + 3,
                            Graphics.HCENTER | Graphics.VCENTER);
                }

                cardRevealed = false;
            }

            // The outline is inset by the current step on each side; a step of 3 draws a 79 by 62
            // rectangle starting 3 pixels inside the cell.
            if (pulsing && cellMatched[i]) {
                ImageCache.graphics.setColor(16776960);
                ImageCache.graphics.drawRect(GameBootstrap.cellPositions[i][0] +
                                         pulseSteps[pulseIndex], GameBootstrap.cellPositions[i][1] +
                                         pulseSteps[pulseIndex], 85 -
                                         (pulseSteps[pulseIndex] << 1), 68
                                         - (pulseSteps[pulseIndex] <<
                                            1));
            }
        }

        if (pulsing) {
            // The inset advances at most once every pulseDelay milliseconds and wraps after the
            // fourth step.
            if (lastPulse + pulseDelay < System.currentTimeMillis()) {
                pulseIndex++;

                if (pulseIndex >= pulseSteps.length) {
                    pulseIndex = 0;
                }

                lastPulse = System.currentTimeMillis();
            }
        }

        // Runs once per card because it sets state to 0: it restores menu focus, shows the held
        // win and credits, and refreshes the bet buttons.
        if (cardRevealed && state == 2) {
            selectedCell = -1;
            selectMode = 1;
            menu.select(0, true);
            menu.buttons[0].imageId = 24;
            displayText = pendingDisplay;

            GameStrings.setCredits(credits);
            MainGame.showCommands(true);
            MainGame.commandBar.selectFirst();

            updateButtons();
            state = 0;

            // A non-empty win starts the blink, plays sound 1 and, when the setting is on,
            // vibrates for 200 ms.
            if (displayText.length() > 0) {
                flashFrame = 0;

                try {
                    GameSetup.screenManager.play(1, 1);
                } catch (Exception e1) {
                }

                if (GameStrings.vibration ==
                    "1") {
                    try {
                        Device.display.vibrate(200);
                    } catch (Exception e1) {
                    }
                }

                // highlight the first symbol that appears at least three times
                for (int i = 0; i < 4; i++) {
                    for (int j = 0; j < 6; j++) {
                        cellMatched[j] = false;
                    }

                    int matchCount = 0;
                    cellMatched[i] = true;

                    for (int j = i + 1; j < cellValues.length; j++) {
                        if (cellValues[i] == cellValues[j]) {
                            matchCount++;
                            cellMatched[j] = true;

                            if (matchCount > 1) {
                                pulsing = true;

                                return ;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Marks the connection as cached, asks the server for a refresh only at the first tour entry
     * while idle, and in the idle state takes cost and displayAmount from the bet menu label.
     */
    public final void refresh() {
        Connection.cached = true;
        
        if (GameSetup.cardIndex == 0 && state == 0) {
            sendRequest("refresh");
        }
        
        MainGame.softkeys.buttons[0].imageId = 17;
        
        if (state == 0) {
            // cost is assigned inside the call, so the number and the formatted text come from the
            // same label.
            displayAmount = ImageCache.formatLong(cost = ImageCache.parseAmount(GameSetup.betItem.label));
            updateButtons();
        }
        Device.setDelay(50);
    }

    /**
     * The menu is tested first and the grid only if no menu button was hit; either hit becomes a
     * key code, so touch follows the same paths as keys.
     */
    public final void pointerDown(int px, int py) {
		int i = menu.hitTest(px, py, 1);
        if (i > -1) {
            activateCell(menu, i);
        }
        else {
            i = cellGrid.hitTest(px, py, 1);
            if (i > -1) {
                activateCell(cellGrid, i);
            }
        }
    }
    
    /**
     * Mirrors pointerDown: the released button becomes the matching key release.
     */
    public final void pointerUp(int px, int py) {
        int i = menu.hitTest(px, py, 2);
        if (i > -1) {
            releaseCell(menu, i);
        }
        else {
            i = cellGrid.hitTest(px, py, 2);
            if (i > -1) {
                releaseCell(cellGrid, i);
            }
        }
    }

    // cells are mapped to key codes 52..57
    private void activateCell(ButtonGroup group, int buttonId) {
        if (group == cellGrid) {
            onKeyPress(Canvas.KEY_NUM4 + buttonId);
        }
        else if (group == menu) {
            menu.select(buttonId, true);
            switch (buttonId) {
                case 0:
                    onKeyPress(3);
                    break;
                case 1:
                    onKeyPress(Canvas.KEY_NUM2);
                    break;
                case 2:
                    onKeyPress(Canvas.KEY_NUM3);
                    break;
                case 3:
                    onKeyPress(4);
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Sends the same key codes as activateCell, but as releases, so the button's action runs.
     */
    private void releaseCell(ButtonGroup group, int buttonId) {
        if (group == cellGrid) {
            onKeyRelease(Canvas.KEY_NUM4 + buttonId);
        }
        else if (group == menu) {
            switch (buttonId) {
                case 0:
                    onKeyRelease(3);
                    break;
                case 1:
                    onKeyRelease(Canvas.KEY_NUM2);
                    break;
                case 2:
                    onKeyRelease(Canvas.KEY_NUM3);
                    break;
                case 3:
                    onKeyRelease(4);
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Only selects and highlights; no action runs until the matching release. Input is ignored
     * while a popup is open or on a short screen.
     */
    public final void onKeyPress(int keyCode) {
        if(GameStrings.popupState != 0)
			return;
        
        if (Device.limitedHeight && Device.canvas.getHeight() < 200) {
            return ;
        }
        
		if (keyCode == Canvas.FIRE) {
			// FIRE does not press a menu button while a cell of the dealt card has focus.
			if (selectedCell > -1) {
				return ;
			}
            
			if (menu.buttons[menu.selected].enabled) {
				menu.setPressed(true);
			}
		}
        else {
            if (keyCode == 3 || keyCode == Canvas.KEY_NUM1) {
                menu.select(0, true);
                menu.setPressed(true);
            }
            else if (keyCode == Canvas.KEY_NUM2) {
                if (menu.buttons[1].enabled) {
                    menu.select(1, true);
                    menu.setPressed(true);
                }
            }
            else if (keyCode == Canvas.KEY_NUM3) {
                if (menu.buttons[2].enabled) {
                    menu.select(2, true);
                    menu.setPressed(true);
                }
            }
            else if (keyCode == 4) {
                if (menu.buttons[3].enabled) {
                    menu.select(3, true);
                    menu.setPressed(true);
                }
            }
            else if (keyCode > Canvas.KEY_NUM3 && keyCode <= Canvas.KEY_NUM9) {
                if (selectedCell > -1 && cellGrid.buttons[keyCode - Canvas.KEY_NUM4].enabled) {
                    cellGrid.select(keyCode - Canvas.KEY_NUM4, false);
                    selectedCell = cellGrid.selected;
                }
            }
        }
    }

    /**
     * A release while a popup is open only closes the popup. Otherwise it clears the pressed look
     * and then moves focus, reveals a cell or runs a button action.
     */
    public final void onKeyRelease(int keyCode) {
        if(GameStrings.popupState != 0) {
			GameStrings.popupState = 0;
			return;
		}
        
		menu.setPressed(false);
        
		if (keyCode == Canvas.LEFT) {
			if (selectedCell > -1 &&
					selectMode == 0) {
				cellGrid.moveSelection(-1);
                selectedCell = cellGrid.selected;
			}
			else {
				menu.moveSelection(-1);
			}
		}
        else if (keyCode == Canvas.RIGHT) {
			if (selectedCell > -1 &&
					selectMode == 0) {
				cellGrid.moveSelection(1);
                selectedCell = cellGrid.selected;
			}
			else {
				menu.moveSelection(1);
			}
		}
        else if (keyCode == Canvas.UP) {
			// From the menu, UP moves focus into the grid without changing the cell. In the grid,
			// the top row (cells 0 to 2) stays put and other cells move up by three.
			if (selectedCell > -1) {
				if (selectMode ==
					1) {
					selectMode = 0;
					menu.buttons[menu.selected].focused = false;
				}
				else if (selectedCell == 0 ||
						 selectedCell == 1 ||
						 selectedCell == 2)
					return ;
				else {
					cellGrid.moveSelection(-3);
                    selectedCell = cellGrid.selected;
				}
				
			}
		}
        else if (keyCode == Canvas.DOWN) {
            if (selectedCell > -1) {
                if (selectMode == 1) {
                    return ;
                }
                
                // From the bottom row (cells 3 to 5), DOWN hands focus back to menu button 0.
                if (selectedCell == 3 || selectedCell ==
                    4 || selectedCell == 5) {
                    selectMode = 1;
                    menu.select(0, true);
                }
                else {
                    cellGrid.moveSelection(3);
                    // If moving down three left the selection unchanged, focus returns to the menu
                    // instead.
                    if(selectedCell==cellGrid.selected) {
                        selectMode = 1;
                        menu.select(0, true);
                    }else{
                        selectedCell= cellGrid.selected;
                    }
                }
            }
        }
        else if (keyCode == Canvas.FIRE) {
            // Reveals the focused cell, moves on, and only then disables the old index, because
            // selectedCell still holds it until the last step.
            if (selectedCell > -1 &&
                selectMode == 0) {
                markRevealed(selectedCell);
                cellGrid.moveSelection(1);
                cellGrid.buttons[selectedCell].enabled = false;
                selectedCell = cellGrid.selected;
            }
            else {
                if (menu.buttons[menu.selected].enabled) {
                    menu.buttons[menu.selected].action.perform();
                }
            }
        }
        else if (keyCode == 4) {
            // The back action runs here without checking whether button 3 is enabled.
            menu.buttons[3].action.perform();
            selectMode = 1;
        }
        else if (keyCode == Canvas.KEY_NUM1 || keyCode ==
                 3) {
            if (menu.buttons[0].enabled) {
                menu.buttons[0].action.perform();
            }
        }
        else if (keyCode == Canvas.KEY_NUM2) {
            if (menu.buttons[1].enabled) {
                menu.buttons[1].action.perform();
            }
        }
        else if (keyCode == Canvas.KEY_NUM3) {
            if (menu.buttons[2].enabled) {
                menu.buttons[2].action.perform();
            }
        }
        else if (keyCode > Canvas.KEY_NUM3 && keyCode <= Canvas.KEY_NUM9) {
            // onKeyPress has already moved selectedCell to the pressed cell, so this reveals that
            // cell and disables it in the same order as FIRE.
            if (selectedCell > -1 && cellGrid.buttons[keyCode - Canvas.KEY_NUM4].enabled) {
                markRevealed(selectedCell);
                cellGrid.moveSelection(1);
                cellGrid.buttons[selectedCell].enabled = false;
                selectedCell = cellGrid.selected;
            }
        }
    }
    
    /**
     * Reveals only during state 2 and only the first time for each cell, playing sound 2 each
     * time.
     */
    private static void markRevealed(int index) {
        if (state == 2 && !cellRevealed[index]) {
            cellRevealed[index] = true;
	    try { 
		GameSetup.screenManager.play(2, 1); 
	    }catch(Exception e) {
	    }
        }
    }

    /**
     * Runs the menu action, shows this screen again, restores the starting credits and returns to
     * idle.
     */
    public static void reset() {
        MainGame.menuAction.perform();
        Device.showScreen(GameSetup.CARD_SCREEN);
        menu.buttons[0].imageId = 24;
        GameStrings.setCredits((credits = GameStrings.startCredits));
        state = 0;
    }

    public final void sendRequest(String requestType) {
        // The request is the server URL plus the page name, then player, session and request type
        // joined by ~; a new card also appends the bet as a number.
        String request = GameStrings.serverUrl + "scratch" + ".aspx?";
        request = request + "spin6~" + GameStrings.playerId + "~" + GameStrings.sessionId + "~" + requestType + "~";
        
        if (requestType.equals("newcard")) {
            request = request + ImageCache.parseAmount(displayAmount);
            // A cached demo card uses no delay, so render shows no loading overlay; any other new
            // card sets a 3000 delay.
            if (Connection.cached && GameStrings.demoMode) {
                Connection.delay = 0;
            }
            else {
                Connection.delay = 3000;
            }
        }
        
        // The pending phase is set before the call, and a failing call puts the screen back to
        // idle.
        state = 1;
        
        try {
            Connection.instance.request(request, this);
        }
        catch (Exception e) {
            state = 0;
        }
    }

    /**
     * Reads the first field as the result and the rest in a fixed order; any result that ends in
     * ok is parsed, and a number that fails to parse shows the error text.
     */
    public final void handleResponse(String responseText) {
        Response response = new Response(responseText);
        String result = response.next();
        
        pulsing = false;
        
        if ("ok".equals(result.substring(result.length() - 2, result.length()))) {
            try {
                if ("newcard-ok".equals(result)) {
                    // A new card is credits, win and six cell values. It enters state 2 with every
                    // cell hidden and enabled and focus on the first cell.
                    credits = Integer.parseInt(response.next());
                    int win = Integer.parseInt(response.next());
                    
                    if (win == 0) {
                        pendingDisplay = "";
                    }
                    else if (win > 99999) {
                        pendingDisplay = ImageCache.formatLong(win);
                    }
                    else {
                        pendingDisplay = ImageCache.formatShort(win);
                    }
                    
                    for (int i = 0; i < 6; i++) {
                        cellValues[i] = Integer.parseInt(response.next());
                        cellFlashCount[i] = 0;
                        cellRevealed[i] = false;
                    }
                    
                    state = 2;
                    menu.buttons[0].imageId = 25;
                    
                    for (int i = 0; i < 6; i++) {
                        cellGrid.buttons[i].enabled = true;
                    }
                    
                    cellGrid.selectFirst();
                    selectedCell = cellGrid.selected;
                    selectMode = 0;
                    menu.buttons[menu.selected].focused = false;
                }
                else if ("refresh-ok".equals(result)) {
                    // A refresh is the bet count and bets, then credits, win, six cell values and
                    // cost; unlike a new card, it shows the win at once and stays idle.
                    int betCount = Integer.parseInt(response.next());
                    
                    // When cached, the bet list is still read and discarded so the fields after
                    // it are read in the right position.
                    if (!Connection.cached) {
                        betAmounts = new int[betCount];
                        for (int i = 0; i < betCount; i++) {
                            betAmounts[i] = Integer.parseInt(response.next());
                        }
                        GameSetup.updateBetSelection(true);
                    }
                    else {
                        for (int i = 0; i < betCount; i++) {
                            Integer.parseInt(response.next());
                        }
                        GameSetup.updateBetSelection(false);
                    }
                    
                    credits = Integer.parseInt(response.next());
                    int win = Integer.parseInt(response.next());
                    
                    if (win == 0) {
                        pendingDisplay = "";
                    }
                    else if (win > 99999) {
                        pendingDisplay = ImageCache.formatLong(win);
                    }
                    else {
                        pendingDisplay = ImageCache.formatShort(win);
                    }
                    
                    for (int i = 0; i < 6; i++) {
                        cellValues[i] = Integer.parseInt(response.next());
                        cellFlashCount[i] = 0;
                        cellRevealed[i] = false;
                    }
                    
                    selectedCell = -1;
                    selectMode = 1;
                    menu.buttons[menu.selected].focused = false;
                    
                    String costStr = ImageCache.formatLong(Integer.parseInt(response.next()));
                    
                    // If the formatted cost comes back empty, the first bet amount is used
                    // as the cost.
                    if (costStr.length() == 0) {
                        costStr = ImageCache.formatLong(betAmounts[0]);
                    }
                    
                    GameSetup.betItem.label = costStr;
                    cost = ImageCache.parseAmount(GameSetup.betItem.label);
                    GameStrings.setCredits(credits);
                    displayAmount = costStr;
                    GameSetup.updateBetSelection(false);
                    displayText = pendingDisplay;
                    menu.buttons[0].imageId = 24;
                    state = 0;
                    updateButtons();
                    GameSetup.betMenu.focus(GameSetup.betMenu.selected);
                    MainGame.showCommands(true);
                    MainGame.commandBar.selectFirst();
                }
                
                // The new card button is enabled after any ok reply that parses fully.
                menu.buttons[0].enabled = true;
            }
            catch (NumberFormatException e) {
                state = 0;
                showError(GameStrings.errorText);
            }
        }
        else if ("refresh-error".equals(result) || "newcard-error".equals(result)) {
            state = 0;
			// The next two fields become the message arguments in order, since Java evaluates
			// arguments left to right.
			MainGame.showMessage(response.next(), response.next());
        }
        else if ("demo-over".equals(result)) {
            // Ending the demo shows a popup whose only button runs the menu action, and the new
            // card button stays disabled.
            GameStrings.showPopup(GameStrings.texts[21],
                            "We hope you enjoyed our game tour!\n", false);
            MainGame.dialog.addButton(new Cell(0, MainGame.menuAction));
            MainGame.dialog.setListener(null);
            menu.buttons[0].enabled = false;
            state = 0;
            MainGame.softkeys.selectFirst();
        }
        else {
            showError(GameStrings.errorText);
            state = 0;
        }
    }

    private static void updateButtons() {
        // Syncs betMenu.selected with the checked bet first, since both checks below read it.
        selectCheckedBet();
        
        // With a single bet amount both bet buttons are off. Otherwise button 2 is off at entry
        // 1, button 1 is off at the last entry, and the second check decides button 1.
        if (betAmounts.length > 1) {
            if (GameSetup.betMenu.selected == 1) {
                menu.buttons[1].enabled = true;
                menu.buttons[2].enabled = false;
                menu.select(1, true);
            }
            else {
                menu.buttons[2].enabled = true;
            }
            
            // With two entries, entry 1 is also the last, so this block overrides the one above:
            // button 1 is off, button 2 is on and selected.
            if (GameSetup.betMenu.selected == GameSetup.betMenu.count - 1) {
                menu.buttons[1].enabled = false;
                menu.buttons[2].enabled = true;
                menu.select(2, true);
            }
            else {
                menu.buttons[1].enabled = true;
            }
        }
        else {
            menu.buttons[1].enabled = menu.buttons[2].enabled = false;
        }
    }

    /**
     * Always returns to idle before showing the message with an empty second line.
     */
    public final void showError(String errorMessage) {
        state = 0;
        MainGame.showMessage(errorMessage, "");
    }

    public final String nextPayload() {
        StringBuffer payload = new StringBuffer();
        
        // In demo mode, the first and last tour entries replay a stored message and advance the
        // index; the others build a card locally.
        if (GameStrings.demoMode) {
            if (GameSetup.cardIndex == 0 || GameSetup.cardIndex ==
                GameSetup.SERVER_MESSAGES.length - 1) {
                payload.append(GameSetup.SERVER_MESSAGES[GameSetup.cardIndex][0]);
                GameSetup.cardIndex++;
            }
            else {
                // build a local card: a winning tier puts three equal symbols in the first cells
                int prizeIndex = pickPrizeTier();
                
                if (prizeIndex > 0) {
                    // The winning symbol is tier minus one. The other three cells never hold it,
                    // since a match is bumped to the next symbol modulo 6, and they are rolled
                    // again until they are not all equal, so the card has one triple.
                    symbols[0] = symbols[1] = symbols[2] = prizeIndex - 1;
                    
                    do {
                        for (int i = 3; i < 6; i++) {
                            symbols[i] = random.nextInt(6);
                            
                            if (symbols[i] == prizeIndex - 1) {
                                symbols[i] = (symbols[i] + 1) % symbols.length;
                            }
                        }
                    } while (symbols[3] == symbols[4] && symbols[4] == symbols[5]);
                }
                else {
                    shuffle(pairIndex, 0, pairIndex.length);
                    // A losing card takes the first six shuffled pairs, so no symbol appears three
                    // times.
                    System.arraycopy(pairIndex, 0, symbols, 0, symbols.length);
                }
                
                int winAmount = multipliers[prizeIndex] * cost;
                // Shuffling moves the triple away from the first three cells.
                shuffle(symbols, 0, symbols.length);
                
                int currentCredits = ImageCache.parseAmount(GameSetup.balanceText);
                // The reported balance is the displayed balance plus the win: tier 3 at a cost of
                // 200 adds 1000.
                int newBalance = currentCredits + winAmount;
                
                payload.append("newcard-ok" + "~" + newBalance + "~" + winAmount + "~");
                
                for (int i = 0; i < symbols.length; i++) {
                    payload.append(symbols[i] + "~");
                }
            }
        }
        else {
            // Entries other than the first and last wrap the bet times TOUR_MULTIPLIERS for that
            // index between the two message parts.
            if (GameSetup.cardIndex == 0 || GameSetup.cardIndex ==
                GameSetup.SERVER_MESSAGES.length - 1) {
                payload.append(GameSetup.SERVER_MESSAGES[GameSetup.cardIndex][0]);
            }
            else {
                payload.append(GameSetup.SERVER_MESSAGES[GameSetup.cardIndex][0]);
                // The amount is the bet times the multiplier for this entry: a bet of 200 with a
                // multiplier of 5 inserts 1000.
                int creditAmount = ImageCache.parseAmount(displayAmount) *
                                   GameSetup.TOUR_MULTIPLIERS[GameSetup.cardIndex];
                payload.append(creditAmount);
                payload.append(GameSetup.SERVER_MESSAGES[GameSetup.cardIndex][1]);
            }
            
            GameSetup.cardIndex++;
        }
        
        return payload.toString();
    }

    /**
     * Selects each checked bet in turn, so if several are checked the last one stays selected.
     */
    public static void selectCheckedBet() {
        for (int i = 0; i < GameSetup.betMenu.count; i++) {
            if (GameSetup.betMenu.buttons[i].checked) {
                GameSetup.betMenu.select(i, true);
            }
        }
    }

    /**
     * Values 0 to 20000 give tier 0, 20001 to 30000 give tier 1, and 36351 to 36400 give tier 6; a
     * draw of 31000 gives tier 2, paying twice the cost.
     */
    private static int pickPrizeTier() {
        int randomValue = random.nextInt(prizeThresholds[prizeThresholds.length -
                                                    1] + 1);
        int prizeTier = 0;
        
        for (int i = 0; i < prizeThresholds.length; i++) {
            if (randomValue <= prizeThresholds[i]) {
                prizeTier = i;
                break;
            }
        }
        
        return prizeTier;
    }

    /**
     * Makes between length and twice length swaps, each between a random element and its right
     * neighbour, with the last element swapping with the first.
     */
    private static void shuffle(int[] array, int offset, int length) {
        int iterations = random.nextInt(length + 1) + length;
        
        for (int i = 0; i < iterations; i++) {
            int currentIndex = random.nextInt(length);
            int nextIndex = (currentIndex + 1) % length;
            
            int temp = array[currentIndex];
            array[currentIndex] = array[nextIndex];
            array[nextIndex] = temp;
        }
    }

    /**
     * A cached, non-demo connection always allows play. Otherwise a bet above the balance shows a
     * message, chosen by whether even bet menu button 1's amount is affordable, in place of the
     * top screen, and returns false.
     */
    static boolean canPlay() {
        if (Connection.cached && !GameStrings.demoMode) {
            return true;
        }
        
        if (cost > credits) {
            if (ImageCache.parseAmount(((MenuItem) GameSetup.betMenu.buttons[1]).label) > credits) {
                MainGame.showNoCredits();
                ButtonGroup.screenStack.pop();
                ButtonGroup.screenStack.push(MainGame.messageScreen);
            }
            else {
                MainGame.showLowCredits();
                ButtonGroup.screenStack.pop();
                ButtonGroup.screenStack.push(MainGame.messageScreen);
            }
            
            return false;
        }
        
        return true;
    }

    static int getCredits() {
        return credits;
    }

    /**
     * Subtracts from the balance and returns the new value.
     */
    static int deductCredits(int amount) {
        return credits -= amount;
    }

    static int resetFlash() {
        // Setting 20 stops any win blink at once.
        flashFrame = 20;
        return flashFrame;
    }

    /**
     * Re-applies the bet button rules from updateButtons for callers outside this class.
     */
    static void refreshLayout() {
        updateButtons();
    }
}
