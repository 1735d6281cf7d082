package com.ixterel.QuadraMasterFree;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.os.Parcel;
import android.widget.CheckBox;
import android.widget.Spinner;

import java.util.function.BooleanSupplier;
import java.util.function.ToIntFunction;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the game as a user does: menu choices, taps on hand cards, cells and marked cards, with the
 * main looper idled while the game's own threads and delays run.
 */
final class GamePlay {

	static void idleUntil(BooleanSupplier done, String what) throws InterruptedException {
		long end = System.currentTimeMillis() + 90000;
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		while (true) {
			// one task at a time, so that what the task that got there did is seen before the next runs
			while (!done.getAsBoolean() && !main.isIdle()) {
				main.runOneTask();
			}
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	static MainMenu menu() {
		return Robolectric.buildActivity(MainMenu.class).setup().get();
	}

	/** Fast game from the menu: mode 0 two players, 1 to 3 easy to hard; rules bits 1 open, 2 blocks, 4 combos, 8 loop. */
	static QuadraMaster fastGame(int mode, int rules) {
		MainMenu menu = menu();
		((Spinner) menu.findViewById(R.id.mainMenu_mode)).setSelection(mode);
		for (int i = 0; i < 4; i++) {
			((CheckBox) menu.findViewById(R.id.mainMenu_rule0 + i)).setChecked((rules & 1 << i) != 0);
		}
		menu.findViewById(R.id.mainMenu_buttonFastGame).performClick();
		return start(QuadraMaster.class, shadowOf(menu).getNextStartedActivity());
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static boolean over(QuadraMaster game) {
		return (game.getStateFlags() & 4) != 0;
	}

	/** The first card still in the hand of the side to play. */
	static Card handCard(QuadraMaster game) {
		Hand hand = game.isBlueTurn() ? game.player1Deck : game.player2Deck;
		for (int i = 0; i < 5; i++) {
			if (hand.getCard(i).getCoordX() >= 10) {
				return hand.getCard(i);
			}
		}
		throw new AssertionError("no card left in hand");
	}

	/** Taps the card, then the cell. */
	static void put(QuadraMaster game, Card card, int cell) {
		card.getCardView().performClick();
		game.findViewById(R.id.layout_board_cell0 + cell).performClick();
	}

	/** Puts the card, then taps each marked card until no duel is pending. */
	static void place(QuadraMaster game, Card card, int cell) {
		put(game, card, cell);
		while (game.isWaitingForTurn()) {
			Card marked = null;
			for (short i = 0; i < 16; i++) {
				Card c = game.boardModel.getCardAt(i);
				if (c != null && c.isMarked()) {
					marked = c;
				}
			}
			marked.getCardView().performClick();
		}
	}

	static int freeCell(QuadraMaster game) {
		for (short i = 0; i < 16; i++) {
			if (game.boardModel.isFree(i)) {
				return i;
			}
		}
		throw new AssertionError("board full");
	}

	/**
	 * Plays blue, and red too when no computer plays it, until the game is over; returns the
	 * activity that the game starts then.
	 */
	static Intent playOut(QuadraMaster game) throws InterruptedException {
		return playOut(game, GamePlay::freeCell);
	}

	/** A free cell beside one of red's cards, else the first free cell. */
	static int nextToRed(QuadraMaster game) {
		for (short i = 0; i < 16; i++) {
			for (int d = 0; d < 9 && game.boardModel.isFree(i); d++) {
				Card c = game.boardModel.getCard((short) (i % 4 + d % 3 - 1), (short) (i / 4 + d / 3 - 1));
				if (c != null && !c.isOwner() && !c.isLocked()) {
					return i;
				}
			}
		}
		return freeCell(game);
	}

	static Intent playOut(QuadraMaster game, ToIntFunction<QuadraMaster> cell) throws InterruptedException {
		while (!over(game)) {
			idleUntil(() -> over(game) || (game.getStateFlags() < 2 && (game.getGameMode() == 0 || game.isBlueTurn())),
					"a turn to play");
			if (!over(game)) {
				place(game, handCard(game), cell.applyAsInt(game));
			}
		}
		idleUntil(game::isFinishing, "the end of the game");
		// a device hands the next activity a copy of the extras as they are at its start
		Parcel parcel = Parcel.obtain();
		shadowOf(game).getNextStartedActivity().writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		return Intent.CREATOR.createFromParcel(parcel);
	}

	/** One counter of an opponent's row in the stats table. */
	static long stat(DeckDatabaseHelper db, String column, int computerId) {
		return DatabaseUtils.longForQuery(db.getReadableDatabase(),
				"SELECT " + column + " FROM stats WHERE computerId = ?", new String[] { "" + computerId });
	}

	/** The rows of the stored deck that match the condition, or all of them with null. */
	static long rows(DeckDatabaseHelper db, String where) {
		return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "deck", where);
	}

	/** Sets a card's arrows (bit i: direction i, clockwise from up-right) and stats. */
	static Card shape(Card card, int arrows, int attack, int defense, int attribute) {
		for (int i = 0; i < 8; i++) {
			card.arrows[i] = (arrows >> i & 1) == 1;
		}
		card.arrowMask = (short) arrows;
		card.rotatedArrows = (short) ((arrows << 4 & 0xFF) + (arrows >> 4));
		card.attack = (short) attack;
		card.defense = card.mdefense = (short) defense;
		card.attribute = (short) attribute;
		return card;
	}

	private GamePlay() {
	}
}
