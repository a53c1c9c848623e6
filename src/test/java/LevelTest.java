import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 3 to 6 and 13 in level 0, started from the main menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelTest {

    static MainCanvas canvas;

    @BeforeClass
    public static void play() throws Exception {
        canvas = Phone.start();
    }

    @Test
    public void a_playLoadsLevelZeroBehindTheProgressBar() throws Exception {
        canvas.keyPressed(-5);
        assertEquals(9, Phone.get(canvas, "state"));
        Phone.waitFor(() -> Phone.get(canvas, "state").equals(10));
        assertTrue(Phone.level(canvas).getLoaded() < 0);
        assertEquals("/l0", Phone.get(Phone.level(canvas), "levelPath"));
    }

    @Test
    public void b_thePlayerWalksScrollsIsBlockedAndClimbs() throws Exception {
        Enemy player = Phone.player(canvas);
        Phone.press(canvas, 54);
        Phone.waitFor(() -> player.velX == 0);
        GameLoop level = Phone.level(canvas);
        int scroll = (Integer) Phone.get(level, "tX");
        // stopped by the wall of tile column 13 in the near layer, which scrolls at twice the speed
        assertTrue(scroll > 0);
        assertTrue(player.posX + scroll + player.halfWidth < 13 * 8 + 8);
        assertTrue(player.posX + scroll + player.halfWidth >= 13 * 8 - 4);
        Phone.press(canvas, 50);
        Phone.waitFor(() -> player.posY == 150 - 180 / 5);
        Phone.press(canvas, 54);
        Phone.waitFor(() -> player.posX + (Integer) Phone.get(level, "tX") - player.halfWidth > 14 * 8);
        Phone.press(canvas, 52);
        canvas.keyReleased(50);
        assertEquals(0, player.velY);
    }
}
