package engine.ui;

import java.util.Stack;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import game.org.GameStrings;

/**
 * A group of cells: painted, laid out, navigated and touched. Cells placed with add keep their
 * place; cells put in with insert form a list, laid out top down from the padding with the
 * spacing between them. A group can be the screen on top of screenStack: up and down move
 * the selection (or scroll, where nothing can be selected), fire or the left soft key choose,
 * and the right soft key returns to the screen below.
 */
public class ButtonGroup extends Screen {

    public static Stack screenStack = new Stack();
    public Cell[] buttons;
    public int[][] positions;
    public int count = 0;
    public int selected = 0;
    private Action listener;
    private int paddingX = 0;
    private int paddingY = 0;
    private int spacingX = 0;
    private int spacingY = 0;
    private int scroll = 0;
    private boolean pressed = false;
    // The cell that the touch in progress went down on.
    private int touched = -1;

    public ButtonGroup(int capacity) {
        buttons = new Cell[capacity];
        positions = new int[capacity][2];
    }

    public void add(Cell cell, int x, int y) {
        if (count == buttons.length) {
            Cell[] moreButtons = new Cell[count * 2 + 1];
            int[][] morePositions = new int[count * 2 + 1][2];
            System.arraycopy(buttons, 0, moreButtons, 0, count);
            System.arraycopy(positions, 0, morePositions, 0, count);
            buttons = moreButtons;
            positions = morePositions;
        }
        buttons[count] = cell;
        positions[count][0] = x;
        positions[count][1] = y;
        count++;
    }

    // A dialog's button goes at the bottom middle of the screen.
    public void addButton(Cell cell) {
        add(cell, (ImageCache.width - cell.width) >> 1, ImageCache.height - cell.height - 40);
    }

    public void insert(Cell cell, int x, int index) {
        add(cell, x, 0);
        for (int i = count - 1; i > index; i--) {
            buttons[i] = buttons[i - 1];
            positions[i] = positions[i - 1];
        }
        buttons[index] = cell;
        positions[index] = new int[] {x, 0};
        arrange();
    }

    public void trimTo(int size) {
        for (int i = size; i < count; i++) {
            buttons[i] = null;
        }
        count = size;
        if (selected >= count) {
            selected = 0;
        }
    }

    public void arrange() {
        int y = paddingY;
        for (int i = 0; i < count; i++) {
            if (buttons[i].visible) {
                positions[i][1] = y;
                y += buttons[i].height + spacingY;
            }
        }
    }

    public void reset() {
        scroll = 0;
        selectFirst();
    }

    // Re-lays the list when asked, then scrolls so that the selected cell shows.
    public void update(boolean relayout) {
        if (relayout) {
            arrange();
        }
        if (selected < count) {
            int top = positions[selected][1];
            if (top - scroll < paddingY) {
                scrollTo(top - paddingY);
            } else if (top + buttons[selected].height - scroll > ImageCache.height - paddingY) {
                scrollTo(top + buttons[selected].height - ImageCache.height + paddingY);
            }
        }
    }

    // Marks the selected cell as the one chosen, and no other.
    public void activate() {
        for (int i = 0; i < count; i++) {
            buttons[i].checked = i == selected;
        }
    }

    public void setPadding(int x, int y) {
        paddingX = x;
        paddingY = y;
        arrange();
    }

    public void setSpacing(int x, int y) {
        spacingX = x;
        spacingY = y;
        arrange();
    }

    // What a chosen cell with no action of its own performs.
    public void setListener(Action action) {
        listener = action;
    }

    public void select(int index, boolean focus) {
        if (selected < count) {
            buttons[selected].focused = false;
        }
        selected = index;
        buttons[selected].focused = focus;
    }

    public void selectFirst() {
        for (int i = 0; i < count; i++) {
            if (buttons[i].enabled && buttons[i].visible) {
                select(i, true);
                return;
            }
        }
    }

    public void focus(int index) {
        buttons[index].focused = true;
        update(false);
    }

    // Moves to the next cell in that direction that is on; at an end the selection stays.
    public boolean moveSelection(int delta) {
        for (int i = selected + delta; i >= 0 && i < count; i += delta) {
            if (buttons[i].enabled && buttons[i].visible) {
                select(i, true);
                return true;
            }
        }
        return false;
    }

    public void setPressed(boolean state) {
        pressed = state;
    }

    public void paint() {
        for (int i = 0; i < count; i++) {
            if (buttons[i].visible) {
                int x = positions[i][0] + paddingX + spacingX;
                int y = positions[i][1] - scroll;
                if (pressed && i == selected) {
                    x++;
                    y++;
                }
                if (buttons[i].focused && buttons[i].enabled && spacingX > 0 && MenuItem.cursor != null) {
                    ImageCache.graphics.drawImage(MenuItem.cursor, paddingX, y, Graphics.TOP | Graphics.LEFT);
                }
                buttons[i].paint(x, y);
            }
        }
    }

    /**
     * The cell on under the point, or -1. Type 1 is a touch going down; type 2, the touch
     * lifting, hits only the cell that the touch went down on.
     */
    public int hitTest(int x, int y, int type) {
        int hit = -1;
        for (int i = 0; i < count; i++) {
            int left = positions[i][0] + paddingX + spacingX;
            int top = positions[i][1] - scroll;
            if (buttons[i].enabled && buttons[i].visible && x >= left && x < left + buttons[i].width
                    && y >= top && y < top + buttons[i].height) {
                hit = i;
            }
        }
        if (type == 1) {
            touched = hit;
        } else if (hit != touched) {
            hit = -1;
        }
        return hit;
    }

    public void back() {
        if (screenStack.size() > 1 && screenStack.peek() == this) {
            screenStack.pop();
            ((Screen) screenStack.peek()).refresh();
        }
    }

    public void render() {
        ImageCache.fullRepaint = true;
        ImageCache.graphics.setClip(0, 0, ImageCache.width, ImageCache.height);
        ImageCache.graphics.setColor(GameStrings.backgroundColor);
        ImageCache.graphics.fillRect(0, 0, ImageCache.width, ImageCache.height);
        paint();
        Device.paintStatus();
    }

    // Shown, the group's selection is focused; where it is off, the first cell that is on.
    public void refresh() {
        if (selected >= count || !buttons[selected].enabled) {
            selectFirst();
        }
        if (selected < count) {
            focus(selected);
        }
    }

    public void pointerDown(int x, int y) {
        hitTest(x, y, 1);
    }

    public void pointerUp(int x, int y) {
        int hit = hitTest(x, y, 2);
        if (hit > -1) {
            select(hit, true);
            choose();
        }
    }

    public void onKeyRelease(int keyCode) {
        if (keyCode == Canvas.UP || keyCode == Canvas.DOWN) {
            if (moveSelection(keyCode == Canvas.UP ? -1 : 1)) {
                update(false);
            } else {
                scrollTo(scroll + (keyCode == Canvas.UP ? -16 : 16));
            }
        } else if (keyCode == Canvas.FIRE || keyCode == 3) {
            choose();
        } else if (keyCode == 4) {
            back();
        }
    }

    private void choose() {
        if (selected < count && buttons[selected].enabled) {
            Action action = buttons[selected].action != null ? buttons[selected].action : listener;
            if (action != null) {
                action.perform();
            }
        }
    }

    // Scrolls no further than the list's end.
    private void scrollTo(int offset) {
        int end = count == 0 ? 0 : positions[count - 1][1] + buttons[count - 1].height + paddingY - ImageCache.height;
        scroll = Math.max(0, Math.min(offset, end));
    }
}
