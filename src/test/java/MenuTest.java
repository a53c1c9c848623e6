/*
 * Boots the MIDlet and walks through its menus. The steps run in name order on the canvas that s1
 * boots, and keys 50, 53 and 56 are the Canvas digit keys 2, 5 and 8.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The start and the menus: the steps go on from each other.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    static MainCanvas canvas;

    @Test
    public void s1_job01_theSplashAndTheLoadingBarThenTheMainMenu() throws Exception {
        canvas = Phone.boot();
        assertEquals(-1, Phone.get(canvas, "state"));
        assertNotNull(Phone.get(canvas, "splashImage"));
        boolean bar = false;
        // Samples loadProgress every 5 ms while the state stays -1, so that the bar is seen at
        // least once strictly between 0 and 100.
        while (Phone.get(canvas, "state").equals(-1)) {
            int progress = (Integer) Phone.get(canvas, "loadProgress");
            bar |= progress > 0 && progress < 100;
            Thread.sleep(5);
        }
        assertTrue(bar);
        assertNull(Phone.get(canvas, "splashImage"));
        assertEquals(Phone.get(canvas, "mainMenu"), Phone.get(canvas, "activeMenu"));
        assertEquals("Play\nHigh scores\nOptions\nSound on\nSettings\nHelp\nAbout\nExit\n", Phone.lines(canvas));
    }

    @Test
    public void s2_job02_upAndDownMoveTheSelectionAndTheSoundChoiceSetsFlag16() throws Exception {
        Menu menu = (Menu) Phone.get(canvas, "mainMenu");
        Vector items = (Vector) Phone.get(menu, "items");
        assertEquals(items.indexOf(Phone.get(canvas, "playItem")), Phone.get(menu, "selected"));
        // Two downs from Play reach the sound item, because Options is kind 1, which isSelectable
        // rejects.
        Phone.press(canvas, 56);
        Phone.press(canvas, 56);
        // the Options line is passed over
        assertEquals(items.indexOf(Phone.get(canvas, "soundItem")), Phone.get(menu, "selected"));
        // Fire steps the sound choice from index 0 to 1, Sound off, which clears flag 16; -5 then
        // steps it on, wrapping back to index 0.
        Phone.press(canvas, 53);
        assertFalse(canvas.profile.isFlagSet(16));
        assertTrue(Phone.lines(canvas).contains("Sound off"));
        Phone.press(canvas, -5);
        assertTrue(canvas.profile.isFlagSet(16));
        // Up from the sound item passes Options again and lands on High scores.
        Phone.press(canvas, 50);
        assertEquals(items.indexOf(Phone.get(canvas, "scoresItem")), Phone.get(menu, "selected"));
    }

    @Test
    public void s3_job15_helpAndAboutPagesScrollAndGoBack() throws Exception {
        Phone.choose(canvas, "helpItem");
        assertEquals(3, Phone.get(canvas, "state"));
        assertTrue(Phone.lines(canvas).startsWith("Walk with 4 and 6"));
        Menu page = (Menu) Phone.get(canvas, "activeMenu");
        assertFalse(page.canScrollUp());
        assertTrue(page.canScrollDown());
        Phone.press(canvas, 56);
        assertTrue(page.canScrollUp());
        Phone.press(canvas, -6);
        assertEquals(0, Phone.get(canvas, "state"));
        Phone.choose(canvas, "aboutItem");
        assertTrue(Phone.lines(canvas).startsWith("A side-scrolling shooter"));
        Phone.press(canvas, -6);
        assertEquals(Phone.get(canvas, "mainMenu"), Phone.get(canvas, "activeMenu"));
    }

    @Test
    public void s4_job14_theSettingsMenuChangesAndSavesASetting() throws Exception {
        Phone.choose(canvas, "settingsItem");
        assertEquals(2, Phone.get(canvas, "state"));
        assertEquals("Vibration on\n", Phone.lines(canvas));
        // Fire turns the choice to Vibration off, and record 1 of the settings store then holds
        // the flags byte that saveSettings writes.
        Phone.press(canvas, 53);
        assertEquals("Vibration off\n", Phone.lines(canvas));
        RecordStore store = RecordStore.openRecordStore("settings", false);
        assertEquals(canvas.profile.flags, store.getRecord(1)[0]);
        store.closeRecordStore();
        int vibrations = Phone.vibrations;
        // vibrate checks flag 32, which is now cleared, so the vibration count stays the same.
        canvas.profile.vibrate(100);
        assertEquals(vibrations, Phone.vibrations);
        Phone.press(canvas, -6);
        assertEquals(0, Phone.get(canvas, "state"));
    }
}
