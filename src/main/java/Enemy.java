/*
 * Enemy sprites that walk a waypoint graph, load extra combat settings from a level stream and
 * shoot at a target. Loading runs Sprite.loadAttributes and then this class's own opcode list,
 * after which setRoute places the enemy on a waypoint or at its start point. Each visible update
 * lets Sprite animate and move the enemy, asks the current Waypoint for the next leg when
 * pauseTicks runs out, and on some ticks tries to fire. Shots are free sprites taken from the Lane
 * in spawnAreas picked by spawnIndex.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

public class Enemy extends Sprite {

    // static level references
    public static Lane[] spawnAreas;
    public static TileMap primaryLevel;
    public static TileMap secondaryLevel;
    
    // attributes
    public byte health = 1;
    public byte ammo = -1;
    public byte fireChance = 64;
    public short spawnIndex = 0;
    private short routeIndex = -1;
    public int shotSpread = 5;
    public int fireCooldown = 1000;
    public int sightRange = 50;
    public int chaseRange = 55;
    private long lastFireTime;
    public int chaseChance = 50;
    
    // waypoint tracking
    public Waypoint waypoint;
    public int pauseTicks;
    public Enemy target;
    private Random random = new Random(System.currentTimeMillis());
    private static int instanceCount;
    /**
     * Each enemy starts from a different count, and update raises it every tick, so the
     * every-fifth-tick attack check is offset by creation order.
     */
    private int serial = instanceCount++;

    public void loadAttributes(DataInputStream in) throws IOException {
        super.loadAttributes(in);
        // Read after the Sprite block: a count, then that many opcode bytes, each followed by a
        // byte or short depending on the code.
        int ops = in.readShort();
        while (--ops >= 0) {
            switch (in.readByte()) {
                case 0:
                    health = in.readByte();
                    break;
                case 1:
                    ammo = in.readByte();
                    break;
                case 2:
                    fireCooldown = in.readShort();
                    break;
                case 3:
                    fireChance = in.readByte();
                    break;
                case 4:
                    routeIndex = in.readShort();
                    break;
                case 5:
                    chaseRange = in.readShort();
                    break;
                case 6:
                    sightRange = in.readShort();
                    break;
                case 7:
                    chaseChance = in.readByte();
                    break;
                case 8:
                    spawnIndex = in.readShort();
                    break;
                case 10:
                    shotSpread = in.readByte();
                    break;
            }
        }
    }

    public void setRoute(Waypoint[] route) {
        // Without a route or a loaded route index (default -1), the enemy falls back to the start
        // point read by Sprite.loadAttributes.
        if (route != null && routeIndex >= 0) {
            waypoint = route[routeIndex];
            posX = waypoint.tileX;
            posY = waypoint.tileY;
        } else {
            resetToStart();
        }
    }

    public boolean isWithinSight(int x, int y) {
        // A square test, strict on both axes: with sightRange 50, a point 49 away is seen and one
        // 50 away is not.
        return Math.abs(x - posX) < sightRange && Math.abs(y - posY) < sightRange;
    }

    public Sprite fire(int x, int y) {
        // An ammo of 0 blocks firing, and each shot decrements it; lastFireTime starts at 0, so
        // the cooldown does not delay the first shot.
        if (ammo != 0 && spawnAreas != null && System.currentTimeMillis() - lastFireTime > fireCooldown) {
            Lane spawn = spawnAreas[spawnIndex];
            Sprite shot = spawn.nextFree();
            if (shot != null) {
                // The remainder keeps the sign of nextInt, so each offset lies strictly between
                // -shotSpread and shotSpread (a spread of 5 gives -4 to 4); shotSpread must be
                // nonzero.
                int dx = random.nextInt()%shotSpread;
                int dy = random.nextInt()%shotSpread;
                int cx = x + dx;
                int cy = y + dy;
                // A point outside the lane returns null and leaves the cooldown and ammo
                // untouched, so the next call may try again.
                if (cx > spawn.left && cx < spawn.right && cy > spawn.top && cy < spawn.bottom) {
                    shot.posX = cx;
                    shot.posY = cy;
                    shot.owner = this;
                    shot.playAnimation();
                    shot.setAggressive(true);
                    shot.show();
                    lastFireTime = System.currentTimeMillis();
                    ammo--;
                    return shot;
                }
            }
        }
        return null;
    }

    public boolean isAlive() {
        return health != 0;
    }

    public void update() {
        if (!visible) {
            return;
        }
        super.update();
        
        // waypoint navigation
        if (waypoint != null && pauseTicks-- == 0) {
            waypoint = waypoint.chooseNext(this);
        }
        if (target != null) 
        {
        	// An attack is considered only on every fifth tick of this counter, and only while the
        	// target is aggressive.
        	if (serial++%5 == 0 && target.aggressive) {
	                // Math.abs of a remainder by 100 gives 0 to 99, so chaseChance acts as a
	                // percentage: 50 passes about half the checks.
	                if (Math.abs(random.nextInt()%100) < chaseChance) {
	                    // Only horizontal distance is compared with chaseRange.
	                    if (Math.abs(target.posX - posX) < chaseRange) {
	                        // Above primaryLevel.layer the enemy fires without tile checks.
	                        // Otherwise the target's primary tile must not be 4, and neither may
	                        // the enemy's own tile: on secondaryLevel when layer is below its
	                        // layer, else on primaryLevel.
	                        if (layer > primaryLevel.layer) {
	                            fire(target.posX, target.posY);
	                        } else if (primaryLevel.tileAt(target.posX, target.posY) != 4) {
	                	        if (layer < secondaryLevel.layer)
	                	        {
	                	        	if (secondaryLevel.tileAt(posX, posY) != 4)
	                	        	{
	                		                fire(target.posX, target.posY);
	                	        	}
	                	        }
	                	        else
	                	        {
	                	        	if (primaryLevel.tileAt(posX, posY) != 4)
	                	        	{
	                		                fire(target.posX, target.posY);
	                	        	}
	                	        }
	                        }
	                    }
	                }
        	}
        }
    }
    
    public void reset()
    {
    	showWithDelay(0);
    }
}
