/*
 * Nodes of a movement graph held in the static waypoints array, each linking to its neighbours by
 * array index. When a mover arrives, chooseNext snaps it onto the node and gives every link a
 * random score. For an enemy that can see the node's target, it also favours links pointing toward
 * that target, then sets the mover's velocity along the winner. For an enemy it also sets
 * pauseTicks to the ticks the leg takes, which Enemy.update counts down before calling chooseNext
 * on the next node.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

public class Waypoint {

    public static Waypoint[] waypoints;
    public int tileX;
    public int tileY;
    /**
     * The neighbour this node picked last, shared by every mover passing through; halving its
     * random score makes repeating that choice less likely.
     */
    private Waypoint lastWaypoint;
    /**
     * Indices into waypoints.
     */
    private short[] links;
    public Sprite target;
    public int chaseWeight = 20;
    public int randomWeight = 80;
    private static Random random = new Random(System.currentTimeMillis());

    public void loadLinks(DataInputStream in) throws IOException {
        tileX = in.readShort();
        tileY = in.readShort();
        short linkCount = in.readShort();
        links = new short[linkCount];
        for (short i = 0; i < linkCount; i++) {
            links[i] = in.readShort();
        }
        int ops = in.readShort();
        while (--ops >= 0) {
            switch (in.readByte()) {
                case 0:
                    chaseWeight = in.readByte();
                    break;
                case 1:
                    randomWeight = in.readByte();
                    break;
            }
        }
    }

    public Waypoint chooseNext(Sprite mob) {
        mob.posX = tileX;
        mob.posY = tileY;
        Waypoint best = null;
        int dir = 0;
        int bestScore = -1;
        int chaseDir = 0;
        int waypointDir = 0;
        boolean chasing = false;
        if (target != null) {
            if (mob instanceof Enemy) {
                // Sight is measured from this node's tile, since the mover was just placed on it.
                chasing = ((Enemy) mob).isWithinSight(target.posX, target.posY);
            }
        }
        if (chasing) {
            chaseDir = directionOf(target.posX - tileX, target.posY - tileY);
        }
        // Links must be non-empty, otherwise best stays null. Ties keep the first link met,
        // counting down from the last.
        for (int i = links.length - 1; i >= 0; i--) {
            int score = 0;
            Waypoint wp = waypoints[links[i]];
            dir = directionOf(wp.tileX - tileX, wp.tileY - tileY);
            if (chasing) {
                // Angular gap in eighth-turns, wrapped to 0 to 4, so the chase part is chaseWeight
                // times 100, 75, 50, 25 or 0. With the default weights, a link straight at the
                // target scores 2000 plus a random 0 to 7920.
                int delta = Math.abs(chaseDir - dir);
                if (delta > 4) {
                    delta = 8 - delta;
                }
                score = chaseWeight * (100 - 100 * delta / 4);
            }
            if (wp == lastWaypoint) {
                score += randomWeight * Math.abs(random.nextInt() % 100) / 2;
            } else {
                score += randomWeight * Math.abs(random.nextInt() % 100);
            }
            if (score > bestScore) {
                bestScore = score;
                best = wp;
                waypointDir = dir;
            }
        }
        lastWaypoint = best;
        mob.posX = tileX;
        mob.posY = tileY;
        int velX = stepX(waypointDir);
        int velY = stepY(waypointDir);
        // A diagonal uses the smaller limit on both axes, so x and y advance by the same amount
        // each tick.
        if (velX != 0 && velY != 0 && mob.maxVelX != 0 && mob.maxVelY != 0) {
            int maxSpeed = Math.min(mob.maxVelX, mob.maxVelY);
            mob.setVelX(velX * maxSpeed);
            mob.setVelY(velY * maxSpeed);
        } else {
            mob.setVelX(velX * mob.maxVelX);
            mob.setVelY(velY * mob.maxVelY);
        }
        if (mob instanceof Enemy) {
            int dx = tileX - best.tileX;
            // Travel time on the moving axis, truncated: a 30-unit gap at speed 3 gives 10. The
            // velocity on that axis must be nonzero.
            if (mob.velX == 0) {
                int dy = tileY - best.tileY;
                ((Enemy) mob).pauseTicks = Math.abs(dy / mob.velY);
            } else {
                ((Enemy) mob).pauseTicks = Math.abs(dx / mob.velX);
            }
        }
        return best;
    }

    // maps an offset to one of 8 directions, 0 = up, counting clockwise
    public static int directionOf(int dx, int dy) {
        int ax = Math.abs(dx);
        int ay = Math.abs(dy);
        // An axis under half the other is dropped: (1, -5) gives 0 (up), while (3, -4) stays
        // diagonal and gives 1; a zero offset gives 4.
        if (ax < ay >> 1) {
            dx = 0;
        }
        if (ay < ax >> 1) {
            dy = 0;
        }
        if (dx == 0) {
            return dy < 0 ? 0 : 4;
        }
        if (dx > 0) {
            if (dy < 0) {
                return 1;
            }
            return dy != 0 ? 3 : 2;
        }
        if (dy > 0) {
            return 5;
        }
        return dy == 0 ? 6 : 7;
    }

    /**
     * Unit steps for a direction, with y growing downward: direction 1 gives (1, -1).
     */
    public static int stepX(int dir) {
        switch (dir) {
            case 0:
            case 4:
                return 0;
            case 1:
            case 2:
            case 3:
                return 1;
            default:
                return -1;
        }
    }

    public static int stepY(int dir) {
        switch (dir) {
            case 0:
            case 1:
            case 7:
                return -1;
            case 2:
            case 6:
                return 0;
            default:
                return 1;
        }
    }
}
