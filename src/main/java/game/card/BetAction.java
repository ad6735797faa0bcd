package game.card;

import engine.ui.Action;
import engine.ui.ImageCache;
import engine.ui.MenuItem;
import game.org.GameSetup;

/**
 * Buttons 1 (Bet+) and 2 (Bet-): the bet moves one entry up or down the bet list.
 */
public final class BetAction implements Action {

    public void perform() {
        GameSetup.betMenu.moveSelection(CardScreen.menu.selected == 1 ? 1 : -1);
        GameSetup.betMenu.activate();
        GameSetup.betItem.label = ((MenuItem) GameSetup.betMenu.buttons[GameSetup.betMenu.selected]).label;
        CardScreen.displayAmount = ImageCache.formatLong(CardScreen.cost = ImageCache.parseAmount(GameSetup.betItem.label));
        CardScreen.refreshLayout();
    }
}
