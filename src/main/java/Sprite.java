/*
 * Base sprite for enemies and their shots: a centred image with box collision that moves by a
 * clamped velocity, animates through rows of a vertically stacked frame image and can expire after
 * a number of ticks. loadTemplate loads the frame images once per name into a static cache.
 * loadAttributes names a template, copies its geometry and shared images, then reads per-sprite
 * settings. update advances the animation row and the position only while the sprite is visible,
 * and paint picks a frame from velocity unless currentFrame is set, then draws one clipped cell.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {

    /**
     * Frame indices chosen by paint: the FACING values apply to 2-frame sprites, the DIR values to
     * 4-frame sprites.
     */
    public static byte NO_FRAME = -1;
    public static byte FACING_LEFT = 0;
    public static byte FACING_RIGHT = 1;
    public static byte DIR_LEFT = 0;
    public static byte DIR_UP = 1;
    public static byte DIR_RIGHT = 2;
    public static byte DIR_DOWN = 3;
    private int forcedFrame = -1; // force specific frame rendering if >= 0
    
    // position coordinates
    public int posX;
    public int posY;

    // layer index
    public int layer;

    // frame dimensions
    public int frameWidth;
    public int frameHeight;
    /**
     * Collision half-extents, read from the frame data separately from the image size.
     */
    public int halfWidth;
    public int halfHeight;

    // velocity components
    public int velX;
    public int velY;
    /**
     * Limits applied by setVelX and setVelY; Waypoint also scales leg velocities by them.
     */
    public int maxVelX = 1;
    public int maxVelY = 1;

    // expiry tick counter (-1 = never)
    public int lifetime = -1;
    /**
     * Counts updates toward lifetime; a lifetime of 0 also never expires.
     */
    public int age = 0;

    // collision flag
    public boolean aggressive;

    // for 2-frame sprites: pick the frame by vertical instead of horizontal velocity
    public boolean mirrored;

    // optional owner object
    public Object owner;

    // currently selected frame
    public int currentFrame = NO_FRAME;
    private int drawFrame;

    // animation and image data
    private int frameCount;
    private Image[] frames;
    public short startX;
    public short startY;
    /**
     * Passes through all rows before an animation ends; 0 or less repeats forever.
     */
    public int loopCount = 1;
    /**
     * Bits acted on when an animation ends: 1 returns to the first row, 2 clears aggressive, 4
     * hides the sprite.
     */
    public byte animFlags;
    /**
     * Animation rows stacked vertically in each frame image; currentRow selects the one drawn.
     */
    private int rows = 1;
    private int currentRow;
    private int loopsDone;
    private boolean looping;
    protected boolean visible = false;
    public int elapsed;

    // strength value (multiplied by 100 when loaded)
    public int strength = 100;

    // static template cache
    private static Vector nameTable = new Vector(10);
    private static Vector templates = new Vector(10);

    public Sprite() {
    }

    /**
     * Copies motion, frame geometry and animation settings, sharing the frames array by reference.
     * Start point, layer, strength, owner and visibility keep their defaults, so the copy stays
     * hidden until shown.
     */
    public Sprite(Sprite src) {
        posX = src.posX;
        posY = src.posY;
        velX = src.velX;
        velY = src.velY;
        maxVelX = src.maxVelX;
        maxVelY = src.maxVelY;
        frameWidth = src.frameWidth;
        frameHeight = src.frameHeight;
        rows = src.rows;
        frames = src.frames;
        halfWidth = src.halfWidth;
        halfHeight = src.halfHeight;
        mirrored = src.mirrored;
        aggressive = src.aggressive;
        frameCount = src.frameCount;
        lifetime = src.lifetime;
        loopCount = src.loopCount;
        animFlags = src.animFlags;
    }

    public void loadAttributes(DataInputStream in) throws IOException {
        // The template must already be cached: an unknown name gives index -1, and elementAt then
        // throws.
        String template = in.readUTF();
        useTemplate(template);
        int ops = in.readShort();
        while (--ops >= 0) {
            switch (in.readByte()) {
                case 0:
                    lifetime = in.readShort();
                    break;
                case 1:
                    startX = in.readShort();
                    break;
                case 2:
                    startY = in.readShort();
                    break;
                case 3:
                    maxVelX = in.readByte();
                    break;
                case 4:
                    maxVelY = in.readByte();
                    break;
                case 5:
                    setAggressive(in.readBoolean());
                    break;
                case 6:
                    int len = in.readShort();
                    byte[] buf = new byte[len];
                    // Opcode 6 stores a length-prefixed raw byte array as the owner.
                    owner = buf;
                    in.readFully(buf);
                    break;
                case 7:
                    layer = in.readByte();
                    break;
                case 8:
                    // Stored scaled by 100, so a byte of 3 gives 300.
                    strength = 100 * in.readByte();
            }
        }
    }

    public void loadFrames(DataInputStream in) throws IOException {
        // Stream order: rows, frame count, the mirrored flag only for two frames, the
        // half-extents, then each frame as a length-prefixed encoded image.
        rows = in.readShort();
        frameCount = in.readByte();
        if (frameCount == 2) {
            mirrored = in.readBoolean();
        }
        halfWidth = in.readByte();
        halfHeight = in.readByte();
        frames = new Image[frameCount];
        for (int i = 0; i < frames.length; i++) {
            byte[] data = new byte[in.readShort()];
            in.readFully(data);
            frames[i] = Image.createImage(data,0,data.length);
        }
        // Sizes come from the first image, so at least one frame is required; a 96-pixel-high
        // image with 4 rows gives frameHeight 24.
        frameWidth = frames[0].getWidth();
        frameHeight = frames[0].getHeight() / rows;
    }

    public void show() {
        elapsed = 0;
        visible = true;
    }

    public void showWithDelay(int ticks) {
        elapsed = 0;
        visible = true;
    }

    public void hide() {
        visible = false;
    }

    public boolean collidesWith(Sprite other) {
        // Touching edges count: centres at x 10 and 20 with half-width 5 each meet at 15 and
        // overlap on that axis.
        return posX + halfWidth >= other.posX - other.halfWidth
                && posX - halfWidth <= other.posX + other.halfWidth
                && posY + halfHeight >= other.posY - other.halfHeight
                && posY - halfHeight <= other.posY + other.halfHeight;
    }

    public void paint(Graphics g, int offsetX, int offsetY) {
        if (!visible) {
            return;
        }
        // A zero velocity component leaves drawFrame unchanged, so a stopped sprite keeps its last
        // facing.
        if (currentFrame == NO_FRAME) {
            if (forcedFrame >= 0) {
                drawFrame = forcedFrame;
            } else if (frameCount == 2) {
                if (mirrored) {
                    if (velY != 0) {
                        drawFrame = velY >= 0 ? FACING_RIGHT : FACING_LEFT;
                    }
                } else {
                    if (velX != 0) {
                        drawFrame = velX >= 0 ? FACING_RIGHT : FACING_LEFT;
                    }
                }
            } else if (frameCount == 4) {
                // Ties go to the vertical frames: velX 2 and velY 2 draw DIR_DOWN.
                if (Math.abs(velY) < Math.abs(velX)) {
                    if (velX != 0) {
                        drawFrame = velX >= 0 ? DIR_RIGHT : DIR_LEFT;
                    }
                } else {
                    if (velY != 0) {
                        drawFrame = velY >= 0 ? DIR_DOWN : DIR_UP;
                    }
                }
            }
        } else {
            drawFrame = currentFrame;
        }
        // Top-left corner of the cell, since posX and posY are the centre.
        int x = offsetX + posX - (frameWidth >> 1);
        int y = offsetY + posY - (frameHeight >> 1);

        // clip stuff
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        int clipLeft = Math.max(x, cx);
        int clipRight = Math.min(x + frameWidth, cx + cw);
        int clipTop = Math.max(y, cy);
        int clipBottom = Math.min(y + frameHeight, cy + ch);
        // Nothing is drawn when the frame lies outside the caller's clip. The clip limits output to
        // one frame and one animation row of the stacked image.
        if (clipRight > clipLeft && clipBottom > clipTop) {
            g.setClip(clipLeft, clipTop, clipRight - clipLeft, clipBottom - clipTop);
            if (rows == 1) {
                // Anchor 20 is TOP|LEFT in MIDP Graphics.
                g.drawImage(frames[drawFrame], x, y, 20);
            } else {
                // Shifting the image up by the current row's offset brings that row into the
                // clipped cell.
                g.drawImage(frames[drawFrame], x, y - frameHeight * currentRow, 20);
            }
            // Restores the caller's clip for later drawing.
            g.setClip(cx, cy, cw, ch);
        }
    }

    public void update() {
        if (!visible) {
            return;
        }
        // With 3 rows, the updates after playAnimation show rows 1 and 2, and the one that reaches
        // 3 wraps to 0 or ends the animation.
        if (looping && ++currentRow >= rows) {
            if (++loopsDone >= loopCount && loopCount > 0) {
                looping = false;
                if ((animFlags & 1) > 0) {
                    currentRow = 0;
                }
                if ((animFlags & 2) > 0) {
                    setAggressive(false);
                }
                if ((animFlags & 4) > 0) {
                    hide();
                }
            } else {
                currentRow = 0;
            }
        }
        posX += velX;
        posY += velY;
        // Post-increment: with lifetime 3, ages 0 to 3 pass and the fifth update clears aggressive
        // and hides the sprite.
        if (lifetime > 0 && age++ > lifetime) {
            setAggressive(false);
            hide();
        }
    }

    public void playAnimation() {
        // A single-row sprite has nothing to animate, so looping stays off.
        if (rows > 1) {
            looping = true;
            loopsDone = 0;
            currentRow = 0;
        }
    }

    public void stopAnimation() {
        looping = false;
        currentRow = 0;
    }

    public boolean isPlaying() {
        return looping;
    }

    public void setVelX(int vel) {
        // With maxVelX 3, a request of 5 gives 3 and -5 gives -3.
        velX = vel;
        if (velX > maxVelX) {
            velX = maxVelX;
        } else if (velX < -maxVelX) {
            velX = -maxVelX;
        }
    }

    public void setVelY(int vel) {
        velY = vel;
        if (velY > maxVelY) {
            velY = maxVelY;
        } else if (velY < -maxVelY) {
            velY = -maxVelY;
        }
    }

    public void resetToStart() {
        posX = startX;
        posY = startY;
    }

    public void setAggressive(boolean flag) {
        aggressive = flag;
    }

    public static void initCache(int size) {
        // Replaces both lists, dropping every template loaded before.
        nameTable = new Vector(size);
        templates = new Vector(size);
    }

    public static void loadTemplate(DataInputStream in) throws IOException {
        // Reads a name, then frame data in loadFrames order; the scratch Sprite only holds
        // geometry and images for useTemplate to copy.
        String name = in.readUTF();
        Sprite tmp = new Sprite();
        tmp.loadFrames(in);
        templates.addElement(tmp);
        nameTable.addElement(name);
    }

    public void useTemplate(String name) {
        // indexOf returns the first match, so a name added twice resolves to its first template.
        int idx = nameTable.indexOf(name);
        Sprite tmp = (Sprite) templates.elementAt(idx);
        rows = tmp.rows;
        frameCount = tmp.frameCount;
        mirrored = tmp.mirrored;
        frameWidth = tmp.frameWidth;
        frameHeight = tmp.frameHeight;
        halfWidth = tmp.halfWidth;
        halfHeight = tmp.halfHeight;
        frames = tmp.frames;
    }
}
