import javax.microedition.lcdui.Graphics;

/**
 * The pool of one weapon's shot sprites. A shot is in use while it is aggressive; its animation
 * (animFlags 2) frees it again.
 */
public class Lane {

    // A shot whose aim point lies outside these bounds is not fired.
    public int left;
    public int right;
    public int top;
    public int bottom;

    private Sprite[] shots;

    public Lane(Sprite[] shots) {
        this.shots = shots;
    }

    /**
     * Returns a shot that is not in use, or null when all are.
     */
    public Sprite nextFree() {
        for (int i = 0; i < shots.length; i++) {
            if (!shots[i].aggressive) {
                return shots[i];
            }
        }
        return null;
    }

    public Sprite[] getShots() {
        return shots;
    }

    public void update() {
        for (int i = 0; i < shots.length; i++) {
            if (shots[i].aggressive) {
                shots[i].update();
            }
        }
    }

    public void paint(Graphics g, int x, int y) {
        for (int i = 0; i < shots.length; i++) {
            if (shots[i].aggressive) {
                shots[i].paint(g, x, y);
            }
        }
    }
}
