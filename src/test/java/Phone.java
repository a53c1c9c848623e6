import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/**
 * Runs the game the way a phone does: MicroEmulator's device in this JVM starts GMIDlet, and keys go
 * to MainCanvas.keyPressed. The record stores are files under a home folder of this JVM's own.
 */
class Phone {

    static int vibrations;

    static {
        try {
            System.setProperty("user.home", Files.createTempDirectory("phone").toString());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // tones go to the recorder among the tests
        System.setProperty("javax.sound.sampled.SourceDataLine", ToneRecorder.class.getName() + "#tones");
    }

    /**
     * Starts the MIDlet and counts the vibrations of its device; returns the canvas it shows.
     */
    static MainCanvas boot() throws Exception {
        GMIDlet.instance = null;
        Headless.main(new String[] { "--rms", "file", "--appclassloader", "system", "GMIDlet" });
        final Device device = DeviceFactory.getDevice();
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] { Device.class },
                (proxy, method, args) -> {
                    if (method.getName().equals("vibrate")) {
                        vibrations++;
                    }
                    return method.invoke(device, args);
                }));
        waitFor(() -> GMIDlet.instance != null && Display.getDisplay(GMIDlet.instance).getCurrent() != null);
        return (MainCanvas) Display.getDisplay(GMIDlet.instance).getCurrent();
    }

    /**
     * Starts the MIDlet and waits for the main menu.
     */
    static MainCanvas start() throws Exception {
        MainCanvas canvas = boot();
        waitFor(() -> get(canvas, "state").equals(0));
        return canvas;
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Presses a key; in a level it is taken at the next frame, so this waits for one.
     */
    static void press(MainCanvas canvas, int key) throws Exception {
        canvas.keyPressed(key);
        Thread.sleep(get(canvas, "state").equals(10) ? 300 : 20);
    }

    /**
     * Moves the selection up or down to the named item of MainCanvas and fires it.
     */
    static void choose(MainCanvas canvas, String item) throws Exception {
        Menu menu = (Menu) get(canvas, "activeMenu");
        int target = ((java.util.Vector) get(menu, "items")).indexOf(get(canvas, item));
        for (int i = 0; (Integer) get(menu, "selected") != target; i++) {
            if (i > 20) {
                throw new AssertionError(item + " cannot be selected");
            }
            press(canvas, (Integer) get(menu, "selected") < target ? 56 : 50);
        }
        press(canvas, 53);
    }

    /**
     * The lines of a menu, or of the menu on screen.
     */
    static String lines(MainCanvas canvas) throws Exception {
        return lines((Menu) get(canvas, "activeMenu"));
    }

    static String lines(Menu menu) throws Exception {
        StringBuffer text = new StringBuffer();
        java.util.Vector items = (java.util.Vector) get(menu, "items");
        for (int i = 0; i < items.size(); i++) {
            MenuItem item = (MenuItem) items.elementAt(i);
            if (item.visible) {
                text.append(item.getLabel()).append('\n');
            }
        }
        return text.toString();
    }

    static Object get(Object owner, String name) throws Exception {
        for (Class c = owner.getClass(); ; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    static GameLoop level(MainCanvas canvas) throws Exception {
        return (GameLoop) get(canvas, "levelScreen");
    }

    static Enemy player(MainCanvas canvas) throws Exception {
        return (Enemy) get(level(canvas), "player");
    }
}
