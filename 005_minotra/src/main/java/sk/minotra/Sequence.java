package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.util.RandomUtil;

public final class Sequence
{
	private int slots;
	private int nextSlots;
	private byte lives;
	private byte moves;
	
	public final void randomize()
	{
		slots = RandomUtil.nextInt(5)<<8 | RandomUtil.nextInt(5)<<4 | RandomUtil.nextInt(5);
		nextSlots = 0x0;
		lives = 3;
		moves = 0;
	}
	
	public final void addMove(){ ++moves; }
	public final void loseLife()
	{
		--lives;
	}
	public final void gainLife(){ ++lives; }
	
	public final byte getSlot(byte pos)
	{
		switch (pos)
		{
			case 0: return (byte)(slots>>8 & 0xF);
			case 1: return (byte)(slots>>4 & 0xF);
			case 2: return (byte)(slots & 0xF);
		}
		return 0xF;
	}
	
	public final void setSlot(byte pos, byte value)
	{
		switch (pos)
		{
			case 0: slots &= 0x00FF; slots |= value<<8; break;
			case 1: slots &= 0x0F0F; slots |= value<<4; break;
			case 2: slots &= 0x0FF0; slots |= value;    break;
		}
	}
	
	public final byte getLives(){ return lives; }
	public final byte getMoves(){ return moves; }

	public final byte getNextSlot(byte pos)
	{
		switch (pos)
		{
			case 0: return (byte)(nextSlots >> 8 & 0xF);
			case 1: return (byte)(nextSlots >> 4 & 0xF);
			case 2: return (byte)(nextSlots & 0xF);
		}
		return 0;
	}
	
	public final void setNextSlot(byte pos, byte value)
	{
		switch (pos)
		{
			case 0: nextSlots &= 0x00FF; nextSlots |= value << 8; break;
			case 1: nextSlots &= 0x0F0F; nextSlots |= value << 4; break;
			case 2: nextSlots &= 0x0FF0; nextSlots |= value;      break;
		}		
	}

	public final void load(DataInputStream is) throws IOException
	{
		slots = is.readInt();
		nextSlots = is.readInt();
		lives = is.readByte();
		moves = is.readByte();
	}
	
	public final void save(DataOutputStream os) throws IOException
	{
		os.writeInt(slots);
		os.writeInt(nextSlots);
		os.writeByte(lives);
		os.writeByte(moves);
	}
}
