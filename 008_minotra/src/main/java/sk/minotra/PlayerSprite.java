/*
 * Holds one animated player figure. A state picks the body sprite and its frame table, and an
 * action adds overlay sprites. An offset from a base point moves in fixed point with 8 fraction
 * bits. update eases that offset back to zero and move integrates it freely, and both then step
 * the body frames and the overlay frames. paint converts the offset to pixels around an origin the
 * caller passes in, and readState and writeState restore and save all twelve fields in one fixed
 * order.
 */
package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.effects.RandomUtil;

public final class PlayerSprite {

	public static int baseX;
	public static int baseY;
	
	public static int offsetSmall;
	public static int offsetLarge;
	
	/**
	 * Frame tables with one entry per tick; most repeat each picture twice so it lasts two ticks,
	 * and walkFrames holds offsets 0 to 4 within a row of five.
	 */
	private static final int[] idleFrames = {0};
	private static final int[] walkFrames = {0,0,1,1,2,2,3,3,4,4};
	private static final int[] runFrames = {0,0,1,1,2,2,3,3,4,4,5,5,6,6,7,7,8,8,9,9};
	private static final int[] jumpFrames = {0,0,1,1,2,2,3,3,4,4};
	private static final int[] attackFrames = {0,0,1,1,2,2,3,3,4,4,5,5,6,6,7,7,8,8};
	private static final int[] hurtFrames = {0,0,1,1,2,2,3,3};
	private static final int[] spinFrames = {0,0,1,1,2,2,3,3};
	private static final int[] deathFrames = {1,1,1,2,2,2,3,3,3,2,2,2};

	/**
	 * state selects the body animation (only 0 to 4 have tables), frameIndex is its position, and
	 * timer is how many full passes remain.
	 */
	private int state;
	private int frameIndex;
	private int timer;
	private int row;
	
	// positions, velocities and accelerations are fixed point with 8 fraction bits
	private int posX;
	private int posY;
	
	private int velX;
	private int velY;
	
	private int accelX;
	private int accelY;
	
	//action
	private int action;
	/**
	 * action selects an overlay: 1, 5 and 7 animate one, while 2 and 6 instead force a looping
	 * body state; animFrame indexes the overlay table.
	 */
	private int animFrame;

	public PlayerSprite() {
		reset();
	}
	
	public final void reset() {
		state=0;
		row=0;
		posX=0;
		posY=0;
		velX=0;
		velY=0;
		accelX=0;
		accelY=0;
		timer=0;
		frameIndex=0;
		action=0;
		animFrame=0;
	}

	
	public final void update() {
		// Only a non-zero offset moves, and crossing zero stops it dead. For example, posX 512 (2
		// px) with velX -384 goes to 128; the next step would reach -256, so posX is set to 0 and
		// velocity and acceleration are cleared.
		if(posX>0) {
			posX+=velX;
			velX+=accelX;
			if(posX<=0) {
				posX=0;
				velX=0;
				accelX=0;
			}
		} else if(posX<0) {
			posX+=velX;
			velX+=accelX;
			if(posX>=0) {
				posX=0;
				velX=0;
				accelX=0;
			}
		}
		if(posY>0) {
			posY+=velY;
			velY+=accelY;
			if(posY<=0) {
				posY=0;
				velY=0;
				accelY=0;
			}
		} else if(posY<0) {
			posY+=velY;
			velY+=accelY;
			if(posY>=0) {
				posY=0;
				velY=0;
				accelY=0;
			}
		}
		advanceTimer();
		advanceAnimation();
	}
	
	public final void move() {
		posX+=velX;
		velX+=accelX;
		posY+=velY;
		velY+=accelY;
		
		// Unlike update, nothing stops at zero; only leftward speed is limited, to -1280, which is
		// 5 px per tick.
		if(velX<-1280) {
			velX=-1280;
		}
		
		advanceTimer();
		advanceAnimation();
	}
	
	// steps the frame of the current state; a negative timer loops forever
	private void advanceTimer() {
		if(timer==0) {
			return;
		}
		// States without a table keep maxIndex 0, so their frameIndex returns to 0 on every tick.
		int maxIndex=0;
		if(state==0) {
			maxIndex=idleFrames.length-1;
		} else if(state==1) {
			maxIndex=walkFrames.length-1;
		} else if(state==2) {
			maxIndex=runFrames.length-1;
		} else if(state==3) {
			maxIndex=jumpFrames.length-1;
		} else if(state==4) {
			maxIndex=attackFrames.length-1;
		}
		// A pass ends when the last index wraps to 0. For example, walking with timer 2 counts
		// down to 0 after 20 ticks, and the frames then freeze.
		if(frameIndex<maxIndex) {
			frameIndex++;
		} else {
			if(timer>0) { timer--; }
			frameIndex=0;
		}
	}
	
	private void advanceAnimation() {
		// Overlay frames cycle without end; nothing here finishes an action.
		if(action==5) {
			if(animFrame<hurtFrames.length-1) {
				animFrame++;
			} else {
				animFrame=0;
			}
		} else if(action==1) {
			if(animFrame<spinFrames.length-1) {
				animFrame++;
			} else {
				animFrame=0;
			}
		} else if(action==7) {
			if(animFrame<deathFrames.length-1) {
				animFrame++;
			} else {
				animFrame=0;
			}
		}
	}
	
	public final void paint(Graphics g,int originX,int originY,boolean idle) {
		// The spin and hurt overlays are drawn before the body so it covers them, shifted up and
		// left by offsetSmall or offsetLarge; death draws sprite 13 both under and over the body.
		if(action==1) {
			Sprite ss=GameResources.sprites[10];
			ss.setFrame(spinFrames[animFrame]);
			ss.setPosition(originX+(posX>>8)-offsetSmall,originY+(posY>>8)-offsetSmall);
			ss.paint(g);
		}
		if(action==7) {
			Sprite ss=GameResources.sprites[13];
			ss.setFrame(deathFrames[animFrame]);
			ss.setPosition(originX+(posX>>8),originY+(posY>>8));
			ss.paint(g);
		}
		if(action==5) {
			Sprite ss=GameResources.sprites[18];
			ss.setFrame(hurtFrames[animFrame]);
			ss.setPosition(originX+(posX>>8)-offsetLarge,originY+(posY>>8)-offsetLarge);
			ss.paint(g);
		}
 		Sprite ss=GameResources.sprites[6];
		int frame=0;
		int fx=0;
		int fy=0;
		if(state==0) {
			// setState does not reset frameIndex, so an index left over from a longer table is
			// clamped before the one-entry idle table is read.
			if(frameIndex>=idleFrames.length) {
				frameIndex=0;
			}
			frame=row+idleFrames[frameIndex];
			// When idle is passed, the figure jitters by 0 or 1 px on each axis on every paint.
			if(idle) {
				fx=RandomUtil.nextInt(2);
				fy=RandomUtil.nextInt(2);
			}
		} else if(state==1) {
			ss=GameResources.sprites[7];
			// Walking frames sit in rows of five: row 2 at frameIndex 7 gives
			// 5*2+walkFrames[7]=13. The idle sheet instead adds row directly.
			frame=5*row+walkFrames[frameIndex];
		} else if(state==2) {
			ss=GameResources.sprites[8];
			frame=runFrames[frameIndex];
		} else if(state==3) {
			ss=GameResources.sprites[9];
			frame=jumpFrames[frameIndex];
		} else if(state==4) {
			ss=GameResources.sprites[20];
			frame=attackFrames[frameIndex];
		}
		ss.setFrame(frame);
		ss.setPosition(originX+(posX>>8)+fx,originY+(posY>>8)+fy);
		ss.paint(g);
		if(action==7) {
			ss=GameResources.sprites[13];
			ss.setFrame(0);
			ss.setPosition(originX+(posX>>8),originY+(posY>>8));
			ss.paint(g);
		}
	}
	
	public final int getState() {
		return state;
	}
	
	public final int getRow() {
		return row;
	}
	
	public final int getX() {
		// The arithmetic shift rounds toward negative infinity, so a posX of -1 gives -1, not 0.
		return posX>>8;
	}
	
	public final int getY() {
		return posY>>8;
	}
	
	public final int getTimer() {
		return timer;
	}
	
	public final void setState(int s) {
		state=s;
	}
	
	public final void setRow(int r) {
		row=r;
	}
	
	public final void setVelX(int vx) {
		velX=vx;
	}
	
	public final void setVelY(int vy) {
		velY=vy;
	}
	
	public final void setAccelY(int ay) {
		accelY=ay;
	}
	
	public final void setAccelX(int ax) {
		accelX=ax;
	}
	
	public final void setX(int x) {
		// Takes whole pixels only; the fraction bits are cleared.
		posX=x<<8;
	}
	
	public final void setY(int y) {
		posY=y<<8;
	}
	
	/**
	 * True while the figure is away from the base point, whatever its velocity.
	 */
	public final boolean isMoving() {
		return !(posX==0 && posY==0);
	}
	
	
	public final void setTimer(int t) {
		timer=t;
		// Resetting the frame makes the new count start with a full pass.
		frameIndex=0;
	}
	
	public final void setAction(int action) {
		this.action=action;
		animFrame=0;
		// Any action resets the body to idle. Actions 2 and 6 instead loop the run or jump
		// animation until another action is set, and isFree reports false for them.
		state=0;
		if(action==2) {
			state=2;
			setTimer(-1);
		}
		if(action==6) {
			state=3;
			setTimer(-1);
		}
	}
	
	public final int getAction() {
		return action;
	}
	
	public final boolean isFree() {
		return !(action==2 || action==6);
	}

	public final void readState(DataInputStream input) throws IOException {
		// The field order must match writeState exactly, because the stream carries no tags.
		state=input.readInt();
		frameIndex=input.readInt();
		timer=input.readInt();
		row=input.readInt();
		posX=input.readInt();
		posY=input.readInt();
		velX=input.readInt();
		velY=input.readInt();
		accelX=input.readInt();
		accelY=input.readInt();
		action=input.readInt();
		animFrame=input.readInt();
	}
	
	public final void writeState(DataOutputStream output) throws IOException {
		output.writeInt(state);
		output.writeInt(frameIndex);
		output.writeInt(timer);
		output.writeInt(row);
		output.writeInt(posX);
		output.writeInt(posY);
		output.writeInt(velX);
		output.writeInt(velY);
		output.writeInt(accelX);
		output.writeInt(accelY);
		output.writeInt(action);
		output.writeInt(animFrame);
	}
}
