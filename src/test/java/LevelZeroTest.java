/*
 * Plays level 0 from the main menu onward: JUnit runs the methods in name order, each step
 * starting where the last one left the shared canvas, level and player, and t1 runs last, after s9
 * has saved. Keys 50, 52, 53, 54 and 56 are the Canvas digit keys 2, 4, 5, 6 and 8, and 35 and 42
 * are pound and star.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Level 0 played from the main menu, one job a step: the steps go on from each other.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelZeroTest {

    static MainCanvas canvas;
    static Enemy player;
    static GameLoop level;

    @BeforeClass
    public static void start() throws Exception {
        canvas = Phone.start();
    }

    /**
     * The assertions compare this with multiples of 8, the width of one tile.
     */
    static int nearX() throws Exception {
        // the near layer scrolls at twice the speed: its x under the player
        return player.posX + (Integer) Phone.get(level, "tX");
    }

    /**
     * Works for a weapon that is not selected, by reading byte 0 of that weapon's jewel sprite's
     * owner array.
     */
    static byte ammo(int weapon) throws Exception {
        return ((byte[]) ((Sprite[]) Phone.get(level, "jewels"))[weapon].owner)[0];
    }

    @Test
    public void s1_job03_playLoadsLevelZeroBehindTheProgressBar() throws Exception {
        // Fire picks Play, the first selectable item; state 9 holds at once, and 10 comes only
        // after loading.
        canvas.keyPressed(-5);
        assertEquals(9, Phone.get(canvas, "state"));
        Phone.waitFor(() -> Phone.get(canvas, "state").equals(10));
        level = Phone.level(canvas);
        player = Phone.player(canvas);
        assertEquals("/l0", Phone.get(level, "levelPath"));
        assertTrue(level.getLoaded() < 0);
    }

    @Test
    public void s2_job04_thePlayerWalksPicksUpScrollsAndIsBlocked() throws Exception {
        // sound is on for a new player, which doubles the health of 5
        assertEquals(10, player.health);
        // Key 6 walks right until the wall stops the player at velX 0; tX above 0 shows that the
        // view scrolled on the way.
        Phone.press(canvas, 54);
        Phone.waitFor(() -> player.velX == 0);
        assertTrue((Integer) Phone.get(level, "tX") > 0);
        // the wall stands in tile column 13
        assertTrue(nearX() + player.halfWidth < 13 * 8);
        assertTrue(nearX() + player.halfWidth > 12 * 8);
        // the pickups on the way: ammo for weapon 1 and health
        assertEquals(5, ammo(1));
        // The 10 from the start plus the pickup's 2.
        assertEquals(12, player.health);
        // the enemy after the wake tile sleeps
        assertFalse(((Enemy[]) Phone.get(level, "enemies"))[1].aggressive);
    }

    @Test
    public void s3_job05_shotsLandAtTheSightCostAmmoAndKill() throws Exception {
        Sprite sight = (Sprite) Phone.get(level, "selectedJewel");
        Enemy[] enemies = (Enemy[]) Phone.get(level, "enemies");
        int tones = ToneRecorder.tones;
        // Key 5 fires weapon 0: the shot lands within 3 pixels of the sight, costs one of 30
        // rounds and plays a tone, since sound is on.
        Phone.press(canvas, 53);
        Sprite shot = ((Lane[]) Phone.get(level, "sprites"))[0].getShots()[0];
        assertTrue(Math.abs(shot.posX - sight.posX) < 3);
        assertEquals(29, player.ammo);
        assertTrue(ToneRecorder.tones > tones);
        // Two more shots leave 27 rounds and kill enemy 0 for 30 points.
        Phone.press(canvas, 53);
        Phone.press(canvas, 53);
        assertEquals(27, player.ammo);
        assertEquals(0, enemies[0].health);
        assertFalse(enemies[0].aggressive);
        assertEquals(30, Phone.get(level, "score"));
    }

    @Test
    public void s4_job06_weaponsSwitchAndSkipEmptyOnes() throws Exception {
        // Pound selects weapon 1, which holds the 5 rounds picked up in s2.
        Phone.press(canvas, 35);
        assertEquals(1, player.spawnIndex);
        assertEquals(5, player.ammo);
        for (int i = 0; i < 5; i++) {
            Phone.press(canvas, 53);
        }
        // weapon 1 ran dry and the earlier one took over
        assertEquals(0, player.spawnIndex);
        assertEquals(0, ammo(1));
        // Star from weapon 0 wraps back to weapon 3.
        Phone.press(canvas, 42);
        assertEquals(3, player.spawnIndex);
        Phone.press(canvas, -7);
        assertEquals(0, player.spawnIndex);
        // Pound from 0 passes over the empty weapon 1 to reach 2, and star from 2 passes over it
        // back to 0.
        Phone.press(canvas, 35);
        assertEquals(2, player.spawnIndex);
        Phone.press(canvas, 42);
        assertEquals(0, player.spawnIndex);
    }

    @Test
    public void s5_job13_pauseAndResume() throws Exception {
        Phone.press(canvas, -6);
        assertEquals(1, Phone.get(canvas, "state"));
        assertTrue((Boolean) Phone.get(level, "paused"));
        Phone.press(canvas, -6);
        assertEquals(10, Phone.get(canvas, "state"));
        assertFalse((Boolean) Phone.get(level, "paused"));
        // Showing another screen pauses the level with no key, and showing the canvas again
        // resumes it.
        canvas.display.setCurrent(new javax.microedition.lcdui.Form("away"));
        Phone.waitFor(() -> (Boolean) Phone.get(level, "paused"));
        canvas.display.setCurrent(canvas);
        Phone.waitFor(() -> !(Boolean) Phone.get(level, "paused"));
    }

    @Test
    public void s6_job08_climbOverTheWallThenTheTileScriptsAndTheStopTile() throws Exception {
        Enemy sleeper = ((Enemy[]) Phone.get(level, "enemies"))[1];
        TileMap near = (TileMap) Phone.get(level, "backTiles");
        // Key 2 climbs until y reaches 150 - 180 / 5 = 114.
        Phone.press(canvas, 50);
        Phone.waitFor(() -> player.posY == 150 - 180 / 5);
        Phone.press(canvas, 54);
        // Once the left edge is past 14 * 8 = 112, the whole body has cleared column 13.
        Phone.waitFor(() -> nearX() - player.halfWidth > 14 * 8);
        Phone.press(canvas, 52);
        Phone.press(canvas, 56);
        Phone.waitFor(() -> player.posY == 150);
        Phone.press(canvas, 54);
        // the special tile in column 16 turns into tile 8, the wake tile wakes the sleeper and the
        // stop tile ends the level; endGame has finished once it has let go of the level
        Phone.waitFor(() -> Phone.get(canvas, "state").equals(4) && Phone.level(canvas) == null);
        // Index 3 * 24 + 16 = 88 is column 16 of row 3, with rows 24 tiles long.
        assertEquals(8, ((byte[]) Phone.get(near, "tiles"))[3 * 24 + 16]);
        assertTrue(sleeper.aggressive);
    }

    @Test
    public void s7_job09_theResultsShowLevelOutcomeScoreKillsAndTime() throws Exception {
        // The pattern needs a score of at least 1, exactly one kill and a time under one minute.
        String lines = Phone.lines(canvas);
        assertTrue(lines, lines.matches("Level 0\nLevel won\nScore: [1-9][0-9]*\nKills: 1\nTime: 0:[0-5][0-9]\n"));
        assertEquals("Continue", Phone.get(canvas, "rightLabel"));
    }

    @Test
    public void s8_job10_continueStartsTheNextLevel() throws Exception {
        Phone.press(canvas, -7);
        Phone.waitFor(() -> Phone.get(canvas, "state").equals(10));
        assertEquals("/l1", Phone.get(Phone.level(canvas), "levelPath"));
    }

    @Test
    public void s9_job16_job17_exitSavesAndTheNextStartContinuesThere() throws Exception {
        Phone.press(canvas, -6);
        Phone.choose(canvas, "mainMenuItem");
        int score = (Integer) Phone.get(canvas, "totalScore");
        Phone.choose(canvas, "exitItem");
        // The fresh start reads back level index 1 and the same total score, and shows Continue.
        canvas = Phone.start();
        assertEquals((byte) 1, Phone.get(canvas, "currentLevel"));
        assertEquals(score, Phone.get(canvas, "totalScore"));
        assertTrue(((MenuItem) Phone.get(canvas, "continueItem")).visible);
    }

    @Test
    public void t1_job03_playWithSavedProgressAsksFirst() throws Exception {
        // With progress saved, Play waits in state 7 first: -6 goes back to the menu, and -7
        // restarts /l0 with the total reset to 0.
        Phone.choose(canvas, "playItem");
        assertEquals(7, Phone.get(canvas, "state"));
        Phone.press(canvas, -6);
        assertEquals(0, Phone.get(canvas, "state"));
        Phone.choose(canvas, "playItem");
        Phone.press(canvas, -7);
        Phone.waitFor(() -> Phone.get(canvas, "state").equals(10));
        assertEquals("/l0", Phone.get(Phone.level(canvas), "levelPath"));
        assertEquals(0, Phone.get(canvas, "totalScore"));
    }
}
