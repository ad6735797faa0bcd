package game.action;

import engine.ui.Action;
import engine.ui.ButtonGroup;
import engine.ui.Device;

/**
 * Shows a group as a screen: the help screen, the bet list.
 */
public final class HelpAction implements Action {

    private ButtonGroup group;

    public HelpAction(ButtonGroup group) {
        this.group = group;
    }

    public void perform() {
        Device.show(group);
    }
}
