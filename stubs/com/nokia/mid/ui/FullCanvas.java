// Stand-in for the phone's com.nokia.mid.ui.FullCanvas (Nokia UI API), which no registry serves:
// a MIDP 2 Canvas that takes the whole screen.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
