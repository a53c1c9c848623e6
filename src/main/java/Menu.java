import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A list of items drawn in a width x height box, scrolled to keep the selection in view. Type 0
 * (the main menu) uses a bold font, other types a small plain one. Hidden items are neither drawn
 * nor selected.
 */
public class Menu {

    // pixels between items
    public int spacing = 4;
    // 0 centres each line, 1 aligns it left
    public int style;

    private int width;
    private int height;
    private Font font;
    private Vector items = new Vector();
    private int selected = -1;
    private int scrollY;

    public Menu(int width, int height, int type) {
        this.width = width;
        this.height = height;
        font = type == 0 ? Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM)
                : Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    public MenuItem addItem(int kind, String text) {
        MenuItem item = new MenuItem(kind, text);
        if (kind == 2) {
            wrap(item);
        }
        items.addElement(item);
        if (selected < 0 && item.isSelectable()) {
            selected = items.size() - 1;
        }
        return item;
    }

    public MenuItem addChoiceItem(int kind, String[] choices) {
        MenuItem item = addItem(kind, choices[0]);
        item.choices = choices;
        return item;
    }

    /**
     * Breaks the item's text at spaces into lines no wider than the menu.
     */
    private void wrap(MenuItem item) {
        String line = "";
        String rest = item.text;
        while (rest.length() > 0) {
            int end = rest.indexOf(' ');
            String word = end < 0 ? rest : rest.substring(0, end);
            rest = end < 0 ? "" : rest.substring(end + 1);
            String longer = line.length() == 0 ? word : line + " " + word;
            if (line.length() > 0 && font.stringWidth(longer) > width) {
                item.lines.addElement(line);
                line = word;
            } else {
                line = longer;
            }
        }
        item.lines.addElement(line);
    }

    private int itemHeight(MenuItem item) {
        int count = item.kind == 2 ? item.lines.size() : 1;
        return count * font.getHeight() + spacing;
    }

    private int itemTop(int index) {
        int y = 0;
        for (int i = 0; i < index; i++) {
            MenuItem item = (MenuItem) items.elementAt(i);
            if (item.visible) {
                y += itemHeight(item);
            }
        }
        return y;
    }

    private int maxScroll() {
        return Math.max(0, itemTop(items.size()) - height);
    }

    public void paint(Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(0, 0, width, height);
        g.setFont(font);
        int x = style == 1 ? 0 : width >> 1;
        int anchor = style == 1 ? Graphics.TOP | Graphics.LEFT : Graphics.TOP | Graphics.HCENTER;
        int y = -scrollY;
        for (int i = 0; i < items.size(); i++) {
            MenuItem item = (MenuItem) items.elementAt(i);
            if (!item.visible) {
                continue;
            }
            g.setColor(i == selected ? 16776960 : 16777215);
            if (item.kind == 2) {
                for (int j = 0; j < item.lines.size(); j++) {
                    g.drawString((String) item.lines.elementAt(j), x, y + j * font.getHeight(), anchor);
                }
            } else {
                g.drawString(item.getLabel(), x, y, anchor);
            }
            y += itemHeight(item);
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public boolean canScrollUp() {
        return scrollY > 0;
    }

    public boolean canScrollDown() {
        return scrollY < maxScroll();
    }

    /**
     * Up and down move the selection, or scroll a page where no selectable item lies that way;
     * fire returns the selected item, a choice item stepping to its next choice first. An entry
     * item takes the direction keys as letters.
     */
    public MenuItem handleKey(int keyCode, int gameAction) {
        MenuItem item = selected < 0 ? null : (MenuItem) items.elementAt(selected);
        if (item != null && item.edit(gameAction)) {
            return null;
        }
        if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
            int step = gameAction == Canvas.UP ? -1 : 1;
            int next = selected < 0 ? -1 : selected + step;
            while (next >= 0 && next < items.size() && !((MenuItem) items.elementAt(next)).isSelectable()) {
                next += step;
            }
            if (next >= 0 && next < items.size()) {
                selected = next;
                // scrolls just far enough to show the whole selected item
                int top = itemTop(next);
                int bottom = top + itemHeight((MenuItem) items.elementAt(next));
                if (top < scrollY) {
                    scrollY = top;
                } else if (bottom > scrollY + height) {
                    scrollY = bottom - height;
                }
            } else {
                scrollY = Math.max(0, Math.min(maxScroll(), scrollY + step * height));
            }
        } else if (gameAction == Canvas.FIRE && item != null) {
            if (item.choices != null) {
                item.setSelection((item.getSelection() + 1) % item.choices.length);
            }
            return item;
        }
        return null;
    }

    /**
     * Selects the first selectable item and scrolls to the top.
     */
    public void reset() {
        scrollY = 0;
        selected = -1;
        for (int i = items.size() - 1; i >= 0; i--) {
            if (((MenuItem) items.elementAt(i)).isSelectable()) {
                selected = i;
            }
        }
    }

    /**
     * The text of the entry item, such as a name typed for the high scores.
     */
    public String getText() {
        for (int i = 0; i < items.size(); i++) {
            MenuItem item = (MenuItem) items.elementAt(i);
            if (item.kind == MenuItem.ENTRY) {
                return item.text;
            }
        }
        return null;
    }
}
