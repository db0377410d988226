/*
 * Holds one table level: a backdrop and the other AnimatedSprites, the actors, and the
 * AreaTriggers, each indexed into a grid of square cells. Every level adds itself to the static
 * `levels` list, and the first one becomes `current`. Call buildSpriteGrid and buildTriggerGrid
 * after all components are added, because later additions are not indexed. paintLevel then draws
 * only the sprites in cells that overlap the visible rectangle.
 */
import java.io.IOException;

public class GameLevel extends Persistable {
	public static ObjectList levels = new ObjectList();
	public static int currentIndex = -1;
	public static GameLevel current = null;
	public FixedVector slope;
	public boolean drawExtras = false;
	/**
	 * One list per cell of the AreaTriggers that overlap it; null for an empty cell.
	 */
	public ObjectList[][] triggerGrid;
	public ObjectList triggers;
	public ObjectList sprites;
	/**
	 * One list per cell of every sprite after the backdrop that overlaps it; null for an empty
	 * cell.
	 */
	private ObjectList[][] spriteGrid;
	private boolean initialized = true;
	private GameCanvas game;
	private int scale;
	private int cellSize;
	private ObjectList components;

	public GameLevel() {
	}

	public GameLevel(GameCanvas game) {
		this(game, null, 0, false);
	}

	public GameLevel(GameCanvas game, AnimatedSprite backdrop) {
		this(game, backdrop, 0, false);
	}

	public GameLevel(GameCanvas game, AnimatedSprite backdrop, int scale, boolean drawExtras) {
		this.typeId = TYPE_GAME_LEVEL;
		levels.add(this);
		this.drawExtras = drawExtras;
		this.triggers = new ObjectList();
		this.sprites = new ObjectList();
		this.components = new ObjectList();
		this.game = game;
		if (backdrop != null) {
			this.components.add(backdrop);
		}
		if (current == null) {
			current = this;
		}
		this.setScale(scale);
	}

	public void setScale(int scale) {
		// Builds a new slope vector on each call: x is zero and y grows linearly with scale.
		this.scale = scale;
		this.slope = new FixedVector(0L, scale * 2250);
	}

	/**
	 * Mirrors writeState field for field; a loaded level also joins `levels` and becomes current
	 * if none is set.
	 */
	public void readState(DataReader stream) throws IOException {
		levels.add(this);
		this.game = (GameCanvas)stream.readObject();
		this.scale = stream.readInt();
		this.triggers = stream.readList();
		this.sprites = stream.readList();
		this.components = stream.readList();
		this.triggerGrid = stream.readGrid();
		this.cellSize = stream.readInt();
		this.spriteGrid = stream.readGrid();
		this.setScale(scale);
		if (current == null) {
			current = this;
		}
	}

	public void writeState(DataWriter stream) throws IOException {
		stream.writeObject(this.game);
		stream.writeInt(this.scale);
		stream.writeList(this.triggers);
		stream.writeList(this.sprites);
		stream.writeList(this.components);
		stream.writeGrid(this.triggerGrid);
		stream.writeInt(this.cellSize);
		stream.writeGrid(this.spriteGrid);
	}

	/**
	 * An index at or past the end is ignored, and the current level stays as it was.
	 */
	public static void selectLevel(int index) {
		if (levels.size() <= index) {
			return;
		}
		currentIndex = index;
		current = (GameLevel)levels.get(index);
	}

	public void paintLevel(int visibleX, int visibleY, int visibleWidth, int visibleHeight) {
		int cellWidth;
		int cellHeight;
		int minCellX;
		int maxCellX;
		int minCellY;
		int maxCellY;
		// the first component is the backdrop, the rest are indexed in the sprite grid
		if (this.components.size() > 0) {
			((AnimatedSprite)this.components.get(0)).paintClipped(this.game.backGraphics, visibleX, visibleY, visibleWidth, visibleHeight);
		}
		if (this.components.size() > 1) {
			minCellX = visibleX / this.cellSize;
			minCellY = visibleY / this.cellSize;
			// Adding one cell size less one rounds up to cover the partial cell. For example, with
			// cellSize 32, visibleX 40 and width 100, the loop covers cells 1 to 4, which is
			// pixels 32 to 159.
			maxCellX = (visibleX + visibleWidth + this.cellSize - 1) / this.cellSize;
			maxCellY = (visibleY + visibleHeight + this.cellSize - 1) / this.cellSize;
			// If the range falls outside the grid, no sprite after the backdrop is painted, but
			// the backdrop has already been drawn.
			if (maxCellX > this.spriteGrid.length || maxCellY > this.spriteGrid[0].length || minCellX > this.spriteGrid.length || minCellY > this.spriteGrid[0].length || minCellX < 0 || minCellY < 0) {
				return;
			}
			for (cellWidth = minCellX; cellWidth < maxCellX; cellWidth++) {
				for (cellHeight = minCellY; cellHeight < maxCellY; cellHeight++) {
					int spriteIndex = 0;
					while (this.spriteGrid[cellWidth][cellHeight] != null && spriteIndex < this.spriteGrid[cellWidth][cellHeight].size()) {
						((AnimatedSprite)this.spriteGrid[cellWidth][cellHeight].get(spriteIndex)).paintClipped(this.game.backGraphics, visibleX, visibleY, visibleWidth, visibleHeight);
						spriteIndex++;
					}
				}
			}
		}
		// drawExtras also paints every actor, at offset 0, 0.
		if (this.drawExtras) {
			for (int index = 0; index < this.sprites.size(); index++) {
				((BaseActor)this.sprites.get(index)).paint(this.game.backGraphics, 0, 0);
			}
		}
	}

	/**
	 * An object goes into each list whose type it matches, and the argument is returned unchanged.
	 */
	public Object addComponent(Object component) {
		if (component instanceof AreaTrigger) {
			this.triggers.add(component);
		}
		if (component instanceof BaseActor) {
			this.sprites.add(component);
		}
		if (component instanceof AnimatedSprite) {
			this.components.add(component);
		}
		return component;
	}

	public void buildSpriteGrid(int width, int height, int tileSize) {
		// Rounds up, so width 100 with tileSize 32 gives 4 columns.
		int cellCountX = (width + tileSize - 1) / tileSize;
		int cellCountY = (height + tileSize - 1) / tileSize;
		this.spriteGrid = new ObjectList[cellCountX][cellCountY];
		this.cellSize = tileSize;
		for (int cellX = 0; cellX < this.spriteGrid.length; cellX++) {
			for (int cellY = 0; cellY < this.spriteGrid[0].length; cellY++) {
				// Starts at 1 to skip the backdrop. The strict comparisons mean a sprite that ends
				// exactly on a cell boundary is not added to the next cell.
				for (int index = 1; index < this.components.size(); index++) {
					AnimatedSprite sprite = (AnimatedSprite)this.components.get(index);
					if (sprite.screenX < (cellX + 1) * tileSize && sprite.screenX + sprite.getFrameWidth() > cellX * tileSize && sprite.screenY < (cellY + 1) * tileSize && sprite.screenY + sprite.getFrameHeight() > cellY * tileSize) {
						if (this.spriteGrid[cellX][cellY] == null) {
							this.spriteGrid[cellX][cellY] = new ObjectList();
						}
						this.spriteGrid[cellX][cellY].add(sprite);
					}
				}
			}
		}
	}

	public void buildTriggerGrid(int width, int height, int tileSize) {
		int cellCountX = (width + tileSize - 1) / tileSize;
		int cellCountY = (height + tileSize - 1) / tileSize;
		this.triggerGrid = new ObjectList[cellCountX][cellCountY];
		for (int cellX = 0; cellX < this.triggerGrid.length; cellX++) {
			for (int cellY = 0; cellY < this.triggerGrid[0].length; cellY++) {
				for (int index = 0; index < this.triggers.size(); index++) {
					// cell corners in 16.16 fixed point
					FixedVector topLeft = new FixedVector(cellX * tileSize << 16, cellY * tileSize << 16);
					// The bottom-right corner is the cell's last pixel, so the box is inclusive:
					// with tileSize 32, cell 1 spans 32 to 63 before the shift.
					FixedVector bottomRight = new FixedVector((cellX + 1) * tileSize - 1 << 16, (cellY + 1) * tileSize - 1 << 16);
					if (((AreaTrigger)this.triggers.get(index)).intersects(topLeft, bottomRight)) {
						if (this.triggerGrid[cellX][cellY] == null) {
							this.triggerGrid[cellX][cellY] = new ObjectList();
						}
						this.triggerGrid[cellX][cellY].add(this.triggers.get(index));
					}
				}
			}
		}
	}
}
