/*
 * Mutable holder for one card moved between two piles, with a face-up flag and a count.
 */
package sk.minotra.cards;

public final class MoveRecord {
	public Card card;
	public CardPile from, to;
	public boolean faceUp;
	public int count;
	
	public MoveRecord(Card c, CardPile frm, CardPile to, boolean faceUp, int count) {
		super();
		this.card = c;
		this.from = frm;
		this.to = to;
		this.faceUp = faceUp;
		this.count = count;
	}
}
