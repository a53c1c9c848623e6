/*
 * Runs one level of a side-scrolling shooter on its own thread. start() stores a resource path and
 * spawns the thread, and run() first waits until Waypoint.waypoints is null. It then reads the
 * level through load() and its loader helpers in a fixed stream order, and ticks about every 120
 * ms. Each tick applies the queued key, moves and bounds the player, scrolls the camera tX,
 * updates lanes and the active windows of enemies and obstacles, repaints, then resolves contact
 * and shot hits. Static fields on Enemy and Waypoint share the maps, lanes and waypoints with
 * those classes and are nulled when the loop exits.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameLoop implements Runnable {

  /**
   * Must be assigned before the thread reaches initLevel, which reads its SOUND flag; it also
   * plays sounds, vibrates and announces pickups.
   */
  public PlayerProfile effects;

  private MainCanvas canvas;

  private Thread thread;

  private TileMap backTiles;
  private TileMap tiles;
  private Enemy player;
  private Enemy[] enemies;
  private Enemy[] obstacles;
  private Lane[] sprites;
  private Waypoint[] waypoints;


  /**
   * Horizontal translation applied in paint before the play area is drawn.
   */
  public int viewX;

  /**
   * Play-area size; screenHeight excludes a top margin and the bottom bar, both topMargin tall.
   */
  public int screenWidth;
  public int screenHeight;
  public int topMargin;
  /**
   * Horizontal bounds for the player; reaching maxPlayerX ends the level.
   */
  private int minPlayerX;
  private int maxPlayerX;
  /**
   * Camera dead zone in player-relative-to-tX pixels; the view scrolls only when the player leaves
   * it.
   */
  private int leftBorder;
  private int rightBorder;

  private boolean paused;

  /**
   * Camera scroll offset, kept within 0..maxScroll; maps receive it as is and sprites are painted
   * shifted by its negative.
   */
  private int tX;
  private int tY;
  private int maxScroll;

  private int maxY;
  private int minY;

  /**
   * Player position saved at the start of each tick, restored after a solid collision or a hit.
   */
  private int frozenX;
  private int frozenY;

  private static Image numberImage;
  private static Image guImage;
  private static Image liImage;
  private Image background;

  private Image offscreen;

  /**
   * Tick clock in milliseconds, masked to a non-negative int.
   */
  public static int now;

  /**
   * totalPaused is seeded with the start time in run(), so now - totalPaused is the unpaused play
   * time.
   */
  private int pauseStart;
  private int totalPaused;

  /**
   * Set whenever ammo, health or the selected jewel changes; paint redraws the bottom bar only
   * while it is set.
   */
  private boolean hudDirty;
  /**
   * Set when any enemy sits on a layer below backTiles, so paint must draw it before that map.
   */
  private boolean hasBackEnemies;
  /**
   * Hit effect: while it plays the player is inactive and keyPressed ignores input.
   */
  private Sprite bonus;
  private int score;
  /**
   * Best achievable score, built up as the level loads and passed to endGame beside score.
   */
  private int totalScore;
  private int timeLimit;
  private int timePenalty;
  private int remainingEnemies;


  /**
   * Weapon sprites; each owner is a byte[] store read by initLevel and selectJewelAt.
   */
  private Sprite[] jewels;


  private Sprite selectedJewel;

  /**
   * Half-open index windows [liveStart, liveEnd) over enemies and [idleStart, idleEnd) over
   * obstacles; only these members are updated, painted and hit-tested, and the bounds only grow.
   */
  private int liveStart;
  private int liveEnd;
  private int idleStart;
  private int idleEnd;

  private int halfScreen;
  /**
   * Map the jewel was last placed against; shots fired are tested against it for pickups.
   */
  private TileMap dropLayer;

  /**
   * Load progress for getLoaded: 100 at start, reduced as parts load, 0 once loaded, then -1 when
   * the tick loop begins.
   */
  private int loaded;

  private String levelPath;


  public GameLoop(MainCanvas parent) {
    timeLimit = 6000;
    timePenalty = 20;
    hudDirty = true;
    loaded = 100;

    liveStart = 0;
    liveEnd = 0;
    idleStart = 0;
    idleEnd = 0;
    canvas = parent;

    // Example: a 240x320 canvas with a 20 px bottom bar gives a 240x280 play area.
    screenWidth = parent.getWidth();
    screenHeight = parent.getHeight();
    topMargin = parent.bottomBar.getHeight();
    screenHeight -= topMargin + topMargin;
    // Without platform double buffering, paint draws into this image and blits it in one step.
    if (!parent.isDoubleBuffered()) {
      offscreen = Image.createImage(screenWidth, screenHeight);
    }
    halfScreen = screenWidth / 2;
  }

  /**
   * Reads two UTF resource names: the back map, then the front map.
   */
  private void loadBackground(DataInputStream stream) throws IOException {
    backTiles = new TileMap(this, screenWidth, screenHeight, true);
    backTiles.loadFromResource(stream.readUTF());
    backTiles.layer = 3;
    backTiles.setViewport(0, 0, 2, 1);
    // Published statically so Enemy code can query the maps.
    Enemy.primaryLevel = backTiles;
    loaded -= 25;
    canvas.repaint();
    // Aligns the back map's view with its bottom edge.
    backTiles.offsetY = backTiles.mapPixelHeight - screenHeight;
    tiles = new TileMap(this, screenWidth, screenHeight, false);
    tiles.loadFromResource(stream.readUTF());
    tiles.layer = 0;
    tiles.setViewport(0, 0, 3, 1);
    Enemy.secondaryLevel = tiles;
  }

  private void loadPlayer(DataInputStream stream) throws IOException {
    loaded -= 25;
    canvas.repaint();
    player = new Enemy();
    player.loadAttributes(stream);
    player.setAggressive(true);
    player.animFlags = 1;
    player.layer = 6;
    player.loopCount = 0;
    // Matches the health * strength stats bonus endLevel can award.
    totalScore += player.health * player.strength;
    backTiles.target = player;
    tiles.target = player;
    leftBorder = player.frameWidth / 2;
    rightBorder = player.frameWidth;
    // Half the width overflow: an 800 px map on a 240 px screen gives 280; a map narrower than the
    // screen cannot scroll.
    maxScroll = (backTiles.mapPixelWidth - screenWidth) / 2;
    if (maxScroll < 0) {
      maxScroll = 0;
    }
    minPlayerX = leftBorder;
    // Example: maxScroll 280, width 240, frameWidth 32 gives 280 + 240 - 16 - 2 = 502.
    maxPlayerX = (maxScroll + screenWidth) - (player.frameWidth / 2) - 2;
    // The player may rise one fifth of the screen above the start row and never go below it
    // (maxY).
    minY = player.startY - (screenHeight / 5);
    maxY = player.startY;
  }

  private void loadEnemies(DataInputStream stream) throws IOException {
    short count;
    int percent;
    count = stream.readShort();
    enemies = new Enemy[count];
    // Integer progress step: 4 enemies gives 10 / 5 = 2 per step; 10 or more gives 0.
    percent = 10 / (count + 1);
    loaded -= percent;
    canvas.repaint();
    for (short i = 0; i < count; i++) {
      Enemy enemy = new Enemy();
      enemy.loadAttributes(stream);
      if (enemy.chaseRange > 0) {
        enemy.target = player;
      }
      enemy.loopCount = 0;
      enemy.playAnimation();
      enemy.velX = enemy.maxVelX;
      // Enemies on a layer below the back map's layer 3 are drawn behind it.
      if (enemy.layer < backTiles.layer) {
        hasBackEnemies = true;
      }
      enemies[i] = enemy;
      loaded -= percent;
      canvas.repaint();
      totalScore += enemy.strength;
    }
  }

  private void loadObstacles(DataInputStream stream) throws IOException {
    short count;
    int amount;
    count = stream.readShort();
    obstacles = new Enemy[count];
    // The level must contain at least one obstacle, since the count divides 10 here.
    amount = 10 / count;
    for (short i = 0; i < count; i++) {
      Enemy enemy = new Enemy();
      enemy.loadAttributes(stream);
      if (enemy.chaseRange > 0) {
        enemy.target = player;
      }
      enemy.loopCount = 0;
      enemy.playAnimation();
      enemy.velX = enemy.maxVelX;
      // Halved, matching the halved scroll range.
      enemy.startX >>= 1;
      obstacles[i] = enemy;
      loaded -= amount;
      canvas.repaint();
      totalScore += enemy.strength;
    }
  }

  private void loadJewels(DataInputStream stream) throws IOException {
    short total;
    int count;
    total = stream.readShort();
    bonus = new Sprite();
    bonus.loadAttributes(stream);
    bonus.animFlags = 2;
    total--;
    // The count includes the bonus sprite; the jewel count is half of the rest, so 9 gives the
    // bonus plus 4 jewels.
    count = total >> 1;
    jewels = new Sprite[count];
    for (int i = 0; i < count; i++) {
      jewels[i] = new Sprite();
      jewels[i].loadAttributes(stream);
    }
    loaded -= 10;
    canvas.repaint();
  }

  private void loadLanes(DataInputStream stream) throws IOException {
    int percent;
    // One lane per jewel, so this expects at least one jewel.
    loaded -= 15 / jewels.length;
    canvas.repaint();
    percent = 15 / jewels.length;
    sprites = new Lane[jewels.length];
    for (int i = 0; i < jewels.length; i++) {
      // Each lane gets six sprites: a loaded base and five copies of it.
      Sprite seq[] = new Sprite[6];
      Sprite base = new Sprite();
      base.loadAttributes(stream);
      base.animFlags = 2;
      seq[0] = base;
      for (int j = 1; j < seq.length; j++) {
        seq[j] = new Sprite(base);
      }
      Lane lane = new Lane(seq);
      // Lanes span from the left edge to maxPlayerX and the full play height.
      lane.left = 0;
      lane.right = maxPlayerX;
      lane.top = 0;
      lane.bottom = screenHeight;
      sprites[i] = lane;
      loaded -= percent;
      canvas.repaint();
    }
    Enemy.spawnAreas = sprites;
  }

  private void loadItems(DataInputStream stream) throws IOException {
    short count;
    int percent;
    count = stream.readShort();
    waypoints = new Waypoint[count];
    // Published before the array is filled, so Waypoint sees the same array as it fills.
    Waypoint.waypoints = waypoints;
    // At least one waypoint is required; more than 5 gives a 0 progress step.
    percent = 5 / count;
    loaded -= percent;
    canvas.repaint();
    for (int i = 0; i < count; i++) {
      Waypoint waypoint = new Waypoint();
      waypoint.loadLinks(stream);
      waypoint.target = player;
      // Halved like obstacle start positions.
      waypoint.tileX >>= 1;
      waypoints[i] = waypoint;
      loaded -= percent;
      canvas.repaint();
    }
  }


  /**
   * Stream order: background, options, player, enemies, obstacles, jewels, lanes, waypoints; each
   * loader consumes exactly its part, so the order must not change.
   */
  public void load(DataInputStream stream) throws IOException {
    loadBackground(stream);
    // level options: time limit and time penalty
    short options = stream.readShort();
    while (--options >= 0) {
      readOption(stream, stream.readByte());
    }
    loadPlayer(stream);
    loadEnemies(stream);
    loadObstacles(stream);
    loadJewels(stream);
    loadLanes(stream);
    loadItems(stream);
    background = canvas.bottomBar;
    // Digit and HUD images are static, so only the first level loads them.
    if (numberImage == null) {
      numberImage = MainCanvas.loadImage("/no.png");
      guImage = MainCanvas.loadImage("/gu.png");
      liImage = MainCanvas.loadImage("/li.png");
    }
    // With the default limit of 6000, this adds 4000.
    totalScore += (timeLimit * 2) / 3;
    loaded = 0;
  }


  private void readOption(DataInputStream stream, int type) throws IOException {
    switch (type) {
      case 1:
        // Uses the current timeLimit, so option 0 must come first for the penalty to follow the
        // new limit: limit 60000 and byte 5 give 1200 per second.
        timePenalty = timeLimit / (stream.readByte() * 10);
        break;
      case 0:
        timeLimit = stream.readByte() * 1000;
        break;

      // Unknown types read no payload.
      default:

    }
  }


  private void initLevel() {
    if (effects.isFlagSet(PlayerProfile.SOUND)) {
      // With the SOUND flag set, the player's health is doubled.
      player.health = (byte) (player.health * 2);
    }
    hudDirty = true;
    // Jewel owner layout: [0] ammo, [1] shot speed, [2] shot range.
    player.ammo = ((byte[]) jewels[player.spawnIndex].owner)[0];
    player.shotSpread = ((byte[]) jewels[player.spawnIndex].owner)[2];
    player.fireCooldown = ((byte[]) jewels[player.spawnIndex].owner)[1];
    selectedJewel = jewels[player.spawnIndex];
    player.show();
    selectedJewel.show();
    player.resetToStart();

    // Enemies move freely, while obstacles follow the waypoint route.
    for (int i = 0; i < enemies.length; i++) {
      enemies[i].setRoute(null);
    }
    for (int i = 0; i < obstacles.length; i++) {
      obstacles[i].setRoute(waypoints);
    }


    // Builds the first enemy and obstacle windows while tX is 0.
    updateActiveRange();

    System.gc();
    try {
      Thread.sleep(300L);
    } catch (InterruptedException ignore) {
    }
    System.gc();

    remainingEnemies = obstacles.length + enemies.length;
    // Stays paused until run() calls resume() right after this.
    paused = true;
    loaded = 0;
  }


  private void endLevel() {
    int statsScore;
    // Clearing thread stops the loop: the check after updates skips this tick's repaint and hit
    // checks.
    thread = null;
    statsScore = 0;
    if (player.health > 0) {
      statsScore = player.health * player.strength;
    }
    if (!effects.isFlagSet(PlayerProfile.SOUND)) {
      score += statsScore;
      // Without sound both score and the possible total grow by half.
      score += score / 2;
      totalScore += totalScore / 2;
    } else {
      score += statsScore / 2;

    }
    // Reused to hold elapsed play seconds without pauses.
    statsScore = (now - totalPaused) / 1000;


    if (player.isAlive()) {

      // Example: 45 s with penalty 20 and limit 6000 adds 5100; a non-positive result adds
      // nothing.
      int timeBonus = (timeLimit - (statsScore * timePenalty));
      if (timeBonus > 0) {
        score += timeBonus;
      }
    }
    // Kills are the total number of enemies and obstacles minus those still alive.
    canvas.endGame(player.isAlive(), score, totalScore, (obstacles.length + enemies.length) - remainingEnemies, statsScore);
  }


  public void resume() {
    hudDirty = true;
    paused = false;
    // Only a recorded pause adds to totalPaused, so resuming without a pause does not shift the
    // clock.
    if (pauseStart > 0) {
      totalPaused += now - pauseStart;
      pauseStart = 0;
    }
  }

  public void pause() {
    paused = true;
    pauseStart = now;
    if (player != null) {
      // Stops the player so it does not drift after resuming.
      player.velX = 0;
      player.velY = 0;
    }
  }

  private int pendingKey;
  private boolean keyPending;

  /**
   * Called from the UI thread; only the latest key is kept, and run() consumes it at the start of
   * a tick.
   */
  public void queueKey(int i) {
    pendingKey = i;
    keyPending = true;

  }

  private void keyPressed(int i) {
    if (paused) {
      return;
    }

    // Input is ignored while the player is dead or the hit effect is playing.
    if (player.isAlive() && !bonus.isPlaying()) {

      // '*', '#' and key -7 switch jewels instead of acting as game actions.
      if (i != Canvas.KEY_POUND && i != Canvas.KEY_STAR && i != -7) {
        int gameAction = canvas.toGameAction(i);
        switch (gameAction) {
        case Canvas.UP:
          player.velY = -1;
          break;
        case Canvas.DOWN:
          player.velY = 1;
          break;
        case Canvas.LEFT:
          // A press against the current horizontal direction first stops the player; a second
          // press reverses it.
          if (player.velX > 0) {
            player.velX = 0;
          } else {
            player.velX = -1;
          }
          break;
        case Canvas.RIGHT:
          if (player.velX < 0) {
            player.velX = 0;
          } else {
            player.velX = 1;
          }
          break;
        case Canvas.FIRE:
          if (selectedJewel != null) {
            Sprite fired = player.fire(selectedJewel.posX, selectedJewel.posY);
            if (fired != null) {
              effects.playSound(5);
              hudDirty = true;
              // The reset calls around the check keep the map's pickup counts from mixing with the
              // scroll step's own checks.
              if (dropLayer != null) {
                dropLayer.reset();
                dropLayer.collideArea(fired);
                collectPickups(dropLayer);
                dropLayer.reset();
              }
            }
            // When the jewel runs dry, look backward, then forward, without wrapping; if both find
            // nothing, store the zero and deselect.
            if (player.ammo == 0) {
              selectJewel(false, false);
            }
            if (player.ammo == 0) {
              selectJewel(true, false);
            }
            if (player.ammo == 0) {
              selectedJewel.hide();
              ((byte[]) selectedJewel.owner)[0] = player.ammo;
              selectedJewel = null;
            }
          }
          break;
        default:


        }
        if (gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT || gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
          player.playAnimation();
        }
      } else {
        // '*' selects the previous jewel, '#' and key -7 the next one
        selectJewel(i != Canvas.KEY_STAR, true);
      }

    }
  }

  /**
   * forward true steps forward, false backward; wrap allows one wrap past the end. Jewels with zero
   * ammo in owner[0] are skipped, and without a wrap the call returns with nothing selected.
   */
  private void selectJewel(boolean forward, boolean wrap) {
    int idx;


    // Example: ammo {3, 0, 0, 5} from index 3 forward with wrap reaches 4, wraps to 0 and selects
    // it; without wrap it stops at 4. Each search wraps at most once, so a scan where every jewel
    // is empty ends.
    idx = player.spawnIndex;


    if (!forward) {

      do {

        idx--;

        if (idx < 0 && !wrap) {
          return;
        }

        if (idx == -1) {
          idx = jewels.length - 1;
          wrap = false;
        }
      } while (((byte[]) jewels[idx].owner)[0] == 0);
      selectJewelAt(idx);
      hudDirty = true;
    } else {


      while (true) {
        idx++;
        if (idx >= jewels.length && !wrap) {
          break;
        }
        if (idx == jewels.length) {
          idx = 0;
          wrap = false;
        }
        if (((byte[]) jewels[idx].owner)[0] != 0) {
          selectJewelAt(idx);
          hudDirty = true;
          break;
        }
      }

    }

  }

  /**
   * Ammo is kept per jewel in owner[0]; the current count is written back before switching so it is
   * not lost.
   */
  private void selectJewelAt(int index) {
    if (selectedJewel != null) {
      selectedJewel.hide();
      ((byte[]) selectedJewel.owner)[0] = player.ammo;
    }
    player.spawnIndex = (short) index;
    player.ammo = ((byte[]) jewels[index].owner)[0];
    player.shotSpread = ((byte[]) jewels[index].owner)[2];
    player.fireCooldown = ((byte[]) jewels[index].owner)[1];
    selectedJewel = jewels[index];
    selectedJewel.show();
  }

  public void keyReleased(int i) {
    player.velY = 0;

  }

  /**
   * Paints nothing while paused; the HUD comes first, then the play area drawn back to front.
   */
  public void paint(Graphics g) {
    Graphics screenGraphics;

    if (paused) {
      return;
    }

    //reset back to 0,0, so we can start drawing at it's top left
    g.translate(-g.getTranslateX(), -g.getTranslateY());
    g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
    if (hudDirty) {
      // Anchor 20 is Graphics.TOP | Graphics.LEFT.
      g.drawImage(background, 0, topMargin + screenHeight, 20);
      g.drawImage(liImage, 0, topMargin + screenHeight, 20);
      hudDirty = false;
      Hud.drawNumber(g, numberImage, player.ammo, 2, 169, (13 + screenHeight) + topMargin, 1, false);
      Hud.drawNumber(g, numberImage, player.health, 2, 65, (13 + screenHeight) + topMargin, 1, false);

      // guImage is a vertical strip with one cell per lane; clipping to one cell and shifting by
      // spawnIndex shows the current one: height 60 with 4 lanes gives 15 px cells, index 2 draws
      // at -30.
      int h = guImage.getHeight() / sprites.length;
      g.setClip(77, 4 + screenHeight + topMargin, guImage.getWidth(), h);
      g.drawImage(guImage, 77, (4 + screenHeight + topMargin) - (player.spawnIndex * h), 20);
    }

    screenGraphics = g;

    // From here on the origin is (viewX, topMargin), so play-area drawing uses screen-relative
    // coordinates.
    g.translate(viewX - g.getTranslateX(), topMargin - g.getTranslateY());

    if (offscreen != null) {
      g = offscreen.getGraphics();
    }
    // Clears the play area to white before the layers are drawn.
    g.setGrayScale(255);
    g.setClip(0, 0, screenWidth, screenHeight);

    g.fillRect(0, 0, screenWidth, screenHeight);

    // Maps take the camera offset as is, while sprites are painted with its negative.
    tiles.paint(g, tX, tY);
    for (int i = idleStart; i < idleEnd; i++) {
      Sprite item = obstacles[i];
      if (item.aggressive) {
        item.paint(g, -tX, -tY);
      }
    }
    if (hasBackEnemies) {
      for (int i = liveStart; i < liveEnd; i++) {
        Sprite item = enemies[i];
        if (item.aggressive && item.layer < backTiles.layer) {
          item.paint(g, -tX, -tY);
        }
      }
    }
    // The back map is drawn after the front map, obstacles and back-layer enemies, so it covers
    // them.
    backTiles.paint(g, tX, tY);


    g.setClip(0, 0, screenWidth, screenHeight);
    for (int i = liveStart; i < liveEnd; i++) {
      Sprite enemy = enemies[i];
      // When no enemy is behind the back map, every active enemy is drawn here.
      if (enemy.aggressive && (!hasBackEnemies || enemy.layer >= backTiles.layer)) {

        enemy.paint(g, -tX, -tY);
      }
    }

    for (int i = 0; i < sprites.length; i++) {
      sprites[i].paint(g, -tX, -tY);
    }

    if (player.aggressive) {
      player.paint(g, -tX, -tY);
    }
    if (selectedJewel != null) {
      selectedJewel.paint(g, -tX, -tY);
    }

    if (bonus.aggressive) {
      bonus.paint(g, -tX, -tY);
    }

    // g was swapped for the offscreen image, so the finished frame is blitted through the
    // translated screen graphics.
    if (g != screenGraphics) {
      screenGraphics.drawImage(offscreen, 0, 0, 20);
    }
  }


  private void hitEnemy(Enemy enemy) {
    // Layer 5 enemies stay visible and play a one-shot animation on the frame that later hit
    // checks skip; a dead one switches to animFlags 6. Other enemies vanish only when dead.
    if (enemy.layer == 5) {
      if (!enemy.isAlive()) {
        enemy.animFlags = 6;
      }
      enemy.loopCount = 1;
      enemy.currentFrame = Sprite.FACING_RIGHT;
      enemy.playAnimation();

    } else {
      if (!enemy.isAlive()) {
        enemy.setAggressive(false);
        enemy.hide();
      }
    }
    // Called only after health is reduced, so each kill is counted once.
    if (!enemy.isAlive()) {
      remainingEnemies--;

    }
  }

  /**
   * A shot's owner is who fired it; shots never hit their owner, only player shots hurt enemies, and
   * any shot hurts the player. At most one shot counts per call, and it is consumed by clearing
   * its owner.
   */
  private boolean checkHits(Sprite s[], Enemy enemy) {
    boolean hit = false;
    if (!enemy.aggressive) {
      return false;
    }
    for (int i = 0; i < s.length; i++) {

      if (s[i].aggressive) {

        if (s[i].owner != null && s[i].owner != enemy) {

          // Enemies showing FACING_RIGHT are in their hit state and cannot be hit again.
          if (enemy == player || enemy.currentFrame != Sprite.FACING_RIGHT) {
            if (s[i].owner == player || enemy == player) {
              if (s[i].collidesWith(enemy)) {
                if (!hit) {
                  hit = true;

                  s[i].owner = null;
                  if (enemy.isAlive()) {
                    enemy.health--;

                  }
                  // The player stays inactive until the bonus animation ends; run() then respawns
                  // it or ends the level.
                  if (enemy == player) {
                    enemy.setAggressive(false);
                    bonus.setAggressive(true);
                    bonus.playAnimation();
                    bonus.posX = enemy.posX;
                    bonus.posY = enemy.posY;
                    bonus.show();
                    effects.playSound(3);
                    effects.vibrate(100);

                  } else {

                    // Each enemy hit scores 10.
                    if (enemy.currentFrame != Sprite.FACING_RIGHT) {
                      score += 10;
                      hitEnemy(enemy);
                    }
                  }
                }
              }
            }
          }
        }
      }
    }


    return hit;
  }

  public void run() {
    long frameStart;


    try {
      // Waits for a previous level's finally block to null this static, so the two loops never
      // share the static level data.
      while (Waypoint.waypoints != null) {
        Thread.sleep(200);
      }

      // Load errors are swallowed, and the level starts with whatever was read.
      try {
        DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(levelPath));
        try {
          load(stream);
        } finally {
          stream.close();
        }
      } catch (Exception e) {
      }
      initLevel();
      resume();
      canvas.repaint();

      // Seeds the pause bookkeeping so later elapsed-time values start from zero.
      totalPaused = (int) (System.currentTimeMillis() & 0x7fffffff);

      Thread currentThread = Thread.currentThread();
      loaded--;

      while (thread == currentThread) {


        frameStart = System.currentTimeMillis();
        now = (int) (frameStart & 0x7fffffff);


        // Keys are applied on this thread, so input never changes player state in the middle of a
        // tick.
        if (keyPending) {
          keyPending = false;
          keyPressed(pendingKey);
        }
        if (!paused) {
          int oldX;
          oldX = tX;
          if (player.aggressive) {
            frozenX = player.posX;
            frozenY = player.posY;
            // An idle player holds its current frame.
            if (player.velX == 0 && player.velY == 0) {
              player.stopAnimation();
            }
            player.update();
            if (player.posX < minPlayerX) {
              player.posX = minPlayerX;
              player.velX = 0;
            }
            if (player.posX > maxPlayerX) {
              player.posX = maxPlayerX;
              player.velX = 0;
              // Reaching the right edge finishes the level.
              endLevel();
            }
            if (player.posY < minY) {
              player.posY = minY;
              player.velY = 0;
            }
            if (player.posY > maxY) {
              player.posY = maxY;
              player.velY = 0;
            }


            // Example: frameWidth 32 gives a dead zone of 16..32; a player at 150 with tX 100
            // gives q 50, so tX becomes 118.
            int q = player.posX - tX;
            if (q < leftBorder) {
              tX -= leftBorder - q;
              if (tX < 0) {
                tX = 0;
              }
            } else if (q > rightBorder) {
              tX += q - rightBorder;
              if (tX > maxScroll) {
                tX = maxScroll;
              }
            }
            backTiles.offsetX = tX;
            backTiles.reset();

            // A result of 1 means the player hit something solid: it is pushed back twice its step
            // and its vertical position is restored.
            if (backTiles.collideArea(player) == 1) {

              player.posX -= 2 * player.velX;
              player.posY = frozenY;
              player.velX = 0;
              player.velY = 0;


            }
            collectPickups(backTiles);

            // The map signals the level end through its stopped flag.
            if (backTiles.stopped) {
              endLevel();
            }
            backTiles.reset();


            // Away from its start row, the player carries the jewel at half its offset when that
            // point lies on a back-map tile of 2 or more; otherwise the jewel takes its full
            // offset and shots are tested against the front map.
            if (player.posY != maxY) {


              if (selectedJewel != null) {
                selectedJewel.resetToStart();
                int x1 = player.posX + player.halfWidth + (selectedJewel.posX >> 1);
                int y1 = player.posY + (selectedJewel.posY >> 1);


                if (backTiles.tileAt(x1, y1) >= 2) {
                  dropLayer = backTiles;
                  selectedJewel.posX = x1;
                  selectedJewel.posY = y1;
                } else {
                  dropLayer = tiles;
                  selectedJewel.posX += player.posX;
                  selectedJewel.posY += player.posY;

                }
              }
              player.currentFrame = Sprite.FACING_LEFT;

            } else {


              // On the start row, the jewel sits chaseRange ahead of the player and shots are
              // tested against the back map.
              if (selectedJewel != null) {
                dropLayer = backTiles;
                selectedJewel.posX = player.posX + player.chaseRange;
                selectedJewel.posY = player.posY;


              }
              player.currentFrame = Sprite.FACING_RIGHT;
            }
          }

          {
            for (int i2 = 0; i2 < sprites.length; i2++) {
              sprites[i2].update();
            }
          }

          // The windows advance only while the player moves right.
          if (player.velX > 0) {
            updateActiveRange();
          }


          for (int j1 = liveStart; j1 < liveEnd; j1++) {
            Enemy e = enemies[j1];
            // Live enemies are shifted by the camera movement so they keep their place relative to
            // the scrolled view.
            e.posX -= (tX - oldX);
            if (e.aggressive) {
              e.update();
            }
          }

          for (int i3 = idleStart; i3 < idleEnd; i3++) {
            Enemy z = obstacles[i3];
            if (z.aggressive) {
              z.update();
            }
          }


          // endLevel may have cleared thread during this tick.
          if (thread != currentThread) {
            break;
          }

          backTiles.scroll(tX, tY);
          tiles.scroll(tX, tY);

          canvas.repaint();
          // Blocks until paint has run, so drawing finishes before the hit checks below change
          // state.
          canvas.serviceRepaints();

          if (player.aggressive) {

            for (int j2 = liveStart; j2 < liveEnd; j2++) {
              Enemy enemy1 = enemies[j2];
              // Only enemies above backTiles.layer + 1 harm by contact; the player is restored to
              // the frame-start position.
              if (enemy1.aggressive && enemy1.layer > backTiles.layer + 1 && enemy1.currentFrame != Sprite.FACING_RIGHT) {
                if (enemy1.collidesWith(player)) {
                  player.posX = frozenX;
                  player.posY = frozenY;
                  player.velX = 0;
                  player.velY = 0;


                  // Contact also scores 10, as the enemy takes damage too.
                  score += 10;

                  player.health--;


                  player.setAggressive(false);
                  if (selectedJewel != null) {
                    selectedJewel.setAggressive(false);
                  }
                  effects.vibrate(100);


                  if (enemy1.isAlive()) {
                    enemy1.health--;
                  }
                  hitEnemy(enemy1);


                  bonus.setAggressive(true);
                  bonus.playAnimation();
                  bonus.posX = player.posX;
                  bonus.posY = player.posY;
                  bonus.show();
                  effects.playSound(3);
                }
              }
            }
          }


          for (int i2 = 0; i2 < sprites.length; i2++) {
            checkHits(sprites[i2].getShots(), player);
          }


          for (int j2 = liveStart; j2 < liveEnd; j2++) {
            if (enemies[j2].aggressive) {
              for (int i7 = 0; i7 < sprites.length; i7++) {
                checkHits(sprites[i7].getShots(), enemies[j2]);
              }
            }
          }

          for (int i3 = idleStart; i3 < idleEnd; i3++) {
            if (obstacles[i3].aggressive) {
              for (int i7 = 0; i7 < sprites.length; i7++) {
                checkHits(sprites[i7].getShots(), obstacles[i3]);
              }
            }
          }


          // Once the hit effect finishes, a living player returns to its frame-start position;
          // otherwise the level ends.
          if (!player.aggressive) {
            bonus.update();
            if (!bonus.isPlaying()) {
              if (player.isAlive()) {
                player.posX = frozenX;
                player.posY = frozenY;
                player.setAggressive(true);
                if (selectedJewel != null) {
                  selectedJewel.setAggressive(true);
                }
                hudDirty = true;
              } else {
                player.setAggressive(false);
                if (selectedJewel != null) {
                  selectedJewel.setAggressive(false);
                }
                endLevel();
              }
            }
          }

        }

        // Paces ticks to about 120 ms; a slow frame gets no wait.
        long sleepTime = frameStart + 120L - System.currentTimeMillis();

        if (sleepTime > 0L) {
          synchronized (this) {
            wait(sleepTime);
          }
        }

      }

    } catch (InterruptedException e) {
    } finally {
      // Runs on exit or interrupt, releasing level data and nulling the statics that a waiting
      // next level polls for.
      player = null;
      jewels = null;
      enemies = null;
      obstacles = null;
      sprites = null;
      waypoints = null;

      Enemy.primaryLevel = null;
      Enemy.secondaryLevel = null;
      Enemy.spawnAreas = null;
      Waypoint.waypoints = null;
    }


  }


  /**
   * eventValue indexes jewels; collected ammo goes into that jewel's store and also into the
   * player's count when it is the selected one.
   */
  private void collectPickups(TileMap map) {
    int count;
    int value;

    if (map.eventCount > 0) {
      count = map.eventCount;
      value = map.eventValue;
      ((byte[]) jewels[value].owner)[0] += count;
      if (value == player.spawnIndex) {
        player.ammo += count;
        hudDirty = true;
      }
      // With nothing selected, the jewel just collected becomes the selected one.
      if (selectedJewel == null) {
        selectJewelAt(value);
        hudDirty = true;
      }
      effects.announce(0);
    }
    if (map.hitCount > 0) {
      // hitCount adds health.
      player.health += map.hitCount;
      hudDirty = true;
      effects.announce(1);
    }
    if (map.changed) {
      effects.announce(2);
    }
  }


  /**
   * Retires members that fall at least halfScreen behind tX and admits members up to halfScreen
   * past the leading edge. Each scan stops at the first member out of range, so members are
   * reached in array order.
   */
  private void updateActiveRange() {
    int i;


    for (i = liveStart; i < enemies.length; i++) {
      Sprite s = enemies[i];
      if (tX - s.posX < halfScreen) {
        break;
      }
      s.setAggressive(false);
      s.hide();
      liveStart++;

    }


    for (i = liveEnd; i < enemies.length; i++) {
      Enemy e = enemies[i];
      // Enemies use 2 * tX: with tX 100, width 240 and halfScreen 120, an enemy at 500 gives 60
      // and is admitted, one at 600 gives 160 and stops the scan.
      if (e.posX - (tX << 1) - screenWidth > halfScreen) {
        break;
      }
      // Enemies above layer 1 enter shifted left by tX into view-relative coordinates.
      if (e.layer > 1) {
        e.posX -= tX;
      }
      // Only members already active are reset; inactive ones wait for wakeNear.
      if (e.aggressive) {
        e.setAggressive(true);
        e.reset();
      }
      liveEnd++;
    }

    for (i = idleStart; i < obstacles.length; i++) {
      Sprite s = obstacles[i];
      if (tX - s.posX < halfScreen) {
        break;
      }
      s.setAggressive(false);
      s.hide();
      idleStart++;
    }


    for (i = idleEnd; i < obstacles.length; i++) {
      Enemy e = obstacles[i];
      // Obstacles compare against tX alone, since their start positions were halved.
      if ((e.posX - tX - screenWidth) > halfScreen) {
        break;
      }
      if (e.aggressive) {
        e.setAggressive(true);
        e.reset();
      }
      idleEnd++;
    }

  }

  /**
   * Activates inactive, living members of both windows whose x lies within radius of leftX;
   * members outside the windows are not considered.
   */
  public void wakeNear(int leftX, int radius) {
    for (int i = liveStart; i < liveEnd; i++) {
      Enemy enemy = enemies[i];
      if (!enemy.aggressive && enemy.isAlive()) {

        if (Math.abs(enemy.posX - leftX) < radius) {
          enemy.setAggressive(true);
          enemy.reset();
        }
      }
    }

    for (int i = idleStart; i < idleEnd; i++) {
      Enemy obstacle = obstacles[i];
      if (!obstacle.aggressive && obstacle.isAlive()) {

        if (Math.abs(obstacle.posX - leftX) < radius) {
          obstacle.setAggressive(true);
          obstacle.reset();
        }
      }
    }
  }


  /**
   * Returns 100 before loading starts, smaller values while loading, 0 when loaded, and -1 once
   * the tick loop runs.
   */
  public int getLoaded() {
    return loaded;
  }

  public void stop() {
    // The loop exits at its next check of thread.
    thread = null;
  }

  /**
   * Starts a new loop for the given level resource; run() holds it back until the previous loop's
   * cleanup nulls Waypoint.waypoints.
   */
  public void start(String s) {
    levelPath = s;

    thread = new Thread(this);

    thread.start();
  }
}
