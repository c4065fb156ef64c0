/*
 * Tracks a three-slot piece and its grid position. Each slot's value takes four bits of slots
 * (slot 0 in bits 8 to 11, slot 1 in bits 4 to 7, slot 2 in bits 0 to 3), and each slot type is
 * packed the same way in slotTypes. randomize gives each slot a value from 0 to 4, clears the
 * types and places the piece at column 3, row 0; the move methods only change the position. load
 * and save stream the two packed ints and the two position bytes in the same order.
 */
package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.util.RandomUtil;

public final class Sequence
{
	private int slots;
	private int slotTypes;
	private byte column;
	private byte row;
	
	public final void randomize()
	{
		slots = RandomUtil.nextInt(5)<<8 | RandomUtil.nextInt(5)<<4 | RandomUtil.nextInt(5);
		slotTypes = 0x0;
		column = 3;
		row = 0;
	}
	
	public final void moveDown(){ ++row; }
	public final void moveLeft()
	{
		--column;
	}
	public final void moveRight(){ ++column; }
	
	public final byte getSlot(byte pos)
	{
		switch (pos)
		{
			case 0: return (byte)(slots>>8 & 0xF);
			case 1: return (byte)(slots>>4 & 0xF);
			case 2: return (byte)(slots & 0xF);
		}
		// Positions other than 0 to 2 read as 0xF.
		return 0xF;
	}
	
	/**
	 * Clears the slot's four bits and ORs in the value, which must fit in four bits or it spills
	 * into the next slot; e.g. slots 0x213 with setSlot(1, 4) gives 0x243.
	 */
	public final void setSlot(byte pos, byte value)
	{
		switch (pos)
		{
			case 0: slots &= 0x00FF; slots |= value<<8; break;
			case 1: slots &= 0x0F0F; slots |= value<<4; break;
			case 2: slots &= 0x0FF0; slots |= value;    break;
		}
	}
	
	public final byte getColumn(){ return column; }
	public final byte getRow(){ return row; }

	public final byte getSlotType(byte pos)
	{
		switch (pos)
		{
			case 0: return (byte)(slotTypes >> 8 & 0xF);
			case 1: return (byte)(slotTypes >> 4 & 0xF);
			case 2: return (byte)(slotTypes & 0xF);
		}
		return 0;
	}
	
	public final void setSlotType(byte pos, byte value)
	{
		switch (pos)
		{
			case 0: slotTypes &= 0x00FF; slotTypes |= value << 8; break;
			case 1: slotTypes &= 0x0F0F; slotTypes |= value << 4; break;
			case 2: slotTypes &= 0x0FF0; slotTypes |= value;      break;
		}		
	}

	public final void load(DataInputStream is) throws IOException
	{
		slots = is.readInt();
		slotTypes = is.readInt();
		column = is.readByte();
		row = is.readByte();
	}
	
	public final void save(DataOutputStream os) throws IOException
	{
		os.writeInt(slots);
		os.writeInt(slotTypes);
		os.writeByte(column);
		os.writeByte(row);
	}
}
