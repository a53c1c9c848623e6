import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the phone starts: it shows the one MainCanvas and saves the game when it ends.
 */
public class GMIDlet extends MIDlet {

    // the running MIDlet, whose display the profile vibrates
    static GMIDlet instance;

    private MainCanvas canvas;

    protected void startApp() {
        instance = this;
        if (canvas == null) {
            canvas = new MainCanvas(this);
        }
        canvas.display.setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        canvas.saveGame();
    }

    /**
     * The Exit item: saves and ends the MIDlet.
     */
    public void quit() {
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * Reads a short count, then that many UTF strings.
     */
    public static String[] loadStrings(InputStream in) {
        String[] strings = null;
        try {
            DataInputStream data = new DataInputStream(in);
            strings = new String[data.readShort()];
            for (int i = 0; i < strings.length; i++) {
                strings[i] = data.readUTF();
            }
            data.close();
        } catch (IOException e) {
        }
        return strings;
    }
}
