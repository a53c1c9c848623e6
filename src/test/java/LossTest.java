/*
 * Loses level 0 with sound turned off, enters a high-score name, and checks that name after a
 * restart. JUnit runs the steps in name order on one shared canvas, which s3 replaces with the
 * canvas of a fresh start.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Level 0 lost with sound off, then the high score: the steps go on from each other.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LossTest {

    static MainCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        canvas = Phone.start();
    }

    @Test
    public void s1_job07_job18_enemiesWalkFireAndHitTheSilentPlayerUntilTheLevelIsLost() throws Exception {
        // Fire on the sound item clears flag 16, PlayerProfile.SOUND.
        Phone.choose(canvas, "soundItem");
        assertFalse(canvas.profile.isFlagSet(16));
        Phone.choose(canvas, "playItem");
        Phone.waitFor(() -> Phone.get(canvas, "state").equals(10));
        GameLoop level = Phone.level(canvas);
        Enemy player = Phone.player(canvas);
        Enemy obstacle = ((Enemy[]) Phone.get(level, "obstacles"))[0];
        Enemy shooter = ((Enemy[]) Phone.get(level, "enemies"))[0];
        Sprite bonus = (Sprite) Phone.get(level, "bonus");
        int tones = ToneRecorder.tones;
        int vibrations = Phone.vibrations;
        // the obstacle walks the sides of its square route
        Thread.sleep(1000);
        // After a second the obstacle must stand on a side of its square, at x 100 or 140 or at y
        // 40 or 80, and half a second later its x + y must differ.
        assertTrue(obstacle.posX == 100 || obstacle.posX == 140 || obstacle.posY == 40 || obstacle.posY == 80);
        int x = obstacle.posX + obstacle.posY;
        Thread.sleep(500);
        assertNotEquals(x, obstacle.posX + obstacle.posY);
        // one shot at the enemy from the foot of the wall, then over the wall into its range
        Phone.press(canvas, 54);
        Phone.waitFor(() -> player.velX == 0);
        Phone.press(canvas, 53);
        assertEquals(2, shooter.health);
        Phone.press(canvas, 50);
        Phone.waitFor(() -> player.posY == 150 - 180 / 5);
        Phone.press(canvas, 54);
        Phone.waitFor(() -> shooter.posX - player.posX < 30);
        // keys are not taken while the explosion of a hit plays
        while (player.velX != 0) {
            Phone.press(canvas, 52);
        }
        // Once the bonus sprite is aggressive the player has been hit: it is not aggressive, it
        // has lost health, and a vibration was counted, since vibration is on for a new player.
        Phone.waitFor(() -> bonus.aggressive);
        assertFalse(player.aggressive);
        // 5 and the health pickup of 2
        assertTrue(player.health < 7);
        assertTrue(Phone.vibrations > vibrations);
        // When the hits have brought health to 0, state 5 shows ScoreTable's entry menu, whose
        // first line is the score 15; no tone was recorded the whole time.
        Phone.waitFor(() -> player.aggressive || player.health == 0);
        Phone.waitFor(() -> Phone.get(canvas, "state").equals(5));
        assertEquals(0, player.health);
        assertEquals(tones, ToneRecorder.tones);
        assertTrue(Phone.lines(canvas).startsWith("15\n"));
    }

    @Test
    public void s2_job11_aQualifyingScoreTakesAName() throws Exception {
        // From the entry's A, these keys make B, BA, BB and then BC through MenuItem.edit; -7 then
        // enters the name and opens the results in state 4.
        Phone.press(canvas, -1);
        Phone.press(canvas, -4);
        Phone.press(canvas, -1);
        Phone.press(canvas, -1);
        Phone.press(canvas, -7);
        assertEquals(4, Phone.get(canvas, "state"));
        assertTrue(Phone.lines(canvas).startsWith("Level 0\nLevel lost\nScore: 15\n"));
        assertEquals("New game", Phone.get(canvas, "rightLabel"));
    }

    @Test
    public void s3_job12_job17_theHighScoresListTheNameAfterExitAndANewStart() throws Exception {
        Phone.press(canvas, -6);
        Phone.choose(canvas, "scoresItem");
        // getScoreMenu lists only scores above 0, hence the single line.
        assertEquals("1. BC 15\n", Phone.lines(canvas));
        Phone.press(canvas, -6);
        Phone.choose(canvas, "exitItem");
        // The table, flag 16 and the sound choice all come back after exit and a new start.
        canvas = Phone.start();
        Phone.choose(canvas, "scoresItem");
        assertEquals("1. BC 15\n", Phone.lines(canvas));
        assertFalse(canvas.profile.isFlagSet(16));
        assertEquals(1, ((MenuItem) Phone.get(canvas, "soundItem")).getSelection());
    }
}
