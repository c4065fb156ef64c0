/*
 * Lays out and paints one pile: the type picks its column, row and capacity, and the constructor
 * computes one slot rectangle per card position. addCard and removeCard keep each card's pile link
 * and the slot layout in step, and base piles squeeze the gaps under face-down cards when the
 * stack would pass stackLimit. paint draws an empty-slot frame for an empty pile or the cards on
 * their slots, honouring hidden, raised and forced visibility.
 */
package sk.minotra.cards;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.GameCanvasScreen;
import sk.minotra.Settings;
import sk.minotra.util.Rect;

public final class CardPile {

	// velkost kopky - typ 0 hidden, 1 waste, 2-5 stack, 6-12 base
	public static final int[] dealSizes = { 24, 0, 0, 0, 0, 0, 1, 2, 3, 4, 5,
			6, 7 };
	// capacita kopky
	public static final int capacities[] = { 24, 24, 13, 13, 13, 13, 13, 14, 15, 16, 17, 18, 19 };
	
	public int index;
	public Vector cards;
	public Rect[] slots;
	
	// image resources
	public Sprite faceSprites;
	public Sprite backSprites;
	private Sprite emptySprite;
	private int cardWidth, cardHeight;
	
	private int gap;
	private boolean compressed;
	
	
	/** vertikalna vzdialenost kariet v base kopkach */
	public int spacing;
	/** maximalna vzdialenost od horneho okraja obrazovky pre stack v base kopkach; ked vyska stacku prekroci toto cislo, medzery medzi krytymi kartami sa zmensia */
	private int stackLimit;
	
	/** specifikuje, ze kopka je kryta a nenutit paintovat karty */
	public boolean hidden;
	
	
	public CardPile(int type, int offset, Sprite face, Sprite back, Sprite empty, int spacing, int stackLimit) {
		super();
		this.index = type;
		
		faceSprites = face;
		backSprites = back;
		emptySprite = empty;
		
		this.stackLimit = stackLimit;
		
		cardWidth = face.getWidth();
		cardHeight = face.getHeight();
		
		this.cards = new Vector(capacities[type]);
		
		// Seven card widths leave the rest of the screen for eight equal gaps: a 240-wide screen
		// with 30-wide cards gives (240 - 210) >> 3 = 3.
		this.gap = (GameCanvasScreen.screenWidth - cardWidth * 7) >> 3;
		
		this.spacing = spacing;
		
		// flags[5]: waste s tromi slotmi, flags[2]: zrkadlove rozlozenie
		int x, y;
		if (type <= 5) {
			slots = new Rect[(type==1 && Settings.flags[5]) ? 3 : 1];
			
			if(Settings.flags[2]){
				// Top-row column is the type for 0 and 1 and type + 1 for 2 to 5, leaving column 2
				// empty; mirrored, columns count from the right, so type 0 with gap 3 and width 30
				// on 240 pixels sits at 207.
				x = GameCanvasScreen.screenWidth - gap - (type<=1?type:type+1)*(cardWidth+gap) - cardWidth;
			}
			else{
				x = gap+(type<=1?type:type+1)*(cardWidth+gap);
			}
			y = this.spacing >> 1; // polovica vzdialenosti kariet
			
		} else {
			slots = new Rect[capacities[type]]; // podla toho, kolko kariet sa na kopke moze naraz vyskytnut
			
			x = gap+(type-6)*(cardWidth+gap);
			y = this.spacing + cardHeight;
		}
		
		y += offset;
		
		if (type == 1 && Settings.flags[5]) {
			// The middle waste slot sits half a card plus half a gap from the first and the last a
			// full card plus gap: with width 30 and gap 3 that is 16 and 33 pixels.
			slots[0] = new Rect(x, y, cardWidth, cardHeight);
			if(Settings.flags[2]){
				slots[1] = new Rect(x - cardWidth - (gap>>1) + (cardWidth>>1), y, cardWidth, cardHeight);
				slots[2] = new Rect(x - cardWidth - gap, y, cardWidth, cardHeight);
			}
			else{
				slots[1] = new Rect(x + cardWidth + (gap>>1) - (cardWidth>>1), y, cardWidth, cardHeight);
				slots[2] = new Rect(x + cardWidth + gap, y, cardWidth, cardHeight);
			}
		} else {
			for (int t = 0; t < slots.length; t++) {
				slots[t] = new Rect(x, y + t*this.spacing, cardWidth, cardHeight);
			}
		}
	}
	
	
	
	private void relayout() {
		if (index >= 6 && cards.size() > 0) {
			// d is where the top card's lower edge would fall with even spacing, plus half a
			// spacing; face-down cards are counted only from the bottom up to the first face-up
			// one.
			int d = cards.size() - 1; // spocita vysku stacku medzi prvou a poslednou kartou
			d *= spacing;
			d += slots[0].y + slots[0].height + (spacing>>1);
			
			// zisti pocet krytych kariet na spodku kopky
			int nElevated = 0;
			for (int i = 0; i < cards.size(); i++) if (cardAt(i).faceDown) nElevated++; else break;
			
			if (d >= stackLimit && nElevated > 0) {
				int excess = d - stackLimit;
				
				// o kolko sa zmensi medzera za kazdou krytou kartou
				int step = Math.min( excess / nElevated + (excess % nElevated > 0 ? 1 : 0) , spacing - 1 );
				for (int i = 1; i < slots.length; i++)
					if (nElevated > 0 && excess > 0) {
						slots[i].y = slots[i - 1].y + spacing - step;
						excess -= step;
						nElevated--;
					} else
						slots[i].y = slots[i - 1].y + spacing;
	
				compressed = true;
			} else if (compressed && d < stackLimit) {
				for (int i = 1; i < slots.length; i++) {
					slots[i].y = slots[i - 1].y + spacing;
				}
				compressed = false;
			}
		}
	}

	public final boolean isEmpty() {
		return cards.size() == 0;
	}
	
	public final void addCard(Card c) {
		c.pile = this;
		cards.addElement(c);
		relayout();
	}
	
	public final void removeCard(Card c) {
		c.pile = null;
		cards.removeElement(c);
		relayout();
	}
	
	public final Card top() {
		return cards.size() > 0 ? (Card) cards.lastElement() : null;
	}
	
	public final Card cardAt(int index) {
		return index < 0 || index >= cards.size() ? null : (Card) cards.elementAt(index);
	}
	
	public final Card[] cardsFrom(Card card) {
		// Top-row piles only give up the single card; base piles give it and every card above it.
		if (this.index < 6)
			return new Card[] { card };
		
		int index = cards.indexOf(card);
		int k = 0;
		Card[] v = new Card[cards.size() - index];
		for (int i = index; i < cards.size(); i++) {
			v[k++] = cardAt(i);
		}
		return v;
	}
	
	public final void paint(Graphics g, boolean forceVisible, boolean showLifted, boolean hideTopCard) {
		// pokus sa vykreslit prazdny slot
		if (((cards.size() == 0 && index != 1) && !hideTopCard) && (index != 0 || showLifted))	{
			Rect slot = slots[0];
			// Empty-slot frames: 2 for the stock, 1 for types 2 to 5, 0 for base piles; an empty
			// waste draws nothing.
			if (index == 0) emptySprite.setFrame(2); else
				if (index >= 2 && index <= 5) emptySprite.setFrame(1); else
					if (index >= 6) emptySprite.setFrame(0);
			emptySprite.setPosition(slot.x, slot.y);
			
			// The return sits outside the if, so an empty pile stops here even when hidden
			// suppressed the frame.
			if(!hidden || forceVisible)emptySprite.paint(g); return;
		}
		else if (cards.size() == 0) return;
		
		
		int size = cards.size();
		
		int firstSlot = 0;
		if (index > 5) {
			int nCards = Math.min(size, slots.length);
			Card c;
			for (int t = 0; t < nCards; t++) {
				c = cardAt(t);
				
				// With the pile hidden only face-down cards are drawn, and raised cards are left
				// out, in both cases unless forceVisible.
				if (!c.hidden && (!c.raised || forceVisible) && (!hidden || c.faceDown || forceVisible)) {
					c.paint(g, slots[t].x, slots[t].y);
				}
			}
		}
		else {
			int slotCount;
			Card top = top();
			// Top-row piles draw their last cards round-robin over the slots so the top card lands
			// last: a three-slot waste with four cards and the top not raised has limit 6 and puts
			// cards 0 to 3 on slots 2, 0, 1 and 2.
			int slotsLimit = (top != null && top.raised) ? slots.length : slots.length << 1;
			
			if ((slotCount = Math.min(size, slotsLimit)) > 3) {
				firstSlot = Math.max(slotsLimit - size, 0);
			}
			for (int t = 0; t < slotCount; t++) {
				int nCard = Math.max(size - slotsLimit, 0) + t;
				Card c = cardAt(nCard);
				
				if (!c.hidden && (!c.raised || forceVisible) && (!hidden || forceVisible)) {
					c.paint(g, slots[firstSlot].x, slots[firstSlot].y);
				}
				firstSlot++;
				if (firstSlot == slots.length) firstSlot = 0;
			}
		}
	}

}
