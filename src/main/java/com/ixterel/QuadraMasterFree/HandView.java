/*
 * A view that pairs a Hand with one CardView per slot, built in slot order from hand.getCard.
 * updateCards either reveals or hides the cards still in hand.
 */
package com.ixterel.QuadraMasterFree;

import android.content.Context;
import android.view.View;

public final class HandView  extends View {

	// La référence à la main
	protected Hand hand;

	// Les vues associées aux cartes de la main
	protected CardView[] cardViews;

	public HandView(Context context, Hand hand) {
		super(context, null);
		int i;
		this.hand = hand;
		cardViews = new CardView[5];
		for (i = 0; i < 5; i++) {
			cardViews[i] = new CardView(getContext(), hand.getCard(i));
		}
	}

	public final CardView getCardView(int y) {
		if (y >= 0 && y < 5) {
			return cardViews[y];
		}
		return null;
	}

	/**
	 * Registers this view on the hand passed in, which need not be the hand given to the
	 * constructor.
	 */
	public final void bindHand(Hand hand) {
		hand.setView(this);
	}

	public final void updateCards(boolean maskCards) {
		Card card;
		CardView cardView;
		int i;
		for(i = 0; i < 5; i++) {
			card = hand.getCard(i);
			short coordX = card.getCoordX();

			// Only cards still at a hand column (10 or 20) are changed, so cards already on the
			// board keep their face.
			if (card != null && (coordX == 10 || coordX == 20)) {
				if (!maskCards) {
					CardController.revealCard(card);
				} else if (card != null) {
					cardView = card.getCardView();
					// A card is refreshed only when its hidden flag actually changes.
					if (!card.getHidden()) {
						card.setHidden(true);
						cardView.refresh(cardView.getContext());
					}
				}
			}
		}
	}
}
