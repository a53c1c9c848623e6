/**
 * The high scores: five names with their scores, highest first, kept in the game record.
 */
public class ScoreTable {

    public static final int SIZE = 5;
    public static final int NAME_LENGTH = 8;

    public int menuWidth;
    public int menuHeight;

    private String[] names = new String[SIZE];
    private int[] scores = new int[SIZE];
    private int pendingScore;

    /**
     * Each entry takes NAME_LENGTH bytes of name, padded with zeros, then a 4-byte score.
     */
    public static int getDataSize() {
        return SIZE * (NAME_LENGTH + 4);
    }

    /**
     * Reads the table from record at offset; a null record gives an empty table.
     */
    public ScoreTable(byte[] record, int offset) {
        for (int i = 0; i < SIZE; i++) {
            names[i] = "";
            if (record != null) {
                int length = 0;
                while (length < NAME_LENGTH && record[offset + length] != 0) {
                    length++;
                }
                names[i] = new String(record, offset, length);
                offset += NAME_LENGTH;
                scores[i] = (record[offset] & 0xFF) << 24 | (record[offset + 1] & 0xFF) << 16
                        | (record[offset + 2] & 0xFF) << 8 | (record[offset + 3] & 0xFF);
                offset += 4;
            }
        }
    }

    public void writeTo(byte[] record, int offset) {
        for (int i = 0; i < SIZE; i++) {
            byte[] name = names[i].getBytes();
            System.arraycopy(name, 0, record, offset, Math.min(name.length, NAME_LENGTH));
            offset += NAME_LENGTH;
            record[offset++] = (byte) (scores[i] >>> 24);
            record[offset++] = (byte) (scores[i] >>> 16);
            record[offset++] = (byte) (scores[i] >>> 8);
            record[offset++] = (byte) scores[i];
        }
    }

    /**
     * Returns null when score does not beat the lowest entry; otherwise keeps the score for
     * addEntry and returns the menu that takes the name.
     */
    public Menu getEntryMenu(int score) {
        if (score <= scores[SIZE - 1]) {
            return null;
        }
        pendingScore = score;
        Menu menu = new Menu(menuWidth, menuHeight, 1);
        menu.addItem(1, String.valueOf(score));
        menu.addItem(MenuItem.ENTRY, "A");
        return menu;
    }

    /**
     * Stores the kept score under name in its place; the lowest entry falls out.
     */
    public void addEntry(String name) {
        int place = SIZE - 1;
        while (place > 0 && pendingScore > scores[place - 1]) {
            names[place] = names[place - 1];
            scores[place] = scores[place - 1];
            place--;
        }
        names[place] = name;
        scores[place] = pendingScore;
    }

    public Menu getScoreMenu() {
        Menu menu = new Menu(menuWidth, menuHeight, 1);
        for (int i = 0; i < SIZE && scores[i] > 0; i++) {
            menu.addItem(1, (i + 1) + ". " + names[i] + " " + scores[i]);
        }
        return menu;
    }
}
