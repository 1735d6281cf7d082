/*
 * Handles taps on a card view in two ways: picking a hand card as the selected piece, or, while a
 * turn is awaited, resolving a fight with a tapped marked card. Taps on blocked or hidden card
 * views do nothing. Selecting highlights the card's panel and all sixteen board squares and
 * records the card through the host's setSelectedPiece. The fight path passes the card to the game
 * through setPlayerCard and fight.
 */
package com.ixterel.QuadraMasterFree;

import android.view.View;

class CardClickListener implements android.view.View.OnClickListener {
    final CardView cardView;
    
    CardClickListener(CardView cardview) {
        super();
        cardView = cardview;
    }
    
    public void onClick(View view) {
        if(!cardView.blocked && !cardView.hidden) {
            Card card = cardView.getCard();
            QuadraMaster qm = cardView.getHost().getController().getMaster();
            short coordX = card.getCoordX();
            // The column gives the player. coordX 10 is player one and is accepted only while the
            // state flags are 0. coordX 20 is player two and is accepted only with state flags 1
            // and game mode 0.
            if((coordX == 10 && qm.getStateFlags() == 0) || (coordX == 20 && qm.getStateFlags() == 1 && qm.getGameMode() == 0)) {
                CardView previous = cardView.getHost().getMaster().getSelectedPiece();
                // Integer division maps coordX 10 to player 1 and coordX 20 to player 2.
                int player = coordX / 10;
                if(previous != null) {
                	// The earlier selection is undone first: its third child is shown again, and
                	// the panel at its row, in the tapping player's column, goes back to the plain
                	// alpha background.
                	previous.getChildAt(2).setVisibility(View.VISIBLE);
                    short coordY = previous.getCard().getCoordY();
                    if(player == 1) {
                    	cardView.getHost().getFirstPanel(coordY).setBackgroundResource(R.drawable.alpha);
                    } else {
                    	cardView.getHost().getSecondPanel(coordY).setBackgroundResource(R.drawable.alpha);
                    }
                }
                cardView.getChildAt(2).setVisibility(View.INVISIBLE);
                
                if(player == 1){
                	cardView.getHost().getFirstPanel(cardView.getCard().getCoordY()).setBackgroundResource(R.drawable.select_card_p1);
                } else {
                	cardView.getHost().getSecondPanel(cardView.getCard().getCoordY()).setBackgroundResource(R.drawable.select_card_p2);
                }
                
                // Square backgrounds are consecutive drawable resources
                for(int i= 0; i<4; i++){
					for(int j = 0; j<4; j++){
						// Square (j, i) takes the drawable at offset i*4 + j, so square (2, 1)
						// gets square_select0 + 6.
						cardView.getHost().getSquare(j, i).setBackgroundResource(R.drawable.square_select0 + i*4 + j);
					}
				}
                
                cardView.getHost().getMaster().setSelectedPiece(cardView);
            } else if(qm.isWaitingForTurn() && cardView.card.marked && (coordX != 20 || qm.getGameMode() == 0)) {
                /* Apply rules */
                Card attacker = qm.getPlayerOneCard();
                // The tapped card is stored as player card 1 before fight runs. A false result
                // resets the game; otherwise the card from getPlayerOneCard refreshes its
                // neighbours from pruneAdjacent.
                qm.setPlayerCard(card, 1);
                if(!card.fight(attacker)) {
                    qm.resetGame();
                } else {
                    attacker.refreshAdjacent(attacker.pruneAdjacent());
                }
            }

        }
    }
}
