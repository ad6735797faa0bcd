package game.action;

import engine.ui.Action;
import game.card.CardScreen;
import game.org.GameSetup;
import game.org.GameStrings;

/**
 * Mode 0 is free play with random cards, mode 1 the tour of canned cards; either starts over.
 */
public final class ModeAction implements Action {

    private int mode;

    public ModeAction(int mode) {
        this.mode = mode;
    }

    public void perform() {
        GameStrings.demoMode = mode == 0;
        GameSetup.cardIndex = 0;
        CardScreen.reset();
    }
}
