package engine.ui;

/**
 * What a cell does when it is chosen.
 */
public interface Action {

    public void perform();
}
