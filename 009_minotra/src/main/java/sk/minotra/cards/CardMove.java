package sk.minotra.cards;

public final class CardMove {
	public Card card;
	public Pile from, to;
	public boolean faceUp;
	public int index;
	
	public CardMove(Card c, Pile frm, Pile to, boolean faceUp, int index) {
		super();
		this.card = c;
		this.from = frm;
		this.to = to;
		this.faceUp = faceUp;
		this.index = index;
	}
}
