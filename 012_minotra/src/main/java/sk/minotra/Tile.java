package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.util.Rnd;

/**
 * One board tile: an 8.8 fixed-point offset from its cell, an animation state with a loop timer,
 * and an effect type. It is saved as 12 ints.
 */
public final class Tile {
	
    // Current animation state: 0, 2, 3 and 4 select the sprite and frame table
    private int state;
    // Current frame of the animation
    private int frame;
    // Animation timer: -1=loop forever, >0=finite loops, 0=stopped
    private int timer;
    // Sprite row
    private int row;
    // Fixed-point position X (high byte = pixels, low byte = subpixel)
    private int posX;
    // Fixed-point position Y (high byte = pixels, low byte = subpixel)
    private int posY;
    // Fixed-point velocity X
    private int velX;
    // Fixed-point velocity Y
    private int velY;
    // Fixed-point acceleration X
    private int accelX;
    // Fixed-point acceleration Y
    private int accelY;
    // Effect type: 1, 5 and 7 draw an extra effect sprite, 2 and 6 force a looping animation state
    private int type;
    // Frame index of the special effect animation
    private int effectFrame;

    public static int size;
    public static int speed;
    // Offset subtracted from the position of the effect sprites
    public static int barOffset;
    // Offset subtracted from the position of the type 5 effect sprite
    public static int panelOffset;
	
    private static final int[] idleFrames = { 0, 1, 1, 2, 2, 3, 3, 4, 4, 5 };
    private static final int[] walkFrames = { 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6 };
    private static final int[] jumpFrames = { 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13, 14, 14, 15, 15 };
    private static final int[] fallFrames = { 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13, 14, 14, 15, 15 };
    private static final int[] spinFrames = { 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13, 14, 14, 15, 15 };
    private static final int[] effectFrames1 = { 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7 };
    private static final int[] effectFrames7 = { 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11 };

    /**
     * Creates a new tile in the normal state.
     **/
    public Tile() {
    	
    	this.reset();
    	
    }

	/**
	 * Resets all state: standing still at origin, no velocity, no animation, no special effect.
	 */
	public final void reset() {
	    this.state = 0;
	    this.row = 0;
	    this.posX = 0;
	    this.posY = 0;
	    this.velX = 0;
	    this.velY = 0;
	    this.accelX = 0;
	    this.accelY = 0;
	    this.timer = 0;
	    this.frame = 0;
	    this.type = 0;
	    this.effectFrame = 0;
	}


	   /**
     * Moves the position towards zero (stopping there) and advances animations.
     **/
    public final void advance() {
    	
        // Moves only while the offset is non-zero and snaps to zero when it crosses over, clearing
        // velocity and acceleration. For example, posX 512 (2 px) with velX -256 goes to 256, then
        // 0, and stops. A tile already at zero never moves, whatever its velocity.
        if (this.posX > 0)
        {
            this.posX += this.velX;
            this.velX += this.accelX;
            if (this.posX <= 0)
            {
                this.posX = 0;
                this.velX = 0;
                this.accelX = 0;
            }
        }
        else if (this.posX < 0)
        {
            this.posX += this.velX;
            this.velX += this.accelX;
            if (this.posX >= 0)
            {
                this.posX = 0;
                this.velX = 0;
                this.accelX = 0;
            }
        }
        
        if (this.posY > 0)
        {
            this.posY += this.velY;
            this.velY += this.accelY;
            if (this.posY <= 0)
            {
                this.posY = 0;
                this.velY = 0;
                this.accelY = 0;
            }
        }
        else if (this.posY < 0)
        {
            this.posY += this.velY;
            this.velY += this.accelY;
            if (this.posY >= 0)
            {
                this.posY = 0;
                this.velY = 0;
                this.accelY = 0;
            }
        }
        
        this.advanceAnimation();
        this.advanceEffect();
        
    }

    /**
     * Updates position (without stopping at zero) and advances animations.
     **/
    public final void step() {
    	
        this.posX += this.velX;
        this.velX += this.accelX;
        this.posY += this.velY;
        this.velY += this.accelY;
        
        // Only negative X speed is capped, at -1280 (5 px a frame). Y and positive X speeds are
        // not limited here.
        if (this.velX < -1280)
        {
            this.velX = -1280;
        }
        
        this.advanceAnimation();
        this.advanceEffect();
        
    }

    /**
     * Advances the current state's animation frame. At the end of the sequence a positive
     * timer is decremented and the frame restarts.
     **/
    private void advanceAnimation() {
    	
        // A zero timer freezes the current frame.
        if (this.timer == 0) return;
        
        int frames = 0;
        
        // Any other state leaves frames at 0, so each call counts a whole loop and decrements a
        // positive timer.
        if (this.state == 0) frames = idleFrames.length - 1;
        else if (this.state == 2) frames = walkFrames.length - 1;
        else if (this.state == 3) frames = jumpFrames.length - 1;
        else if (this.state == 4) frames = fallFrames.length - 1;
        
        // For example, the idle table has 10 entries, so frames 0..9 play before the loop ends.
        if (this.frame < frames)
        {
            this.frame++;
        }
        else
        {
            // A negative timer such as -1 is never decremented, so the animation loops until
            // setActive changes it.
            if (this.timer > 0) this.timer--;
            this.frame = 0;
        }
        
    }

    /**
     * Advances the special effect animation frame.
     **/
    private void advanceEffect() {
    	
        // Effect frames loop whatever the timer holds, and only for types 5, 1 and 7.
        if (this.type == 5)
        {
            if (this.effectFrame < spinFrames.length - 1)
            {
                this.effectFrame++;
            }
            else
            {
                this.effectFrame = 0;
            }
        }
        else if (this.type == 1)
        {
            if (this.effectFrame < effectFrames1.length - 1)
            {
                this.effectFrame++;
            }
            else
            {
                this.effectFrame = 0;
            }
        }
        else if (this.type == 7)
        {
            if (this.effectFrame < effectFrames7.length - 1)
            {
                this.effectFrame++;
            }
            else
            {
                this.effectFrame = 0;
            }
        }
        
    }

    /**
     * Renders the tile at the given screen position.
     *
     * @param graphics Graphics context to draw on.
     * @param screenX  Screen X position.
     * @param screenY  Screen Y position.
     * @param shake    true to apply random jitter in state 0.
     **/
    public final void paint(final Graphics graphics, final int screenX, final int screenY, boolean shake) {
    	
        Sprite sprite = Resources.sprites[5];
        int curFrame = 0;
        int offsetX = 0;
        int offsetY = 0;
        int row = this.row;
        
        if (this.state == 0)
        {
            // Only the idle state guards its index. After setState, which does not reset frame,
            // the frame may still belong to a longer table, such as the 14-entry walk table.
            int offFrame = this.frame;
            
            if (offFrame >= idleFrames.length)
            {
                System.out.println(this.frame);
                offFrame = 0;
            }
            
            curFrame = idleFrames[offFrame];
            
            if (shake)
            {
                // Jitter is 0 or 1 px on each axis.
                offsetX = Rnd.nextInt(2);
                offsetY = Rnd.nextInt(2);
            }
        }
        else if (this.state == 1)
        {
            // State 1 keeps the default sprite with frame 0
        }
        else if (this.state == 2)
        {
            sprite = Resources.sprites[6];
            curFrame = walkFrames[this.frame];
            row = 0;
        }
        else if (this.state == 3)
        {
            sprite = Resources.sprites[17];
            curFrame = jumpFrames[this.frame];
            row = 0;
        }
        else if (this.state == 4)
        {
            sprite = Resources.sprites[17];
            curFrame = fallFrames[this.frame];
            row = 0;
        }
        
        // Sheets hold 6 frames per row. Row 2, frame 3 selects sheet frame 15. States 2 to 4 draw
        // from row 0, but the effect overlay below still uses the tile's own row.
        sprite.setFrame(row * 6 + curFrame);
        // The arithmetic shift floors, so an offset of -1 subpixel draws 1 px to the left.
        sprite.setPosition(screenX + (this.posX >> 8) + offsetX, screenY + (this.posY >> 8) + offsetY);
        sprite.paint(graphics);
        
        if (this.type == 1)
        {
            sprite = Resources.sprites[7];
            sprite.setFrame(effectFrames1[this.effectFrame]);
            sprite.setPosition(screenX + (this.posX >> 8) - barOffset, screenY + (this.posY >> 8) - barOffset);
            sprite.paint(graphics);
            sprite = Resources.sprites[21];
            sprite.setFrame(row);
            // Sprite 21 shows the colour row and is centred on the box of sprite 7.
            sprite.setPosition(screenX + (this.posX >> 8) - barOffset + Resources.sprites[7].getWidth() / 2 - sprite.getWidth() / 2, screenY + (this.posY >> 8) - barOffset + Resources.sprites[7].getHeight() / 2 - sprite.getHeight() / 2);
            sprite.paint(graphics);
        }
        else if (this.type == 7)
        {
            sprite = Resources.sprites[10];
            sprite.setFrame(effectFrames7[this.effectFrame]);
            sprite.setPosition(screenX + (this.posX >> 8), screenY + (this.posY >> 8));
            sprite.paint(graphics);
        }
        else if (this.type == 5)
        {
            sprite = Resources.sprites[15];
            sprite.setFrame(spinFrames[this.effectFrame]);
            sprite.setPosition(screenX + (this.posX >> 8) - panelOffset, screenY + (this.posY >> 8) - panelOffset);
            sprite.paint(graphics);
            sprite = Resources.sprites[21];
            sprite.setFrame(row);
            sprite.setPosition(screenX + (this.posX >> 8) - barOffset + Resources.sprites[7].getWidth() / 2 - sprite.getWidth() / 2, screenY + (this.posY >> 8) - barOffset + Resources.sprites[7].getHeight() / 2 - sprite.getHeight() / 2);
            sprite.paint(graphics);
        }
        
    }

    // Getters and setters

    public final int getState()
    {
        return this.state;
    }
    
    public final int getColor()
    {
        return this.row;
    }
    
    /**
     * @return The fixed-point X coordinate shifted right by 8 (actual pixel position).
     */
    public final int getOffsetX() {
        return this.posX >> 8;
    }

    /**
     * @return The fixed-point Y coordinate shifted right by 8 (actual pixel position).
     */
    public final int getOffsetY() {
        return this.posY >> 8;
    }
    
    public final int getDelay()
    {
        return this.timer;
    }
    
    public final void setState(final int stateValue)
    {
        this.state = stateValue;
    }
    
    public final void setColor(final int rowValue)
    {
        this.row = rowValue;
    }
    
    public final void setSpeedX(final int velXValue)
    {
        this.velX = velXValue;
    }
    
    public final void setSpeedY(final int velYValue)
    {
    	this.velY = velYValue;
    }
    
    public final void setAccelY(final int accel)
    {
        this.accelY = accel;
    }
    
    public final void setAccelX(final int accel)
    {
        this.accelX = accel;
    }
    
    /**
     * @param xValue Sets the fixed-point X position (value is shifted left by 8 to store as fixed-point).
     */
    public final void setOffsetX(final int xValue) {
    	// Stored as value × 256, so values beyond about ±8.3 million overflow.
    	this.posX = xValue << 8;
    }

    /**
     * @param yValue Sets the fixed-point Y position (value is shifted left by 8 to store as fixed-point).
     */
    public final void setOffsetY(final int yValue) {
    	this.posY = yValue << 8;
    }
    
    /**
     * Depends only on the offset. A tile at zero with a speed set still reports false.
     */
    public final boolean isMoving()
    {
        boolean moving = false;
        
        if (this.posX != 0 || this.posY != 0)
        {
            moving = true;
        }
        
        return moving;
    }
    
    /**
     * Sets the animation timer and resets the frame to 0.
     */
    public final void setActive(int timerValue) {
        this.timer = timerValue;
        this.frame = 0;
    }
    
    /**
     * Sets the tile kind. Types 2 and 6 also switch to a looping animation state.
     */
    public final void setKind(int typeValue) {
    	
        // Resets the effect frame and the state, but frame and timer only for types 2 and 6.
        this.type = typeValue;
        this.effectFrame = 0;
        this.state = 0;
        
        if (typeValue == 2)
        {
            this.state = 2;
            this.setActive(-1);
        }
        else if (typeValue == 6)
        {
            this.state = 3;
            this.setActive(-1);
        }
        
    }
    
    public final int getKind()
    {
        return this.type;
    }
    
    /**
     * False only for types 2 and 6, the two that force a looping state.
     */
    public final boolean hasPiece()
    {
        boolean matchable = true;
        
        if (this.type == 2 || this.type == 6)
        {
            matchable = false;
        }
        
        return matchable;
    }
    
    /**
     * Deserializes the tile from the input stream.
     */
    public final void load(DataInputStream dis) throws IOException {
        
        // The field order must match save() exactly: 12 ints, 48 bytes. Changing either method
        // breaks existing saves.
        this.state = dis.readInt();
        this.frame = dis.readInt();
        this.timer = dis.readInt();
        this.row = dis.readInt();
        this.posX = dis.readInt();
        this.posY = dis.readInt();
        this.velX = dis.readInt();
        this.velY = dis.readInt();
        this.accelX = dis.readInt();
        this.accelY = dis.readInt();
        this.type = dis.readInt();
        this.effectFrame = dis.readInt();
        
    }

    /**
     * Serializes the tile to the output stream.
     */
	public final void save(DataOutputStream dos) throws IOException {
	    dos.writeInt(this.state);
	    dos.writeInt(this.frame);
	    dos.writeInt(this.timer);
	    dos.writeInt(this.row);
	    dos.writeInt(this.posX);
	    dos.writeInt(this.posY);
	    dos.writeInt(this.velX);
	    dos.writeInt(this.velY);
	    dos.writeInt(this.accelX);
	    dos.writeInt(this.accelY);
	    dos.writeInt(this.type);
	    dos.writeInt(this.effectFrame);
	}

}
