/*
 * Holds one side's five cards and puts them in hand positions: column 10 for the side flagged
 * true, 20 otherwise, with the row equal to the slot 0..4. A HandView links itself back through
 * setView.
 */
package com.ixterel.QuadraMasterFree;

public final class Hand {

	// La référence à la vue
	protected HandView view;

	// Les cartes
	protected Card[] cards;

	// Le joueur duquel est cette main
	protected boolean player;

	public Hand(boolean owner, Card c1, Card c2, Card c3, Card c4, Card c5) {
		int i;
		// Columns 10 and 20 lie outside the 4x4 board; HandView.updateCards and
		// GameController.moveCard test for them to tell cards in hand from cards on the board.
		short column = (short)(owner ? 10 : 20);
		cards = new Card[5];
		cards[0] = c1;
		cards[1] = c2;
		cards[2] = c3;
		cards[3] = c4;
		cards[4] = c5;
		player = owner;

		for (i = 0; i < 5; i++) {
			cards[i].setCoordX(column);
			cards[i].setCoordY((short)i);
			cards[i].setOwner(owner);
			cards[i].setTile(this);
		}
	}

	public Hand(boolean owner, boolean hidden, int min, int bound) {
		int i;
		cards = new Card[5];
		short column = (short)(owner ? 10 : 20);
		short number;

		for (i = 0; i < 5; i++) {
			// Each value is drawn uniformly from [min, bound) and capped at 99.
			number = (short)(Math.random() * (bound - min) + min);
			if (number > 99) {
				number = 99;
			}
			cards[i] = new Card(owner, hidden, column, (short)i, number);
		}
	}

	public final Card getCard(int y) {
		if(y >= 0 && y < 5) {
			return cards[y];
		}
		return null;
	}

	public final void setView(HandView view) {
		this.view = view;
	}
}
