/*
 * Runs the game's front end on a full-screen canvas. A background thread shows the splash images
 * while it loads shared images, sprite templates, the saved progress record and the menu, then
 * hands control to the menu. An integer state field chooses what paint and keyPressed do: the
 * loading splash, the menus, the result and score-entry screens, or the running level. While state
 * is 10, the level's GameLoop receives painting, keys, and pause and resume calls. saveGame packs
 * progress into one record-store record, which run unpacks, and loadImage keeps a static cache of
 * images keyed by path.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class MainCanvas
  extends FullCanvas
  implements Runnable
{
  /**
   * Localised strings loaded from the "/sgc" resource. Labels are later compared by reference
   * against entries of this array, so label fields must be assigned these exact objects.
   */
  private String[] texts;
  private GMIDlet midlet;
  private Image splashImage;
  private GameLoop levelScreen;
  public Display display;
  public PlayerProfile profile;
  private MenuItem playItem;
  private MenuItem continueItem;
  private MenuItem settingsItem;
  private MenuItem exitItem;
  private MenuItem newGameItem;
  private MenuItem helpItem;
  private MenuItem aboutItem;
  private MenuItem scoresItem;
  private MenuItem mainMenuItem;
  private MenuItem soundItem;
  private MenuItem optionsItem;
  /**
   * Used both in the record-store name "s_" + saveSuffix and as the prefix of level resource paths
   * such as "/l0".
   */
  private String saveSuffix = "l";
  /**
   * Defaults to 9 but is replaced by the value read from a saved record in run.
   */
  protected byte lastLevel = 9;
  private byte currentLevel;
  private int totalScore;
  private ScoreTable scores;
  private Menu mainMenu;
  private Menu activeMenu;
  private String leftLabel;
  private String rightLabel;
  /**
   * Screen mode: -1 splash/loading, 0 top menu, 1 in-game pause menu, 2 settings, 3 text pages, 4
   * level result, 5 high-score entry, 6 score list, 7 restart confirmation, 9 level loading, 10
   * playing.
   */
  private int state = -1;
  protected Image bottomBar;
  protected Image frameImage;
  /**
   * Set whenever the splash is drawn or the canvas is shown again, so the bottom bar and frame
   * images are drawn once more; later paints skip them.
   */
  private boolean needsRedraw;
  private int lineHeight;
  private Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
  private Font largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
  private int bgColor = 0;
  private int labelColor = 16776960;
  private Image leftArrowImage;
  private Image rightArrowImage;
  private Menu resultMenu;
  /**
   * Counts down from 100 to 0 as run loads resources; the splash progress bar is drawn only while
   * it is strictly between 0 and 100.
   */
  private int loadProgress = 100;
  /**
   * Parallel to imageCache: the path at index i names the image at the same index in imageCache.
   */
  private static Vector imageKeys = new Vector(30);
  private static Vector imageCache = new Vector(30);
  
  public MainCanvas(GMIDlet paramGMIDlet)
  {
    midlet = paramGMIDlet;
    display = Display.getDisplay(paramGMIDlet);
    lineHeight = (smallFont.getHeight() + 1);
    texts = GMIDlet.loadStrings(getClass().getResourceAsStream("/sgc"));
    profile = new PlayerProfile();
    try
    {
      splashImage = Image.createImage("/sp.png");
    }
    catch (IOException localIOException) {}
    repaint();
    new Thread(this).start();
  }
  
  public void paint(Graphics paramGraphics)
  {
    if (state == 10) {
      // While playing, the level draws the whole screen itself.
      levelScreen.paint(paramGraphics);
    } else if (state != -1) {
      if (needsRedraw)
      {
        paramGraphics.drawImage(bottomBar, 0, 0, 20);
        paramGraphics.drawImage(frameImage, 56, 10, 20);
        needsRedraw = false;
      }
      // Resets the translation to absolute (0, bottom bar height), so the cleared area starts just
      // below the bar.
      paramGraphics.translate(-paramGraphics.getTranslateX(), bottomBar.getHeight() - paramGraphics.getTranslateY());
      paramGraphics.setColor(bgColor);
      paramGraphics.fillRect(0, 0, getWidth(), getHeight() - bottomBar.getHeight());
      paramGraphics.translate(10 - paramGraphics.getTranslateX(), 0);
      if (state == 9)
      {
        paramGraphics.setColor(16777215);
        paramGraphics.setFont(largeFont);
        // The level's loading value is used as the remaining percentage; a negative value means
        // loading has finished, and the next paint goes straight to the level.
        int i = levelScreen.getLoaded();
        if (i < 0)
        {
          state = 10;
          i = 0;
        }
        int j = (getHeight() - bottomBar.getHeight() >> 1) - 30;
        int k = getWidth() - 20;
        paramGraphics.drawString(texts[10], k >> 1, j, 17);
        paramGraphics.setColor(16777215);
        paramGraphics.drawRoundRect((k >> 2) - 2, j + 30, (k >> 1) + 3, 13, 4, 4);
        paramGraphics.setColor(10066329);
        // The bar fills in proportion to what has loaded. With a 176-pixel screen, k is 156 and
        // the bar is 78 wide; at i = 40, the fill is 78 * 60 / 100 = 46 pixels.
        paramGraphics.fillRoundRect(k >> 2, j + 32, (k >> 1) * (100 - i) / 100, 10, 4, 4);
      }
      else if (activeMenu != null)
      {
        activeMenu.paint(paramGraphics);
        if ((leftLabel != null) || (rightLabel != null))
        {
          // Moves the origin to the left edge of the last text line, where soft-key labels sit 45
          // pixels in from each side.
          paramGraphics.translate(-paramGraphics.getTranslateX(), getHeight() - paramGraphics.getTranslateY() - lineHeight);
          paramGraphics.setFont(smallFont);
          paramGraphics.setColor(labelColor);
          if (leftLabel != null) {
            paramGraphics.drawString(leftLabel, 45, 0, 17);
          }
          if (rightLabel != null) {
            paramGraphics.drawString(rightLabel, getWidth() - 45, 0, 17);
          }
        }
        // Scroll arrows share the horizontal centre of the bottom line; the down arrow is placed
        // below the up arrow, using the up arrow's height.
        paramGraphics.translate((getWidth() >> 1) - paramGraphics.getTranslateX(), getHeight() - paramGraphics.getTranslateY() - lineHeight);
        if ((leftArrowImage != null) && (activeMenu.canScrollUp())) {
          paramGraphics.drawImage(leftArrowImage, 0, 0, 17);
        }
        if ((rightArrowImage != null) && (activeMenu.canScrollDown())) {
          paramGraphics.drawImage(rightArrowImage, 0, leftArrowImage.getHeight() + 2, 17);
        }
      }
    }
    else
    {
      paramGraphics.translate(-paramGraphics.getTranslateX(), -paramGraphics.getTranslateY());
      paramGraphics.setClip(0, 0, getWidth(), getHeight());
      paramGraphics.setColor(bgColor);
      paramGraphics.fillRect(0, 0, getWidth(), getHeight());
      paramGraphics.drawImage(splashImage, getWidth() / 2, getHeight() / 2, 3);
      // Forces the next non-splash paint to draw the bottom bar and frame again, since the splash
      // covered them.
      needsRedraw = true;
      if ((loadProgress > 0) && (loadProgress < 100))
      {
        int i = getWidth();
        paramGraphics.setColor(16777215);
        paramGraphics.drawRoundRect((i >> 2) - 2, getHeight() - 30, (i >> 1) + 3, 13, 4, 4);
        paramGraphics.setColor(10066329);
        // Same proportional fill as the level loading bar, but driven by loadProgress. At
        // loadProgress 60 on a 176-pixel screen, the fill is 88 * 40 / 100 = 35 pixels.
        paramGraphics.fillRoundRect(i >> 2, getHeight() - 28, (i >> 1) * (100 - loadProgress) / 100, 10, 4, 4);
      }
    }
  }
  
  public void showNotify()
  {
    needsRedraw = true;
    if (state == 10) {
      // Resumes a level that hideNotify paused when the canvas was covered.
      levelScreen.resume();
    }
    profile.activate();
  }
  
  public void hideNotify()
  {
    if (state == 10) {
      levelScreen.pause();
    }
  }
  
  /**
   * Builds a read-only text page from a resource that holds a short count followed by that many
   * UTF strings. Any exception ends the load without a message.
   */
  private void loadMenuFile(String paramString)
  {
    try
    {
      DataInputStream localDataInputStream = new DataInputStream(getClass().getResourceAsStream(new StringBuffer().append("/").append(paramString).toString()));
      state = 3;
      // Menu size leaves the bottom bar and one label line free; the same width and height formula
      // is used for every menu here.
      activeMenu = new Menu(getWidth() - 20, getHeight() - bottomBar.getHeight() - lineHeight, 1);
      activeMenu.spacing = 20;
      activeMenu.style = 1;
      short s = localDataInputStream.readShort();
      for (int i = 0; i < s; i++) {
        activeMenu.addItem(2, localDataInputStream.readUTF());
      }
      localDataInputStream.close();
      leftLabel = texts[0];
      repaint();
    }
    catch (Exception localException) {}
  }
  
  public void saveGame()
  {
    // record layout: profile flags, current level, last level, total score (2 bytes), score table
    byte[] arrayOfByte = new byte[5 + ScoreTable.getDataSize()];
    arrayOfByte[0] = profile.flags;
    arrayOfByte[1] = currentLevel;
    arrayOfByte[2] = lastLevel;
    // Only the low 16 bits of totalScore are stored, big-endian. For example, 1000 is stored as
    // 0x03, 0xE8.
    arrayOfByte[3] = ((byte)(totalScore >>> 8 & 0xFF));
    arrayOfByte[4] = ((byte)(totalScore >>> 0 & 0xFF));
    scores.writeTo(arrayOfByte, 5);
    RecordStore localRecordStore = null;
    try
    {
      localRecordStore = RecordStore.openRecordStore(new StringBuffer().append("s_").append(saveSuffix).toString(), true);
      // Progress always lives in record 1: the first save adds it and later saves overwrite it.
      if (localRecordStore.getNumRecords() == 0) {
        localRecordStore.addRecord(arrayOfByte, 0, arrayOfByte.length);
      } else {
        localRecordStore.setRecord(1, arrayOfByte, 0, arrayOfByte.length);
      }
      localRecordStore.closeRecordStore();
    }
    catch (RecordStoreException localRecordStoreException1)
    {
      try
      {
        if (localRecordStore != null) {
          localRecordStore.closeRecordStore();
        }
      }
      catch (RecordStoreException localRecordStoreException2) {}
    }
    // Profile settings are saved even when writing the progress record failed.
    profile.saveSettings();
  }
  
  public void endGame(boolean won, int score, int possibleScore, int kills, int seconds)
  {
    // The level score is added to the running total, but the total is only updated on a win, so a
    // lost level does not change saved progress.
    score += totalScore;
    if (won) {
      totalScore = score;
    }
    resultMenu = new Menu(getWidth() - 20, getHeight() - bottomBar.getHeight() - lineHeight, 1);
    resultMenu.addItem(1, new StringBuffer().append(texts[11]).append(" ").append(currentLevel).toString());
    resultMenu.addItem(1, won ? texts[12] : texts[13]);
    resultMenu.addItem(1, new StringBuffer().append(texts[14]).append(": ").append(score).toString());
    resultMenu.addItem(1, new StringBuffer().append(texts[21]).append(": ").append(kills).toString());
    int i = seconds % 60;
    // Time is shown as minutes:seconds with the seconds padded to two digits. For example, 125
    // seconds gives "2:05".
    resultMenu.addItem(1, new StringBuffer().append(texts[22]).append(": ").append(seconds / 60).append(":").append(i < 10 ? "0" : "").append(i).toString());
    if (won) {
      currentLevel = ((byte)(currentLevel + 1));
    }
    // A loss or finishing the final level ends the run, so the score is offered to the high-score
    // table first.
    if ((!won) || (currentLevel == lastLevel))
    {
      // A non-null menu means the score qualifies for entry; the result screen then follows when
      // keyPressed handles state 5.
      activeMenu = scores.getEntryMenu(score);
      if (activeMenu != null)
      {
        state = 5;
        rightLabel = texts[0];
        leftLabel = null;
      }
      else
      {
        state = 4;
        activeMenu = resultMenu;
        leftLabel = texts[2];
        // More levels remain, so the right soft key restarts the current level through
        // newGameItem. Otherwise progress is cleared for a fresh game.
        if (currentLevel < lastLevel)
        {
          rightLabel = texts[5];
        }
        else
        {
          rightLabel = null;
          currentLevel = 0;
          totalScore = 0;
        }
      }
    }
    else
    {
      state = 4;
      activeMenu = resultMenu;
      leftLabel = texts[2];
      // After a win with levels left, the right soft key continues to the next level.
      rightLabel = texts[6];
    }
    if (won) {
      profile.playSound(1);
    } else {
      profile.playSound(2);
    }
    // Drops the finished level so the back handling returns to the top menu rather than the pause
    // menu.
    levelScreen = null;
    repaint();
  }
  
  public void run()
  {
    Image localImage = null;
    try
    {
      localImage = Image.createImage("/sp2.png");
    }
    catch (IOException localIOException1) {}
    // If a second splash image exists, the first one stays for two seconds before it is swapped
    // in.
    if (localImage != null)
    {
      try
      {
        Thread.sleep(2000L);
      }
      catch (InterruptedException localInterruptedException1) {}
      splashImage = localImage;
      localImage = null;
      repaint();
    }
    // Deadline that keeps the loading screen up for at least three seconds in total from this
    // point.
    long l = System.currentTimeMillis() + 3000L;
    profile.activate();
    bottomBar = loadImage("/cu.png");
    leftArrowImage = loadImage("/au.png");
    rightArrowImage = loadImage("/ad.png");
    frameImage = loadImage("/ct.png");
    loadProgress = 80;
    repaint();
    // Tile buffers are sized to the screen minus two bottom-bar heights.
    TileMap.createBuffers(getWidth(), getHeight() - 2 * bottomBar.getHeight());
    TileMap.tileImage = loadImage("/t0.png");
    loadProgress = 60;
    repaint();
    // These images are loaded only to fill the static cache for later use through loadImage.
    loadImage("/gu.png");
    loadProgress = 50;
    repaint();
    loadImage("/no.png");
    loadProgress = 40;
    repaint();
    DataInputStream localDataInputStream = new DataInputStream(getClass().getResourceAsStream("/spr"));
    try
    {
      short s = localDataInputStream.readShort();
      Sprite.initCache(s);
      // Each sprite template takes an equal share of 20 progress points, using integer division.
      // With 7 templates each step is 2, and the value is then set to 10 anyway.
      int i = 20 / s;
      for (int j = 0; j < s; j++)
      {
        Sprite.loadTemplate(localDataInputStream);
        loadProgress -= i;
        repaint();
      }
      localDataInputStream.close();
    }
    catch (IOException localIOException2) {}
    loadProgress = 10;
    profile.menuWidth = (getWidth() - 20);
    profile.menuHeight = (getHeight() - bottomBar.getHeight() - lineHeight);
    RecordStore localRecordStore = null;
    try
    {
      // Opened without creating it, so a missing store throws and falls into the catch, which
      // starts an empty score table.
      localRecordStore = RecordStore.openRecordStore(new StringBuffer().append("s_").append(saveSuffix).toString(), false);
      byte[] arrayOfByte = localRecordStore.getRecord(1);
      localRecordStore.closeRecordStore();
      if (arrayOfByte != null)
      {
        profile.flags = arrayOfByte[0];
        currentLevel = arrayOfByte[1];
        lastLevel = arrayOfByte[2];
        // Rebuilds the 16-bit big-endian score written by saveGame.
        totalScore = ((arrayOfByte[3] & 0xFF) << 8 | (arrayOfByte[4] & 0xFF) << 0);
        scores = new ScoreTable(arrayOfByte, 5);
      }
    }
    catch (RecordStoreException localRecordStoreException1)
    {
      scores = new ScoreTable(null, 0);
      try
      {
        if (localRecordStore != null) {
          localRecordStore.closeRecordStore();
        }
      }
      catch (RecordStoreException localRecordStoreException2) {}
    }
    scores.menuWidth = (getWidth() - 20);
    scores.menuHeight = (getHeight() - bottomBar.getHeight() - lineHeight);
    loadProgress = 6;
    repaint();
    // One menu holds the items for both the top menu and the pause menu; setState switches which
    // items are visible.
    mainMenu = new Menu(getWidth() - 20, getHeight() - bottomBar.getHeight() - lineHeight, 0);
    continueItem = mainMenu.addItem(0, texts[6]);
    newGameItem = mainMenu.addItem(0, texts[5]);
    playItem = mainMenu.addItem(0, texts[4]);
    scoresItem = mainMenu.addItem(0, texts[9]);
    optionsItem = mainMenu.addItem(1, texts[15]);
    soundItem = mainMenu.addChoiceItem(0, new String[] { texts[17], texts[18] });
    if (!profile.isFlagSet(PlayerProfile.SOUND)) {
      // Choice index 0 means sound on and 1 means off, matching how onItemSelected writes the flag
      // back.
      soundItem.setSelection(1);
    }
    settingsItem = mainMenu.addItem(0, texts[3]);
    helpItem = mainMenu.addItem(0, texts[7]);
    aboutItem = mainMenu.addItem(0, texts[8]);
    exitItem = mainMenu.addItem(0, texts[1]);
    mainMenuItem = mainMenu.addItem(0, texts[19]);
    profile.run();
    loadProgress = 3;
    repaint();
    loadProgress = 0;
    repaint();
    // Sleeps only for whatever is left of the three-second deadline.
    l -= System.currentTimeMillis();
    if (l > 0L) {
      try
      {
        Thread.sleep(l);
      }
      catch (InterruptedException localInterruptedException2) {}
    }
    // Clearing the splash is what lets keyPressed start handling keys.
    splashImage = null;
    setState(0);
    repaint();
  }
  
  /**
   * State 0 shows the top-menu items, and any other value shows the pause-menu items. Settings and
   * help are never hidden, and continue appears only when some progress exists.
   */
  private void setState(int paramInt)
  {
    boolean bool = paramInt == 0;
    continueItem.setVisible((bool) && (currentLevel > 0));
    newGameItem.setVisible(!bool);
    playItem.setVisible(bool);
    scoresItem.setVisible(bool);
    optionsItem.setVisible(bool);
    soundItem.setVisible(bool);
    aboutItem.setVisible(bool);
    exitItem.setVisible(bool);
    mainMenuItem.setVisible(!bool);
    if (!bool) {
      leftLabel = texts[20];
    }
    activeMenu = mainMenu;
    mainMenu.reset();
    state = paramInt;
  }
  
  public void keyPressed(int paramInt)
  {
    // Keys are ignored until run has finished loading.
    if (splashImage != null) {
      return;
    }
    if (state == 10)
    {
      // Key -6 pauses the level and opens the pause menu; all other keys are queued for the level.
      if (paramInt == -6)
      {
        levelScreen.pause();
        setState(1);
        repaint();
      }
      else
      {
        levelScreen.queueKey(paramInt);
      }
    }
    else if (activeMenu == mainMenu)
    {
      if (paramInt != -6)
      {
        onItemSelected(mainMenu.handleKey(paramInt, toGameAction(paramInt)));
        repaint();
      }
      else if (levelScreen != null)
      {
        activeMenu = null;
        state = 10;
        levelScreen.resume();
        repaint();
      }
    }
    else
    {
      // Key -6 acts as back only when the left label is one of three back-style strings, compared
      // by identity. It returns to the pause menu if a level is alive, or else to the top menu.
      if ((paramInt == -6) && ((leftLabel == texts[0]) || (leftLabel == texts[2]) || (leftLabel == texts[23])))
      {
        if (levelScreen == null) {
          setState(0);
        } else {
          state = 1;
        }
        activeMenu = mainMenu;
        if (state == 1) {
          leftLabel = texts[20];
        } else {
          leftLabel = null;
        }
        rightLabel = null;
      }
      else
      {
        switch (state)
        {
        case 2: 
          profile.onSettingSelected(activeMenu.handleKey(paramInt, toGameAction(paramInt)));
          break;
        // On the result screen, -7 acts on the right label: the new-game label restarts the
        // current level, and any other label continues.
        case 4: 
          if ((paramInt == -7) && (rightLabel != null))
          {
            if (rightLabel == texts[5]) {
              onItemSelected(newGameItem);
            } else {
              onItemSelected(continueItem);
            }
            leftLabel = null;
            rightLabel = null;
          }
          else
          {
            // Score-related screens use the platform game-action mapping directly, without the
            // number-key remapping in toGameAction.
            activeMenu.handleKey(paramInt, getGameAction(paramInt));
          }
          break;
        case 7: 
          // Confirms a restart. Since state is 7, onItemSelected now clears progress instead of
          // asking again.
          if (paramInt == -7)
          {
            onItemSelected(playItem);
            leftLabel = null;
            rightLabel = null;
          }
          break;
        case 3: 
        case 6: 
          activeMenu.handleKey(paramInt, toGameAction(paramInt));
          break;
        case 5: 
          if (paramInt == -7)
          {
            // Saves the typed name with the score, then shows the same result screen that endGame
            // would have shown.
            scores.addEntry(activeMenu.getText());
            activeMenu = resultMenu;
            leftLabel = texts[2];
            state = 4;
            if (currentLevel < lastLevel)
            {
              rightLabel = texts[5];
            }
            else
            {
              rightLabel = null;
              currentLevel = 0;
              totalScore = 0;
            }
          }
          else
          {
            activeMenu.handleKey(paramInt, getGameAction(paramInt));
          }
          break;
        }
      }
      repaint();
    }
  }
  
  public void keyReleased(int paramInt)
  {
    if (state == 10) {
      levelScreen.keyReleased(paramInt);
    }
  }
  
  public void onItemSelected(MenuItem paramMenuItem)
  {
    if (paramMenuItem == null) {
      return;
    }
    // All three start a level, after first stopping any level that is still running.
    if ((paramMenuItem == playItem) || (paramMenuItem == continueItem) || (paramMenuItem == newGameItem))
    {
      if (levelScreen != null)
      {
        levelScreen.stop();
        levelScreen = null;
      }
      // starting over with saved progress asks for confirmation first
      if ((paramMenuItem == playItem) && ((currentLevel > 0) || (totalScore > 0)))
      {
        // The first request only shows the confirmation screen; a second call made while state is
        // 7 goes on to reset the level and score.
        if (state != 7)
        {
          state = 7;
          activeMenu = new Menu(getWidth() - 20, getHeight() - bottomBar.getHeight() - lineHeight, 1);
          activeMenu.addItem(2, texts[26]);
          rightLabel = texts[24];
          leftLabel = texts[23];
          repaint();
          return;
        }
        currentLevel = 0;
        totalScore = 0;
      }
      levelScreen = new GameLoop(this);
      activeMenu = null;
      state = 9;
      levelScreen.effects = profile;
      // Starts loading the level resource for the current level, such as "/l0", while the state 9
      // loading screen shows its progress.
      levelScreen.start(new StringBuffer().append("/").append(saveSuffix).append(currentLevel).toString());
    }
    else if (paramMenuItem == aboutItem)
    {
      loadMenuFile("ab");
    }
    else if (paramMenuItem == helpItem)
    {
      loadMenuFile("he");
    }
    else if (paramMenuItem == scoresItem)
    {
      state = 6;
      activeMenu = scores.getScoreMenu();
      leftLabel = texts[0];
    }
    else if (paramMenuItem == exitItem)
    {
      midlet.quit();
    }
    else if (paramMenuItem == mainMenuItem)
    {
      levelScreen.stop();
      levelScreen = null;
      setState(0);
      leftLabel = null;
      rightLabel = null;
      repaint();
    }
    else if (paramMenuItem == soundItem)
    {
      // Sound is turned on when the choice index is 0.
      profile.setFlag(PlayerProfile.SOUND, soundItem.getSelection() == 0);
    }
    else if (paramMenuItem == settingsItem)
    {
      state = 2;
      activeMenu = profile.getSettingsMenu();
      leftLabel = texts[0];
    }
  }
  
  /**
   * Maps keypad digits to directions, and the soft keys, select key and 5 to FIRE, so number keys
   * steer menus the same way on every device. Any other key falls back to the platform mapping.
   */
  public int toGameAction(int paramInt)
  {
    switch (paramInt)
    {
    case KEY_NUM2: 
      return UP;
    case KEY_NUM4: 
      return LEFT;
    case KEY_NUM6: 
      return RIGHT;
    case KEY_NUM8: 
      return DOWN;
    case KEY_NUM5: 
    case -7: 
    case -6: 
    case -5: 
      return FIRE;
    }
    return getGameAction(paramInt);
  }
  
  public static Image loadImage(String paramString)
  {
    // Looks the path up with equals(); a hit returns the cached image without loading it again.
    int i = imageKeys.indexOf(paramString);
    Image localImage = null;
    if (i < 0) {
      try
      {
        // A failed load returns null and is not cached, so the next call for the same path tries
        // again.
        localImage = Image.createImage(paramString);
        imageCache.addElement(localImage);
        imageKeys.addElement(paramString);
      }
      catch (Exception localException) {}
    } else {
      localImage = (Image)imageCache.elementAt(i);
    }
    return localImage;
  }
}
