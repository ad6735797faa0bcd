package game.actions;

import engine.ui.Action;
import engine.ui.Device;
import game.org.GameStrings;

/**
 * Shows a screen by its id; a popup does not outlast the screen it was shown on.
 */
public final class ShowScreenAction implements Action {

    private int id;

    public ShowScreenAction(int id) {
        this.id = id;
    }

    public void perform() {
        GameStrings.popupState = 0;
        Device.showScreen(id);
    }
}
