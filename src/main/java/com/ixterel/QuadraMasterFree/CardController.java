package com.ixterel.QuadraMasterFree;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Static Card controller.
 * 
 */
public final class CardController {

	/**
	 * Switch the Card's owner.
	 * 
	 * @param owner
	 *            User
	 * @param combo
	 *            true for a combo flip: the delayed switch animation, which
	 *            refreshes the view and shows the combo toast when it ends;
	 *            else the card switch animation and an immediate refresh
	 * @return false if the card was invalid
	 */
	public static boolean flipOwner(final Card card,
			final boolean owner, final boolean combo) {
		// Returns true for any unlocked non-null card, even when its owner already matches and
		// nothing changes.
		if (card != null && !card.isLocked()) {
			final CardView view = card.getCardView();
			if (card.isOwner() != owner && card != null) {
				if (view != null) {
					final Board b = card.getBoard();
					final Animation anim = AnimationUtils.loadAnimation(
							view.getContext(), R.anim.card_switch);
					boolean refreshNow = true;
					if (combo) {
						refreshNow = false;
						view.playSwitchAnimation();
					} else {
						view.startAnimation(anim);
					}
					// The owner changes only when a view is attached.
					card.setOwner(!card.isOwner());
					view.refreshState();
					if (refreshNow) {
						view.refresh(view.getContext());
					}
					CardController.hideMarked(card);

					// The sign follows the new owner, so weights are added for the user's cards
					// and removed for the opponent's.
					int applyFactor = -1;
					if (card.isOwner()) {
						applyFactor = 1;
					}
					// Adapts the board weights to the new owner
					final int gameMode = b.getController().getMaster()
							.getGameMode();
					if (gameMode != 0) {
						b.applyWeights(card.getCoordX(), card.getCoordY(),
								card.getArrowMask(), false,
								applyFactor);
						b.applyCardEffects(card, applyFactor);
					}
				}
			}
			return true;
		} else {
			// invalid card
			return false;
		}
	}

	/**
	 * Removes the styled "marked" card.
	 * 
	 * @param card
	 *            to unmark
	 * @return false if the card was not unmarked
	 */
	public static boolean hideMarked(final Card card) {
		boolean r = false;
		final Board b = card.getBoard();
		// Only when a turn is awaited; the card's view must be set, since it is used without a
		// null check.
		if (b != null
				&& b.getController().getMaster().isWaitingForTurn()) {
			final CardView v = card.getCardView();
			card.clearMarked();
			
			v.getChildAt(3).setVisibility(View.INVISIBLE);
			r = true;
		}
		return r;
	}

	/**
	 * Shows a hidden card and returns true only if it was hidden; a null card is logged and false
	 * is returned.
	 */
	public static boolean revealCard(final Card card) {
		boolean r = false;
		if (card != null) {
			CardView v = card.getCardView();
			boolean hidden = card.getHidden();
			if (hidden) {
				card.setHidden(false);
				v.refresh(v.getContext());
				r = true;
			}
		} else {
			Log.e("CardController showCard", "Card is null");
		}
		return r;
	}
}
