/*
 * Checks level loading, enemy death, the score table, digit drawing, menu wrapping, sprite facing,
 * tile-map repeats and waypoint moves against the game classes. The game is started once through
 * Phone.start, and load and stop run a real GameLoop on that shared canvas, so each test stops its
 * level before another is loaded. The other tests build byte streams by hand in the formats the
 * loaders read and check the parsed results directly.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;

import javax.imageio.ImageIO;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The levels and the rules that the jobs rest on, with the game started in the background.
 */
public class RulesTest {

    static MainCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        // Shared by every test: Phone.start returns only once the menu state is reached, and the
        // same canvas backs every GameLoop built in load.
        canvas = Phone.start();
    }

    static GameLoop load(int n) throws Exception {
        // A fresh GameLoop takes the canvas's profile as its effects; start gets a resource path
        // such as /l3 for n = 3, and loading runs on while this method waits for getLoaded() to
        // turn negative.
        GameLoop level = new GameLoop(canvas);
        level.effects = canvas.profile;
        level.start("/l" + n);
        Phone.waitFor(() -> level.getLoaded() < 0);
        return level;
    }

    static void stop(GameLoop level) throws Exception {
        level.stop();
        // Waypoint.waypoints is a static table, so the wait lasts until the stopped level has
        // cleared it, and the next level or the waypoint test never meets a leftover table.
        Phone.waitFor(() -> Waypoint.waypoints == null);
    }

    @Test
    public void everyLevelLoadsThroughGameLoop() throws Exception {
        // Levels l0 to l8: each must hold exactly four jewels, at least one enemy and one
        // obstacle, and start the player left of maxPlayerX.
        for (int n = 0; n < 9; n++) {
            GameLoop level = load(n);
            assertEquals(4, ((Sprite[]) Phone.get(level, "jewels")).length);
            assertTrue(((Enemy[]) Phone.get(level, "enemies")).length > 0);
            assertTrue(((Enemy[]) Phone.get(level, "obstacles")).length > 0);
            assertTrue((Integer) Phone.get(level, "maxPlayerX") > ((Enemy) Phone.get(level, "player")).posX);
            stop(level);
        }
    }

    @Test
    public void aHitLayer5EnemyShowsItsDeadFrameAndOthersVanishWhenDead() throws Exception {
        GameLoop level = load(0);
        level.pause();
        Enemy[] enemies = (Enemy[]) Phone.get(level, "enemies");
        // hitEnemy is looked up with getDeclaredMethod and opened with setAccessible, since the
        // test calls it directly rather than through a frame.
        Method hit = GameLoop.class.getDeclaredMethod("hitEnemy", Enemy.class);
        hit.setAccessible(true);
        // With health at 0, the second enemy of level 0 is expected to stay on its FACING_RIGHT
        // frame with animFlags 6, while the first stops being aggressive and is hidden with
        // NO_FRAME.
        enemies[1].health = 0;
        hit.invoke(level, enemies[1]);
        assertEquals(Sprite.FACING_RIGHT, enemies[1].currentFrame);
        assertEquals(6, enemies[1].animFlags);
        enemies[0].health = 0;
        hit.invoke(level, enemies[0]);
        assertFalse(enemies[0].aggressive);
        assertEquals(Sprite.NO_FRAME, enemies[0].currentFrame);
        stop(level);
    }

    @Test
    public void theScoreTableKeepsFiveInOrderAndRefusesALowScore() throws Exception {
        // A table built from null data starts empty, yet a score of 0 is still refused.
        ScoreTable table = new ScoreTable(null, 0);
        assertNull(table.getEntryMenu(0));
        int[] scores = { 50, 10, 40, 30, 20 };
        for (int i = 0; i < scores.length; i++) {
            // addEntry takes only a name; the score comes from the getEntryMenu call just before
            // it, as LONGNAME ending up with 35 shows.
            assertNotNull(table.getEntryMenu(scores[i]));
            table.addEntry("P" + scores[i]);
        }
        // Full with 50, 40, 30, 20 and 10, a score equal to the lowest is refused, while 35 is
        // accepted and pushes 10 out.
        assertNull(table.getEntryMenu(10));
        assertNotNull(table.getEntryMenu(35));
        table.addEntry("LONGNAME");
        // Writing at offset 5 of a buffer sized 5 + getDataSize and reading back from that same
        // offset checks the round trip away from index 0; the menu lists rank, name and score,
        // highest first, with 35 third.
        byte[] record = new byte[5 + ScoreTable.getDataSize()];
        table.writeTo(record, 5);
        assertEquals("1. P50 50\n2. P40 40\n3. LONGNAME 35\n4. P30 30\n5. P20 20\n",
                Phone.lines(new ScoreTable(record, 5).getScoreMenu()));
    }

    @Test
    public void numbersAreDrawnRightAlignedFromTheDigitStrip() throws Exception {
        // a strip whose cell d is filled with grey level d
        Image strip = Image.createImage(50, 6);
        Graphics g = strip.getGraphics();
        for (int d = 0; d < 10; d++) {
            g.setColor(d, d, d);
            g.fillRect(d * 5, 0, 5, 6);
        }
        Image screen = Image.createImage(40, 6);
        g = screen.getGraphics();
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, 40, 6);
        // 305 with four places ending at x 40 and 5-pixel cells: 5 lands in 35..39, 0 in 30..34, 3
        // in 25..29, and place 20..24 is blank, or a leading 0 when the last argument is true.
        Hud.drawNumber(g, strip, 305, 4, 40, 0, 1, false);
        int[] row = new int[40];
        screen.getRGB(row, 0, 40, 0, 0, 40, 1);
        // The low byte is the blue channel, which equals the grey level d of the digit's cell.
        assertEquals(5, row[37] & 0xFF);
        assertEquals(0, row[31] & 0xFF);
        assertEquals(3, row[25] & 0xFF);
        // the fourth cell stays empty without leading zeros
        assertEquals(255, row[19] & 0xFF);
        Hud.drawNumber(g, strip, 305, 4, 40, 0, 1, true);
        screen.getRGB(row, 0, 40, 0, 0, 40, 1);
        assertEquals(0, row[19] & 0xFF);
    }

    @Test
    public void wrappedTextFitsTheMenuAndHiddenItemsAreNotSelected() throws Exception {
        Menu menu = new Menu(60, 30, 1);
        MenuItem hidden = menu.addItem(0, "hidden");
        MenuItem shown = menu.addItem(0, "shown");
        MenuItem text = menu.addItem(2, "a line of text that takes more than one line of sixty pixels");
        hidden.setVisible(false);
        menu.reset();
        // After reset, 8 yields the shown item, so the hidden first item is skipped; 8 and 6 equal
        // MIDP's Canvas.FIRE and Canvas.DOWN values.
        assertSame(shown, menu.handleKey(0, 8));
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Each wrapped line must fit the menu's width of 60 when measured in the small plain
        // system font.
        assertTrue(text.lines.size() > 1);
        for (int i = 0; i < text.lines.size(); i++) {
            assertTrue(font.stringWidth((String) text.lines.elementAt(i)) <= 60);
        }
        // no selectable item lies below, so down scrolls a page
        assertTrue(menu.canScrollDown());
        menu.handleKey(0, 6);
        assertTrue(menu.canScrollUp());
    }

    static DataInputStream in(ByteArrayOutputStream bytes) {
        // Turns what a DataOutputStream wrote into the DataInputStream the loaders read.
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so the pixel compares with 24-bit colours.
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void aFourFrameSpriteFacesItsMainAxisAndKeepsToTheCallersClip() throws Exception {
        // frames left, up, right and down, 4x4 pixels of one colour each
        int[] colours = { 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00 };
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Stream in the form loadFrames reads: a short and three header bytes, then each frame as
        // a short length followed by its PNG bytes.
        out.writeShort(1);
        out.writeByte(4);
        out.writeByte(2);
        out.writeByte(2);
        for (int colour : colours) {
            BufferedImage frame = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 16; i++) {
                frame.setRGB(i % 4, i / 4, colour);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(frame, "png", png);
            out.writeShort(png.size());
            out.write(png.toByteArray());
        }
        Sprite sprite = new Sprite();
        sprite.loadFrames(in(bytes));
        sprite.show();
        // Both limits are 3, the largest speed the moves below use.
        sprite.maxVelX = sprite.maxVelY = 3;
        Image screen = Image.createImage(20, 20);
        Graphics g = screen.getGraphics();
        // The 4x4 frame is drawn from (posX - 2, posY - 2), so at (11, 11) it covers 9..12 and
        // pixel (11, 11) shows whichever frame was chosen.
        sprite.posX = sprite.posY = 11;
        // The larger velocity component decides the facing: (3, 1) faces right, (1, -3) up;
        // colours is indexed by the DIR constants, matching the frame order left, up, right, down.
        int[][] moves = { { 3, 1, Sprite.DIR_RIGHT }, { -3, 1, Sprite.DIR_LEFT }, { 1, 3, Sprite.DIR_DOWN }, { 1, -3, Sprite.DIR_UP } };
        for (int[] move : moves) {
            sprite.setVelX(move[0]);
            sprite.setVelY(move[1]);
            sprite.paint(g, 0, 0);
            assertEquals(colours[move[2]], pixel(screen, 11, 11));
        }
        // a clip that starts at (10, 10) cuts the frame drawn from (9, 9)
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, 20, 20);
        // The last move left the sprite facing up, so (12, 12) inside the clip takes the up colour
        // while (9, 9) outside it stays white.
        g.setClip(10, 10, 10, 10);
        sprite.paint(g, 0, 0);
        assertEquals(0xFFFFFF, pixel(screen, 9, 9));
        assertEquals(colours[Sprite.DIR_UP], pixel(screen, 12, 12));
    }

    @Test
    public void theTileMapReadsWholeRepeatsAboveAndLeftWithinItsRowBounds() throws Exception {
        // a 4x2 map: tile 3 (code 1) at the top left, tile 4 (code 2) below it
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Width 4 and height 2 in tiles, then the eight tile bytes row by row; the bytes and
        // shorts after them complete the format parse reads, giving tiles 3 and 4 the codes 1 and
        // 2.
        out.writeShort(4);
        out.writeShort(2);
        out.write(new byte[] { 3, 0, 0, 0, 4, 0, 0, 0 });
        out.writeByte(0);
        out.writeByte(1);
        out.writeByte(0);
        out.writeShort(2);
        out.writeByte(3);
        out.writeShort(1);
        out.writeByte(4);
        out.writeShort(2);
        out.writeShort(0);
        // The asserts below work out with 8-pixel tiles, so one repeat of the map spans 32 by 16
        // pixels.
        TileMap map = new TileMap(null, 8, 8, true);
        map.parse(in(bytes));
        // one repeat to the left, and rows from the second repeat down
        map.setViewport(-1, 1, 2, 3);
        // y 16 is row 0 of the second vertical repeat (code 1) and y 24 its row 1 (code 2); x -32
        // is one whole repeat left and reads code 1 again; y 8 lies in the first repeat, above the
        // viewport's rows, and gives 0.
        assertEquals(1, map.tileAt(0, 16));
        assertEquals(2, map.tileAt(0, 24));
        assertEquals(1, map.tileAt(-32, 16));
        assertEquals(0, map.tileAt(0, 8));
    }

    @Test
    public void aWaypointStraightBelowGivesThePauseOfTheVerticalMove() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Each record is five shorts: x, y, then 1, the linked index and 0; top at (0, 0) links to
        // index 1 and bottom at (3, 30) back to 0.
        int[][] points = { { 0, 0, 1 }, { 3, 30, 0 } };
        for (int[] point : points) {
            out.writeShort(point[0]);
            out.writeShort(point[1]);
            out.writeShort(1);
            out.writeShort(point[2]);
            out.writeShort(0);
        }
        DataInputStream data = in(bytes);
        Waypoint top = new Waypoint();
        Waypoint bottom = new Waypoint();
        // Both waypoints read from one stream in turn, so their order must match the write order.
        top.loadLinks(data);
        bottom.loadLinks(data);
        Waypoint.waypoints = new Waypoint[] { top, bottom };
        try {
            Enemy mob = new Enemy();
            mob.maxVelY = 2;
            // 30 pixels down at maxVelY 2 gives velY 2 and a pause of 30 / 2 = 15 ticks; the
            // 3-pixel horizontal offset still leaves velX at 0.
            assertSame(bottom, top.chooseNext(mob));
            assertEquals(0, mob.velX);
            assertEquals(2, mob.velY);
            assertEquals(15, mob.pauseTicks);
        } finally {
            // Cleared even when an assert fails, so later loads and the wait in stop start from
            // null.
            Waypoint.waypoints = null;
        }
    }
}
