/*
 * Carries out a move across the Board model, the BoardView and QuadraMaster. It moves the card's
 * view into a square and records the card on the board. When the game mode is non-zero it also
 * updates the computer player's tables. It then lets the card update its neighbours, advances the
 * turn and reports the score. The constructor registers this controller on both the board and the
 * view.
 */
package com.ixterel.QuadraMasterFree;

public final class GameController {
	
	// Référence au jeu
	protected QuadraMaster master;
	protected Board board;
	protected BoardView boardView;

	public GameController(QuadraMaster master, Board board, BoardView boardView) {
		this.master = master;
		this.board = board;
		this.board.setController(this);
		
		this.boardView = boardView;
		this.boardView.setController(this);
	}
	
	/**
	 * Places 0 to 6 locked cards on distinct random cells and returns how many were placed.
	 */
	public final int dealRandomCards() {
		int i;
		int n = (int)(Math.random() * 7);
		
		int[] indices = new int[16];
		Card[] cards = new Card[n];
		CardView[] cardViews = new CardView[n];
		for(i = 0; i < 16; i++) {
			indices[i] = i;
		}
		
		// Each of the first n slots swaps with a random slot, so the first n indices name distinct
		// cells.
		for(i = 0; i < n; i++) {
			int index = (int)(Math.random() * 16);
			int cache = indices[index];
			indices[index] = indices[i];
			indices[i] = cache;
		}
		
		int x, y;
		for(i = 0; i < n; i++) {
			x = indices[i] % 4;
			y = indices[i] / 4;
			
			cards[i] = Card.createLocked((short)x, (short)y);
			cardViews[i] = new CardView(boardView.getContext(), cards[i]);
			boardView.placeCardView(cardViews[i], x, y);
			board.placeCard(cards[i], (short)x, (short)y);
			
			if (master.getGameMode() != 0) {
				board.applyMask((short)x, (short)y);
			}
		}
		
		return n;
	}
	
	public final void moveCard(CardView cardView, int x, int y) {
		Card card = cardView.getCard();
		if (card.getHidden()) {
			CardController.revealCard(card);
		}
		
		boardView.placeCardView(cardView, x, y);

		// coordX still holds the hand column (10 or 20) because the card is moved only below;
		// 10/10 == 1 selects the first hand's panel.
		if (card.getCoordX() / 10 == 1) {
			boardView.getFirstPanel(card.getCoordY()).setBackgroundResource(R.drawable.alpha);
		} else {
			boardView.getSecondPanel(card.getCoordY()).setBackgroundResource(R.drawable.alpha);
		}
		
		// Réinitialise le fond de chaque case avec sa ressource propre
		int cx, cy;
		for (cy = 0; cy < 4; cy++) {
			for(cx = 0; cx < 4; cx++) 
			{
				// Each id is a fixed base plus the cell index cy*4+cx, so the square backgrounds
				// must be consecutive resources in that order.
				boardView.getSquare(cx, cy).setBackgroundResource(R.drawable.square0 + (cy * 4 + cx));
			}
		}
		
		card.setCoordX((short)x);
		card.setCoordY((short)y);
		board.placeCard(card, (short)x, (short)y);

		if (master.getGameMode() != 0) {
			board.applyMask((short)x, (short)y);

			// On blue's turn the weights take the non-bonus path and influence is updated; on the
			// other turn only occupied cells are reset.
			if (master.isBlueTurn()) {
				board.applyWeights((short)x, (short)y, card.getArrowMask(), false, 1);
				board.applyCardEffects(card, 1);
			} else {
				board.applyWeights((short)x, (short)y, card.getArrowMask(), true, 1);
			}
		}
		
		// The score is computed after updateNeighbors and nextTurn, so it reflects any changes
		// updateNeighbors makes.
		card.updateNeighbors();	
		master.nextTurn();
		master.updateScores(getScore());
	}
	
	public final void setupHands(HandView hand1, HandView hand2) {
		boardView.attachHand(hand1);
		boardView.attachHand(hand2);
		boardView.addHands(hand1, hand2);
	}
	
	/**
	 * Counts the unlocked cards on occupied cells for each owner and packs the two counts:
	 * owner-true count shifted left by 4 plus the other count; e.g. 3 and 2 give (3 << 4) + 2 =
	 * 50.
	 */
	public final int getScore() {
		int myScore = 0, oppScore = 0;
		short cell;
		
		for (cell = 0; cell < 16; cell++) {
			if(board.isFree(cell)) {
				continue;
			}

			Card card = board.getCardAt(cell);
			
			if (card.isLocked()) {
				continue;
			}
			
			if(card.owner) {
				myScore++;
			} else {
				oppScore++;
			}
		}
		
		return oppScore + (myScore << 4);
	}

	public final Board getBoard() {
		return board;
	}

	public final QuadraMaster getMaster() {
		return master;
	}
}
