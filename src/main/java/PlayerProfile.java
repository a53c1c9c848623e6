import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The player's settings, sound and vibration. The flags are kept in byte 0 of the game record and
 * in a record store of their own.
 */
public class PlayerProfile {

    public static final int SOUND = 16;
    public static final int VIBRATION = 32;

    // Sound and vibration are on for a new player.
    public byte flags = SOUND | VIBRATION;
    public int menuWidth;
    public int menuHeight;

    private Display display;
    private MenuItem vibrationItem;

    // MIDI notes of the sounds: 1 won, 2 lost, 3 hit, 5 shot, 6 to 8 the pickups of announce.
    private static final int[] NOTES = { 0, 84, 48, 55, 0, 72, 76, 79, 88 };

    public boolean isFlagSet(int flag) {
        return (flags & flag) != 0;
    }

    public void setFlag(int flag, boolean on) {
        flags = (byte) (on ? flags | flag : flags & ~flag);
    }

    /**
     * Plays sound n as a short tone while sound is on.
     */
    public void playSound(int n) {
        if (isFlagSet(SOUND)) {
            try {
                Manager.playTone(NOTES[n], 80, 100);
            } catch (MediaException e) {
            }
        }
    }

    /**
     * Signals a pickup: 0 ammo, 1 health, 2 special.
     */
    public void announce(int n) {
        playSound(6 + n);
    }

    public void vibrate(int ms) {
        if (isFlagSet(VIBRATION)) {
            display.vibrate(ms);
        }
    }

    public Menu getSettingsMenu() {
        Menu menu = new Menu(menuWidth, menuHeight, 1);
        vibrationItem = menu.addChoiceItem(0, new String[] { "Vibration on", "Vibration off" });
        if (!isFlagSet(VIBRATION)) {
            vibrationItem.setSelection(1);
        }
        return menu;
    }

    public void onSettingSelected(MenuItem item) {
        if (item == vibrationItem) {
            setFlag(VIBRATION, item.getSelection() == 0);
            saveSettings();
        }
    }

    public void saveSettings() {
        try {
            RecordStore store = RecordStore.openRecordStore("settings", true);
            byte[] record = { flags };
            if (store.getNumRecords() == 0) {
                store.addRecord(record, 0, 1);
            } else {
                store.setRecord(1, record, 0, 1);
            }
            store.closeRecordStore();
        } catch (RecordStoreException e) {
        }
    }

    /**
     * Reads the saved settings, which stand even where the game record could not be written.
     */
    public void run() {
        try {
            RecordStore store = RecordStore.openRecordStore("settings", false);
            flags = store.getRecord(1)[0];
            store.closeRecordStore();
        } catch (RecordStoreException e) {
        }
    }

    /**
     * Takes the display that the game is shown on, for vibration.
     */
    public void activate() {
        display = Display.getDisplay(GMIDlet.instance);
    }
}
