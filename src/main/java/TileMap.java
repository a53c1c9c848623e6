/*
 * Keeps a wrapping grid of 8-pixel tiles read from a binary stream, draws the part in view, and
 * answers sprite collision queries whose tile scripts can rewrite the grid. Callers pass pixel
 * coordinates, which get offsetX/offsetY added and are shifted right by 3 to become tile
 * coordinates; these wrap modulo the map size but are limited to the range set by setViewport. In
 * direct mode paint redraws every visible tile onto the screen on each call; otherwise scroll
 * keeps an off-screen buffer, with a margin of tiles around the view, up to date and paint only
 * blits it. tileImage must be set before construction, and createBuffers and parse (or
 * loadFromResource) must both run before setViewport, which must precede paint, scroll and any
 * collision call.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap {
    private GameLoop game;
    /**
     * Script results: hitCount and eventCount grow with opcodes 0 and 1, eventValue holds opcode
     * 1's operand, changed is set by opcodes 2 and 3 and cleared by 5, and stopped is set by 4;
     * reset clears all of them but eventValue.
     */
    public int hitCount, eventCount, eventValue;
    public boolean changed, stopped;
    public int layer;
    /**
     * Only sprites whose owner is this object run scripts in collide and set targetHit in
     * collideArea.
     */
    public Enemy target;
    public int mapPixelWidth, mapPixelHeight;
    /**
     * Row-major tile ids, indexed x + y * mapWidth; ids 0 to 2 are plain cells and higher ids
     * index tileFrames after subtracting 3.
     */
    private byte[] tiles;
    private int mapWidth, mapHeight;
    private TileType[] tileTypes;
    /**
     * Wrapped coordinates of the cell last examined by collide or collideArea; tile scripts read
     * and write this cell.
     */
    private int tileX, tileY;
    private final int baseOffset = 0;
    /**
     * Added to every pixel coordinate passed in, and subtracted again for opcode 5's x.
     */
    public int offsetX, offsetY;
    private boolean targetHit;
    private int viewWidth, viewHeight;
    /**
     * Unwrapped tile coordinates of the drawn block's top-left cell; in buffered mode this is
     * bufferImage's origin.
     */
    private int leftTile, topTile;
    /**
     * Size in tiles of the block drawn per paint in direct mode, or kept in the buffer otherwise.
     */
    private int drawCols, drawRows;
    /**
     * Tiles kept on each side of the view in the buffer; these are static, so a reduction made by
     * setViewport for a narrow map stays for every later instance and createBuffers call.
     */
    private static int marginCols = 10, marginRows = 5;
    /**
     * Sheet frame for each tile id above 2, indexed by id minus 3.
     */
    private int[] tileFrames;
    public static Image tileImage;
    private boolean direct;
    /**
     * Tiles needed to cover the view, one more than a whole screen so that partial tiles at both
     * edges fit.
     */
    private int viewCols, viewRows;
    /**
     * minX/minY are the first tiles of the allowed range; maxX/maxY are the largest
     * leftTile/topTile for which the drawn block still ends inside it.
     */
    private int minX, minY;
    private int maxX, maxY;
    /**
     * Two images of the same size, swapped when the buffer shifts.
     */
    private static Image bufferImage, backBuffer;
    private Graphics graphics;
    /**
     * Tile under the view's top-left, kept one tile back when possible; scroll compares it with
     * its value from the last call to find the move direction.
     */
    private int cursorX, cursorY;
    /**
     * Frames per row in tileImage.
     */
    private int imageCols;

    /**
     * Sizes both buffers for a view of width by height pixels plus the margins; e.g. 176 by 208
     * gives 23 + 20 = 43 columns (344 px) and 27 + 10 = 37 rows (296 px).
     */
    public static void createBuffers(int width, int height) {
        // One extra tile because a scrolled view straddles a tile boundary, and one more if the
        // size is not a multiple of 8.
        int cols = (width >> 3) + 1;
        if (width % 8 > 0) {
            ++cols;
        }

        int rows = (height >> 3) + 1;
        if (height % 8 > 0) {
            ++rows;
        }

        cols += marginCols << 1;
        rows += marginRows << 1;
        bufferImage = Image.createImage(cols << 3, rows << 3);
        backBuffer = Image.createImage(cols << 3, rows << 3);
    }

    /**
     * Folds an unwrapped tile coordinate into 0 to size - 1, so the map repeats in both
     * directions; e.g. 23 with size 10 gives 3.
     */
    private static int wrapIndex(int value, int size) {
        if (value < 0) {
            // Maps a negative index back into the map, e.g. -3 with size 10 gives 7 and -10 gives
            // 0.
            value = (value % size + size) % size;
        } else if (value >= size) {
            value %= size;
        }

        return value;
    }

    /**
     * tileImage must already be assigned, since its width fixes imageCols; direct chooses drawing
     * straight to the screen over the buffered scheme.
     */
    public TileMap(GameLoop game, int viewWidth, int viewHeight, boolean direct) {
        this.game = game;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.direct = direct;
        this.imageCols = tileImage.getWidth() >> 3;
    }

    public void paint(Graphics screen, int x, int y) {
        x += this.offsetX;
        y += this.offsetY;
        int endCol;
        int endRow;
        int shiftX;
        int shiftY;
        if (this.direct) {
            this.graphics = screen;
            // Clamped so the drawn block stays in the range; drawCols by drawRows tiles starting
            // here cover the view.
            this.leftTile = x >> 3;
            if (this.leftTile < this.minX) {
                this.leftTile = this.minX;
            } else if (this.leftTile > this.maxX) {
                this.leftTile = this.maxX;
            }

            this.topTile = y >> 3;
            if (this.topTile < this.minY) {
                this.topTile = this.minY;
            } else if (this.topTile > this.maxY) {
                this.topTile = this.maxY;
            }

            endCol = this.leftTile + this.drawCols;
            endRow = this.topTile + this.drawRows;
            // Pixel shift of the first tile against the view, zero or negative when unclamped: x =
            // 21 gives leftTile 2 and shiftX 16 - 21 = -5, so tiles start 5 pixels off screen; the
            // translate is undone after the loop, so the caller's origin is unchanged.
            shiftX = (this.leftTile << 3) - x;
            shiftY = (this.topTile << 3) - y;
            screen.translate(shiftX, shiftY);

            for (int col = this.leftTile; col < endCol; ++col) {
                for (int row = this.topTile; row < endRow; ++row) {
                    this.drawTile(col, row);
                }
            }

            screen.translate(-shiftX, -shiftY);
        } else {
            // The buffer's origin is tile leftTile, so it is placed relative to x by that tile's
            // pixel position; anchor 20 is TOP | LEFT.
            screen.drawImage(bufferImage, (this.leftTile << 3) - x, (this.topTile << 3) - y, 20);
        }

    }

    /**
     * Draws one tile into graphics at its cell relative to leftTile/topTile, wrapping col and row
     * into the map; id 0 draws nothing, 1 fills a white cell and 2 a black one.
     */
    private void drawTile(int col, int row) {
        int tile = toUnsigned(this.tiles[wrapIndex(col, this.mapWidth) + wrapIndex(row, this.mapHeight) * this.mapWidth]);
        if (tile > 2) {
            tile = this.tileFrames[tile - 3];
            this.graphics.setClip(col - this.leftTile << 3, row - this.topTile << 3, 8, 8);
            // The whole sheet is offset so that the frame lands in the clipped cell: frame 5 with
            // imageCols 4 is column 1, row 1, so for cell column 2 the sheet's x is (2 - 1) * 8 =
            // 8 and its pixels 8 to 15 fall on cell pixels 16 to 23.
            this.graphics.drawImage(tileImage, col - this.leftTile - tile % this.imageCols << 3, row - this.topTile - tile / this.imageCols << 3, 20);
        } else if (tile != 0) {
            if (tile == 1) {
                this.graphics.setGrayScale(255);
            } else {
                this.graphics.setGrayScale(0);
            }

            this.graphics.setClip(col - this.leftTile << 3, row - this.topTile << 3, 8, 8);
            this.graphics.fillRect(col - this.leftTile << 3, row - this.topTile << 3, 8, 8);
        }

    }

    /**
     * Called by tile scripts after a cell changes: in buffered mode it redraws the cell if it is
     * inside the buffered block, while direct mode needs nothing because paint redraws every tile.
     */
    private void repaintTile(int col, int row) {
        if (!this.direct) {
            if (col >= this.leftTile && col < this.leftTile + this.drawCols) {
                if (row >= this.topTile && row < this.topTile + this.drawRows) {
                    this.drawTile(col, row);
                }
            }
        }
    }

    /**
     * Buffered mode only: moves the buffer to follow the view at pixel x, y and returns true when
     * it drew anything.
     */
    public boolean scroll(int x, int y) {
        if (this.direct) {
            return false;
        } else {
            x += this.offsetX;
            y += this.offsetY;
            int oldCursorX = this.cursorX;
            int oldCursorY = this.cursorY;
            // Clamped at the low edge, then moved back one tile, so a row and a column before the
            // view are drawn too.
            this.cursorX = x >> 3;
            this.cursorY = y >> 3;
            if (this.cursorX < this.minX) {
                this.cursorX = this.minX;
            }

            if (this.cursorY < this.minY) {
                this.cursorY = this.minY;
            }

            if (this.cursorX > this.minX) {
                --this.cursorX;
            }

            if (this.cursorY > this.minY) {
                --this.cursorY;
            }

            int dx = this.cursorX - oldCursorX;
            int dy = this.cursorY - oldCursorY;
            if (dx == 0 && dy == 0) {
                return false;
            } else {
                // Visible area plus a spare tile, limited to the end of the range.
                int endCol = this.cursorX + this.viewCols + 2;
                int colLimit = this.maxX + this.drawCols;
                if (endCol > colLimit) {
                    endCol = colLimit;
                }

                int endRow = this.cursorY + this.viewRows + 2;
                int rowLimit = this.maxY + this.drawRows;
                if (endRow > rowLimit) {
                    endRow = rowLimit;
                }

                // Cursor position inside the buffer, measured only on an axis that moved; on an
                // axis that did not move it stays 0 and passes the test below.
                int col = 0;
                if (dx != 0) {
                    col = this.cursorX - this.leftTile;
                }

                int row = 0;
                if (dy != 0) {
                    row = this.cursorY - this.topTile;
                }

                int oldTopTile;
                int shiftX;
                int oldLeftTile;
                // Recenter the buffer when the view leaves its drawn area
                if (col < 0 || col >= this.drawCols - this.viewCols - 2 || row < 0 || row >= this.drawRows - this.viewRows - 2) {
                    // Puts the cursor marginCols/marginRows tiles in from the buffer's top-left,
                    // clamped to the range; e.g. cursorX 40 with a margin of 10 gives leftTile 30.
                    oldLeftTile = this.leftTile;
                    oldTopTile = this.topTile;
                    this.leftTile = this.cursorX - marginCols;
                    if (this.leftTile < this.minX) {
                        this.leftTile = this.minX;
                    } else if (this.leftTile > this.maxX) {
                        this.leftTile = this.maxX;
                    }

                    this.topTile = this.cursorY - marginRows;
                    if (this.topTile < this.minY) {
                        this.topTile = this.minY;
                    } else if (this.topTile > this.maxY) {
                        this.topTile = this.maxY;
                    }

                    shiftX = this.leftTile - oldLeftTile;
                    int shiftY = this.topTile - oldTopTile;
                    // Clamping left the buffer where it was, at a range edge, so only the newly
                    // exposed row and column are drawn.
                    if (shiftX == 0 && shiftY == 0) {
                        if (dy > 0) {
                            for (col = this.cursorX; col < endCol; ++col) {
                                this.drawTile(col, endRow - 1);
                            }
                        }

                        if (dy < 0) {
                            for (col = this.cursorX; col < endCol; ++col) {
                                this.drawTile(col, this.cursorY);
                            }
                        }

                        if (dx > 0) {
                            for (row = this.cursorY; row < endRow; ++row) {
                                this.drawTile(endCol - 1, row);
                            }
                        }

                        if (dx < 0) {
                            for (row = this.cursorY; row < endRow; ++row) {
                                this.drawTile(this.cursorX, row);
                            }
                        }

                        return true;
                    }

                    // For a short shift the buffers are swapped and the old image is copied moved
                    // by the shift, e.g. shiftX 3 draws it 24 pixels left; the code after this
                    // block then draws the newly exposed edge.
                    if (Math.abs(shiftX) < this.viewCols && Math.abs(shiftY) < this.viewRows) {
                        Image previous = bufferImage;
                        bufferImage = backBuffer;
                        backBuffer = previous;
                        this.graphics = bufferImage.getGraphics();
                        this.graphics.setClip(0, 0, bufferImage.getWidth(), bufferImage.getHeight());
                        this.graphics.drawImage(previous, -(shiftX << 3), -(shiftY << 3), 20);
                    } else {
                        // After a long jump nothing can be reused, so the whole visible area is
                        // redrawn; the sentinel set by setViewport sends the next call here.
                        for (col = this.cursorX; col < endCol; ++col) {
                            for (row = this.cursorY; row < endRow; ++row) {
                                this.drawTile(col, row);
                            }
                        }

                        return true;
                    }
                }

                // Draws one row or column on each side the cursor moved toward: the far edge for a
                // positive move, the cursor's own edge for a negative one.
                if (dy > 0) {
                    for (col = this.cursorX; col < endCol; ++col) {
                        this.drawTile(col, endRow - 1);
                    }
                }

                if (dy < 0) {
                    for (col = this.cursorX; col < endCol; ++col) {
                        this.drawTile(col, this.cursorY);
                    }
                }

                if (dx > 0) {
                    for (row = this.cursorY; row < endRow; ++row) {
                        this.drawTile(endCol - 1, row);
                    }
                }

                if (dx < 0) {
                    for (row = this.cursorY; row < endRow; ++row) {
                        this.drawTile(this.cursorX, row);
                    }
                }

                return true;
            }
        }
    }

    /**
     * Returns the type code of the tile under pixel x, y, or 0 outside the range; it runs no
     * script.
     */
    public int tileAt(int x, int y) {
        x = x + this.offsetX >> 3;
        y = y + this.offsetY >> 3;
        if (!this.inBounds(x, y)) {
            return 0;
        } else {
            x = wrapIndex(x, this.mapWidth);
            y = wrapIndex(y, this.mapHeight);
            return this.tileTypes[toUnsigned(this.tiles[x + y * this.mapWidth])].code;
        }
    }

    /**
     * Checks the single tile under the sprite's position and stores its wrapped cell in
     * tileX/tileY; only a sprite owned by target runs the tile's script, with targetHit true, so
     * mode 2 instructions are skipped.
     */
    public int collide(Sprite sprite) {
        int col = this.offsetX + sprite.posX >> 3;
        int row = this.offsetY + sprite.posY >> 3;
        if (!this.inBounds(col, row)) {
            return 0;
        } else {
            this.tileX = wrapIndex(col, this.mapWidth);
            this.tileY = wrapIndex(row, this.mapHeight);
            TileType type = this.tileTypes[toUnsigned(this.tiles[this.tileX + this.tileY * this.mapWidth])];
            if (this.target != null && sprite.owner == this.target) {
                this.targetHit = true;
                type.execute();
            }

            return type.code;
        }
    }

    /**
     * Runs the script of every in-range tile under the sprite's box and returns the OR of their
     * codes, so codes combine as bit flags; e.g. posX 10 with halfWidth 4 and offsetX 0 covers
     * pixels 6 to 14, which are tile columns 0 and 1.
     */
    public int collideArea(Sprite sprite) {
        int col = 0;
        int row = 0;
        int result = 0;
        this.targetHit = sprite.owner == this.target;
        // The shift applies to the whole sum; right shift floors, so pixels -8 to -1 map to tile
        // -1.
        int left = sprite.posX + this.offsetX - sprite.halfWidth >> 3;
        int right = sprite.posX + this.offsetX + sprite.halfWidth >> 3;
        int top = sprite.posY + this.offsetY - sprite.halfHeight >> 3;
        int bottom = sprite.posY + this.offsetY + sprite.halfHeight >> 3;

        for (col = left; col <= right; ++col) {
            for (row = top; row <= bottom; ++row) {
                if (this.inBounds(col, row)) {
                    this.tileX = wrapIndex(col, this.mapWidth);
                    this.tileY = wrapIndex(row, this.mapHeight);
                    TileType type = this.tileTypes[toUnsigned(this.tiles[this.tileY * this.mapWidth + this.tileX])];
                    type.execute();
                    result = result | type.code;
                }
            }
        }

        return result;
    }

    /**
     * Clears the script counters and flags; eventValue and the tiles are left as they are.
     */
    public void reset() {
        this.hitCount = 0;
        this.eventCount = 0;
        this.changed = false;
        this.stopped = false;
    }

    public void loadFromResource(String path) throws IOException {
        DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(path));
        this.parse(in);
        in.close();
    }

    /**
     * Reads a big-endian map: width and height shorts, width * height tile bytes, the frame and
     * type counts, the frame entries, a default code, code overrides and tile scripts.
     */
    public void parse(DataInputStream in) throws IOException {
        this.mapWidth = in.readShort();
        this.mapHeight = in.readShort();
        this.tiles = new byte[this.mapWidth * this.mapHeight];
        in.readFully(this.tiles);
        // The type count is stored minus one, so a stored 0 means one type above the three plain
        // ids.
        int frameCount = toUnsigned(in.readByte());
        int typeCount = toUnsigned(in.readByte()) + 1;
        this.tileFrames = new int[typeCount];
        int id;
        int value;

        int count;
        for (count = frameCount; count > 0; --count) {
            // Each frame entry is a sheet-frame short and a tile-id byte, both stored plus 3:
            // short 10 with id 5 sets tileFrames[2] = 7, so tile 5 draws sheet frame 7; ids
            // without an entry keep frame 0.
            value = in.readShort() - 3;
            id = toUnsigned(in.readByte()) - 3;
            this.tileFrames[id] = value;
        }

        byte defaultCode = in.readByte();
        // Ids 0 to 2 plus typeCount more; every tile byte in the map must be below this length.
        this.tileTypes = new TileType[typeCount + 3];

        for (count = this.tileTypes.length - 1; count >= 0; --count) {
            this.tileTypes[count] = new TileType();
            this.tileTypes[count].code = defaultCode;
        }

        // Plain ids 0 to 2 report code 0 unless an override below changes them.
        this.tileTypes[0].code = 0;
        this.tileTypes[1].code = 0;
        this.tileTypes[2].code = 0;

        for (count = in.readShort(); count > 0; --count) {
            id = toUnsigned(in.readByte());
            value = in.readShort();
            this.tileTypes[id].code = (short) value;
        }

        for (count = in.readShort(); count > 0; --count) {
            // Each script is a length byte stored plus one, an id byte, then the script bytes;
            // e.g. a stored 4 means a 3-byte script.
            value = toUnsigned(in.readByte()) - 1;
            id = toUnsigned(in.readByte());
            byte[] program = new byte[value];
            this.tileTypes[id].program = program;
            in.readFully(program);
        }

    }

    /**
     * Limits the view to map copies x1 to x2 across and y1 to y2 down, in units of the whole map,
     * and sizes the drawn block; e.g. x1 0 and x2 2 on a map 30 tiles wide give 60 columns, 480
     * pixels.
     */
    public void setViewport(int x1, int y1, int x2, int y2) {
        int cols = (x2 - x1) * this.mapWidth;
        int rows = (y2 - y1) * this.mapHeight;
        this.mapPixelWidth = cols << 3;
        this.mapPixelHeight = rows << 3;
        this.viewCols = (this.viewWidth >> 3) + 1;
        if (this.viewWidth % 8 > 0) {
            ++this.viewCols;
        }

        if (this.viewCols > cols) {
            this.viewCols = cols;
        }

        this.viewRows = (this.viewHeight >> 3) + 1;
        if (this.viewHeight % 8 > 0) {
            ++this.viewRows;
        }

        if (this.viewRows > rows) {
            this.viewRows = rows;
        }

        if (this.direct) {
            this.drawCols = Math.min(this.mapWidth, this.viewCols);
            this.drawRows = Math.min(this.mapHeight, this.viewRows);
        } else {
            // The buffered block is the view plus both margins; if that exceeds the range the
            // margin shrinks to fit, so 30 columns with viewCols 23 give marginCols 3 and drawCols
            // 29.
            this.drawCols = this.viewCols + (marginCols << 1);
            if (this.drawCols > cols) {
                this.drawCols = cols;
                marginCols = (cols - this.viewCols) / 2;
                this.drawCols = this.viewCols + (marginCols << 1);
            }

            this.drawRows = this.viewRows + (marginRows << 1);
            if (this.drawRows > rows) {
                this.drawRows = rows;
                marginRows = (rows - this.viewRows) / 2;
                this.drawRows = this.viewRows + (marginRows << 1);
            }
        }

        this.minX = x1 * this.mapWidth;
        this.minY = y1 * this.mapHeight;
        // Largest top-left tile that keeps the block inside the range.
        this.maxX = x2 * this.mapWidth - this.drawCols;
        this.maxY = y2 * this.mapHeight - this.drawRows;
        this.graphics = bufferImage.getGraphics();
        // Far-left sentinel, so the next scroll sees a large move and redraws the whole buffer.
        this.leftTile = -1073741824;
        this.cursorX = -1073741824;
    }

    /**
     * Reads a byte as 0 to 255, e.g. -1 gives 255.
     */
    public static int toUnsigned(byte value) {
        return value < 0 ? value + 256 : value;
    }

    /**
     * True when the unwrapped tile lies in columns minX to x2 * mapWidth - 1 and rows minY to y2 *
     * mapHeight - 1.
     */
    private boolean inBounds(int col, int row) {
        return col >= this.minX && col < this.maxX + this.drawCols && row >= this.minY && row < this.maxY + this.drawRows;
    }

    /**
     * Collision code for one tile id plus an optional script run on collision.
     */
    private class TileType {
        short code;
        byte[] program;
        private final TileMap map;

        TileType() {
            this.map = TileMap.this;
            // parse overwrites every type's code, so this value does not reach callers.
            this.code = 6;
        }

        // Runs the tile's script; opcode 7 sets the condition mode for the opcodes after it
        void execute() {
            if (this.program != null) {
                byte mode = 0;

                for (int pc = 0; pc < this.program.length; ++pc) {
                    // Mode 0 runs each instruction, mode 1 only while targetHit is set and mode 2
                    // only while it is not.
                    if (mode == 0 || mode == 1 && this.map.targetHit || mode == 2 && !this.map.targetHit) {
                        switch (this.program[pc]) {
                            case 0:
                                // Opcode 0 empties the collided tile and counts a hit.
                                this.map.tiles[this.map.tileY * this.map.mapWidth + this.map.tileX] = 0;
                                ++this.map.hitCount;
                                this.map.repaintTile(this.map.tileX, this.map.tileY);
                                break;
                            case 1:
                                this.map.tiles[this.map.tileY * this.map.mapWidth + this.map.tileX] = 0;
                                ++this.map.eventCount;
                                // The operand byte is read signed.
                                this.map.eventValue = this.program[++pc];
                                this.map.repaintTile(this.map.tileX, this.map.tileY);
                                break;
                            case 2:
                                this.map.changed = true;
                                // Opcode 2 replaces the collided tile with the operand byte.
                                this.map.tiles[this.map.tileX + this.map.tileY * this.map.mapWidth] = this.program[++pc];
                                this.map.repaintTile(this.map.tileX, this.map.tileY);
                                break;
                            case 3: {
                                this.map.changed = true;
                                // Opcode 3 writes an absolute cell: two big-endian 16-bit
                                // coordinates, then the id; bytes 0, 5, 0, 2, 9 set tile (5, 2) to
                                // 9.
                                int x = (this.program[++pc] & 255) << 8 | (this.program[++pc] & 255) << 0;
                                int y = (this.program[++pc] & 255) << 8 | (this.program[++pc] & 255) << 0;
                                this.map.tiles[x + y * this.map.mapWidth] = this.program[++pc];
                                this.map.repaintTile(x, y);
                                break;
                            }
                            case 4:
                                // Opcode 4 only raises the flag; the rest of the script still
                                // runs.
                                this.map.stopped = true;
                                break;
                            case 5:
                                this.map.changed = false;
                                // Opcode 5 passes the collided tile's pixel x in caller
                                // coordinates and a 16-bit operand to the game.
                                this.map.game.wakeNear((this.map.tileX << 3) - this.map.offsetX,
                                        (this.program[++pc] & 255) << 8 | (this.program[++pc] & 255) << 0);
                                break;
                            case 7:
                                mode = this.program[++pc];
                                break;
                            // Opcode 6 and unknown values do nothing.
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }
}
