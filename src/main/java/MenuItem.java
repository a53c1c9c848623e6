import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * One entry of a Menu: kind 0 is selectable, 1 a line of text, 2 text wrapped to the menu's
 * width, 3 a name that the keys edit. A choice item shows one of its choices.
 */
public class MenuItem {

    public static final int SELECTABLE = 0;
    public static final int ENTRY = 3;

    int kind;
    String text;
    String[] choices;
    private int selection;
    boolean visible = true;
    // The text as it is drawn, one string a line.
    Vector lines = new Vector();

    MenuItem(int kind, String text) {
        this.kind = kind;
        this.text = text;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setSelection(int selection) {
        this.selection = selection;
    }

    public int getSelection() {
        return selection;
    }

    boolean isSelectable() {
        return visible && (kind == SELECTABLE || kind == ENTRY);
    }

    /**
     * The line shown for a choice or an entry, which changes as the keys act on the item.
     */
    String getLabel() {
        if (choices != null) {
            return choices[selection];
        }
        return kind == ENTRY ? text + "_" : text;
    }

    /**
     * An entry takes a letter from the keys: up and down step the last letter through A to Z,
     * right adds a letter, left takes the last one away. Returns whether the key was used.
     */
    boolean edit(int gameAction) {
        if (kind != ENTRY) {
            return false;
        }
        int last = text.length() - 1;
        char letter = text.charAt(last);
        switch (gameAction) {
        case Canvas.UP:
            text = text.substring(0, last) + (letter == 'Z' ? 'A' : (char) (letter + 1));
            return true;
        case Canvas.DOWN:
            text = text.substring(0, last) + (letter == 'A' ? 'Z' : (char) (letter - 1));
            return true;
        case Canvas.RIGHT:
            if (text.length() < ScoreTable.NAME_LENGTH) {
                text += "A";
            }
            return true;
        case Canvas.LEFT:
            if (last > 0) {
                text = text.substring(0, last);
            }
            return true;
        }
        return false;
    }
}
