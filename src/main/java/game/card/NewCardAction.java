package game.card;

import engine.ui.Action;
import game.org.GameStrings;

/**
 * Button 0: New deals a card for the bet; while a card is in play it is Show, which opens every
 * cell at once.
 */
public final class NewCardAction implements Action {

    private CardScreen screen;

    public NewCardAction(CardScreen screen) {
        this.screen = screen;
    }

    public void perform() {
        if (CardScreen.menu.buttons[0].imageId == 25) {
            for (int i = 0; i < 6; i++) {
                CardScreen.cellRevealed[i] = true;
            }
            return;
        }
        if (!CardScreen.canPlay()) {
            return;
        }
        GameStrings.setCredits(CardScreen.deductCredits(CardScreen.cost));
        CardScreen.resetFlash();
        screen.sendRequest("newcard");
    }
}
