/*
 * Gives Java Sound one mixer whose every call is answered by answer from the method's name and
 * return type, so tones play without an audio device. Each getLine request returns a new
 * SourceDataLine proxy answered the same way and adds one to tones, which tests read to count the
 * tones played.
 */
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * An audio mixer for the tests: each tone that MIDP's Manager.playTone plays takes one line of it,
 * and the lines are counted.
 */
public class ToneRecorder extends MixerProvider {

    /**
     * volatile so reads from a test thread see increments made on the thread that plays sound.
     */
    static volatile int tones;

    /**
     * Mixer.Info's constructor is protected, hence the empty subclass; its name tones is what a
     * provider#name default-mixer property selects.
     */
    private static final Mixer.Info INFO = new Mixer.Info("tones", "tests", "counts tones", "1") {
    };

    private static Object answer(Class type, String name, Object[] args) {
        if (name.equals("write")) {
            // write(byte[], int, int) returns the count written, so returning its length argument
            // reports every byte as written.
            return args[2];
        }
        if (type == int.class) {
            // NOT_SPECIFIED means no line limit; only SourceDataLine is reported as supported, and
            // every other boolean, such as isOpen, is false.
            return name.equals("getMaxLines") ? AudioSystem.NOT_SPECIFIED : 0;
        }
        if (type == boolean.class) {
            return name.equals("isLineSupported") && ((Line.Info) args[0]).getLineClass() == SourceDataLine.class;
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == float.class) {
            return 0f;
        }
        if (type == Mixer.Info.class) {
            return INFO;
        }
        if (name.equals("getLine")) {
            tones++;
            return Proxy.newProxyInstance(SourceDataLine.class.getClassLoader(), new Class[] { SourceDataLine.class },
                    (proxy, method, a) -> answer(method.getReturnType(), method.getName(), a));
        }
        return null;
    }

    private static final Mixer MIXER = (Mixer) Proxy.newProxyInstance(Mixer.class.getClassLoader(), new Class[] { Mixer.class },
            (proxy, method, args) -> answer(method.getReturnType(), method.getName(), args));

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] { INFO };
    }

    public Mixer getMixer(Mixer.Info info) {
        return MIXER;
    }
}
