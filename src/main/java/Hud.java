import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws numbers in the bottom panel with a digit strip: ten equal cells, 0 to 9, side by side.
 */
public class Hud {

    /**
     * Draws value with its right end at x and its top at y, gap pixels between digits. The number
     * takes at least minDigits cells; the cells before its first digit show zeros only when
     * leadingZeros is set, else they stay empty.
     */
    public static void drawNumber(Graphics g, Image digits, int value, int minDigits, int x, int y, int gap, boolean leadingZeros) {
        int cellWidth = digits.getWidth() / 10;
        int cellHeight = digits.getHeight();
        int length = 1;
        for (int rest = value / 10; rest > 0; rest /= 10) {
            length++;
        }
        int cells = Math.max(length, minDigits);
        for (int i = 0; i < cells; i++) {
            int digit = value % 10;
            value /= 10;
            if (i < length || leadingZeros) {
                // The clip shows one cell; the strip is shifted so the wanted digit lands in it.
                int left = x - (i + 1) * cellWidth - i * gap;
                g.setClip(left, y, cellWidth, cellHeight);
                g.drawImage(digits, left - digit * cellWidth, y, 20);
            }
        }
    }
}
