/*
 * Describes one board cell with fixed item type, sprite-sheet type, directions and rotatability,
 * plus mutable flash state and grid position. The constructor builds the sprite through
 * GameAssets, then derives the directions from the rotation and mirrors the sprite for certain
 * type and rotation pairs.
 */
package sk.minotra.level;

import javax.microedition.lcdui.game.Sprite;

import sk.minotra.GameAssets;

/**
 * Trieda popisujuca polecko
 */
public final class Tile {
    /** typ predmetu */
    public final int tileType;
    /** aky spritesheet sa pouzije */
    public final int type;
    /** cislo smeru predmetu */
    public final int direction;
    /** cislo smeru rampy */
    public final int rampDirection;
    /** hovori ci je povolena rotacia */
    public final boolean rotatable;
    /** sprite danej bunky */
    public final Sprite sprite;
    /** flashovanie bunky */
    public int flash = 0;
    public int flashFrame = 0;
    /** riadok a stlpec bunky na ploche */
    public int row, col;

    public Tile(int tileType, int levelTileType, int rotation, boolean enableRotation, int rampIndex) {
        this.tileType = tileType;
        this.type = levelTileType;
        sprite = GameAssets.createTileSprite(levelTileType, rotation, enableRotation, rampIndex);
        // Types 0, 2 and 3 are never rotatable, whatever enableRotation says.
        switch (levelTileType) {
        case 0:
        case 2:
        case 3:
            rotatable = false;
            break;
        default:
            rotatable = enableRotation;
            break;
        }
        // direction is (rotation + 2) mod 4, so rotation 1 gives 3. rampDirection equals rotation,
        // except for type 5, where it is (rotation + 1) mod 4, so rotation 3 gives 0.
        switch (rotation) {
        case 0:
            direction = 2;
            rampDirection = levelTileType == 5 ? 1 : 0;
            break;
        case 1:
            direction = 3;
            rampDirection = levelTileType == 5 ? 2 : 1;
            if (levelTileType == 3 || levelTileType == 5) {
                sprite.setTransform(Sprite.TRANS_MIRROR);
            }
            break;
        case 2:
            direction = 0;
            rampDirection = levelTileType == 5 ? 3 : 2;
            if (levelTileType == 5) {
                sprite.setTransform(Sprite.TRANS_MIRROR);
            }
            break;
        case 3:
            direction = 1;
            rampDirection = levelTileType == 5 ? 0 : 3;
            if (levelTileType == 2) {
                sprite.setTransform(Sprite.TRANS_MIRROR);
            }
            break;
        // A rotation outside 0..3 throws NullPointerException.
        default:
            throw new NullPointerException();
        }
    }
}
