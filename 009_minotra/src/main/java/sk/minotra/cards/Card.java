/*
 * Models a playing card that sits in one pile and draws itself with that pile's sprites; moving
 * goes through the piles' remove and add calls.
 */
package sk.minotra.cards;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.Settings;

public final class Card {
	
	public static final int[] sameColorSuit = { 3, 2, 1, 0 };
	/**
	 * Maps suit to its row in the face sprite sheet, with 13 frames per row.
	 */
	private static int[] suitSpriteRow = new int[] { 3, 0, 2, 1 };
	
	public boolean faceDown;
	public boolean hidden;
	public boolean raised;
	
	public int suit, rank;
	public CardPile pile;
	
	static {
		String[] rankNames = { "A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K" };
	}
	
	public Card(int s, int r) {
		super();
		this.suit = s;
		this.rank = r;
	}
	
	/**
	 * Removes the card from its current pile first, so it is never left in two piles.
	 */
	public final void moveTo(CardPile dest) {
		if (pile != null)
			pile.removeCard(this);
		dest.addCard(this);
	}
	
	public final void paint(Graphics g, int x, int y) {
		Sprite ss;
		if (faceDown) {
			ss = pile.backSprites;
			ss.setFrame(Settings.values[1]); // zadna strana karty
		}
		else {
			ss = pile.faceSprites;
			// For example, suit 1 and rank 0 select row 0, which is frame 0.
			ss.setFrame(suitSpriteRow[suit] * 13 + rank); // prednu stranu karty urcuju suit a rank
		}
		ss.setPosition(x, y);
		ss.paint(g);
	}

}
