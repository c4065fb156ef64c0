/*
 * Holds three parallel int arrays, each allocated once in the constructor with length equal to the
 * given entry count.
 */
package sk.minotra.entity;

public final class SlotData {

	public int bricks; // number of entries
	public int fields;
	public int[] firstValues, secondValues, thirdValues; // one value per entry
	public int
	start;

	public SlotData(int bricks, int fields, int start) {
		this.bricks = bricks;
		this.fields = fields;
		this.start = start;

		// Later changes to bricks leave these array lengths unchanged.
		this.firstValues = new int[bricks];
		this.secondValues = new int[bricks];
		this.thirdValues = new int[bricks];
	}
}
