package game.action;

import engine.ui.Action;
import engine.ui.ButtonGroup;
import engine.ui.MenuItem;

/**
 * A bet chosen in the bet list becomes the bet item's value; the list then goes back.
 */
public final class BetListener implements Action {

    private ButtonGroup list;
    private MenuItem item;

    public BetListener(ButtonGroup list, MenuItem item) {
        this.list = list;
        this.item = item;
    }

    public void perform() {
        list.activate();
        item.label = ((MenuItem) list.buttons[list.selected]).label;
        list.back();
    }
}
