/*
 * Checks the game rules through GamePlay's helpers: card packing, single duels, a placed card's
 * effect on its neighbours, the computer's board tables after one move, the score, the opponents'
 * hands and rule labels, and the stored deck and stats. Most tests start from fastGame, called
 * with a mode and a rule bit set such as 1 or 1|8. They then use shape to give a hand card fixed
 * arrows and numbers before it is played, so each outcome depends only on those values.
 */
package com.ixterel.QuadraMasterFree;

import static com.ixterel.QuadraMasterFree.GamePlay.fastGame;
import static com.ixterel.QuadraMasterFree.GamePlay.handCard;
import static com.ixterel.QuadraMasterFree.GamePlay.place;
import static com.ixterel.QuadraMasterFree.GamePlay.put;
import static com.ixterel.QuadraMasterFree.GamePlay.rows;
import static com.ixterel.QuadraMasterFree.GamePlay.shape;
import static com.ixterel.QuadraMasterFree.GamePlay.stat;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules that the jobs rest on: card codes, duels, neighbours, the computer's board tables, the
 * score, the opponents' tables and the stored deck and stats.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * The Robolectric application serves the string lookups and backs each DeckDatabaseHelper.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void packedCardDecodesToTheSameCard() {
		// Card 59 is packed into one int and rebuilt; the constructor's first short comes back
		// from getAttribute, and every stat and arrow field must survive the round trip.
		Card card = CardTables.fromIndex(59);
		Card decoded = new Card(card.pack(), false, (short) 1, (short) 2);
		assertEquals(card.pack(), decoded.pack());
		assertEquals(59, decoded.getNumber());
		assertEquals(1, decoded.getAttribute());
		assertEquals(card.getAttack(), decoded.getAttack());
		assertEquals(card.getDefense(), decoded.getDefense());
		assertEquals(card.getMdefense(), decoded.getMdefense());
		assertEquals(card.getArrowCount(), decoded.getArrowCount());
		assertEquals(card.getArrowMask(), decoded.getArrowMask());
	}

	@Test
	public void fightPitsAttackAgainstTheDefendersAverage() {
		// Going by the test's own comments, shape's third number is the attack, the fourth the
		// average an opponent must beat, and the last marks a counter card.
		QuadraMaster game = fastGame(0, 1);
		Hand blue = game.player1Deck;
		Hand red = game.player2Deck;
		// attack 9 beats average 4: the defender changes side
		assertTrue(shape(red.getCard(0), 0, 3, 4, 0).fight(shape(blue.getCard(0), 0, 9, 4, 0)));
		assertTrue(red.getCard(0).isOwner());
		// attack 4 does not beat average 4: the attacker changes side
		assertFalse(shape(red.getCard(1), 0, 3, 4, 0).fight(shape(blue.getCard(1), 0, 4, 4, 0)));
		assertFalse(blue.getCard(1).isOwner() || red.getCard(1).isOwner());
		// a beaten counter card whose attack beats the attacker's average takes the attacker
		assertFalse(shape(red.getCard(2), 0, 9, 4, 1).fight(shape(blue.getCard(2), 0, 9, 4, 0)));
		assertTrue(red.getCard(2).isOwner());
		assertFalse(blue.getCard(2).isOwner());
	}

	@Test
	public void aPlacedCardFlipsMarksOrSkipsEachNeighbourUnderItsArrows() {
		QuadraMaster game = fastGame(0, 1);
		// Cells 1, 4 and 6 are the up, left and right neighbours of cell 5 on the 4x4 board; 12
		// and 14 are not next to it and only fill the turns between.
		Card marked = shape(handCard(game), 1 << 3, 1, 4, 0);
		place(game, marked, 1);
		place(game, shape(handCard(game), 0, 1, 1, 0), 12);
		Card even = shape(handCard(game), 1 << 1, 1, 9, 0);
		place(game, even, 4);
		place(game, shape(handCard(game), 0, 1, 1, 0), 14);
		Card flipped = shape(handCard(game), 0, 1, 1, 0);
		place(game, flipped, 6);
		// up at the marked card, left at the card whose average equals attack 9, right at the flipped one
		Card placed = shape(handCard(game), 1 << 7 | 1 << 5 | 1 << 1, 9, 1, 0);
		put(game, placed, 5);
		assertEquals(placed.isOwner(), flipped.isOwner());
		// The marked neighbour leaves the game waiting before play goes on, while the even duel
		// neither marks nor flips its card.
		assertTrue(marked.isMarked() && game.isWaitingForTurn());
		assertFalse(even.isMarked());
		assertNotEquals(placed.isOwner(), even.isOwner());
	}

	@Test
	public void computerTablesFollowAPlacedCardOnLoopedAndUnloopedBoards() {
		for (boolean loop : new boolean[] { false, true }) {
			// Rule bit 8 turns the loop on, so the same move is checked with edges that wrap and
			// edges that stop.
			QuadraMaster game = fastGame(1, loop ? 1 | 8 : 1);
			Board board = game.boardModel;
			Hand computer = game.getComputerAi().getHand();
			for (int i = 0; i < 5; i++) {
				// All five computer cards are cleared first, so only cards 0 and 1 can show up in
				// the influence table.
				shape(computer.getCard(i), 0, 0, 0, 0);
			}
			// its arrows 1 and 5 point back at the card from the right and from the left
			shape(computer.getCard(0), 1 << 5, 9, 0, 0);
			shape(computer.getCard(1), 1 << 1, 2, 0, 0);
			Card card = shape(game.player1Deck.getCard(0), 1 << 1 | 1 << 5, 1, 5, 0);
			// The board calls are made directly and in this order rather than through a turn, so
			// the tables reflect this single card.
			card.setCoordX((short) 0);
			card.setCoordY((short) 0);
			board.placeCard(card, (short) 0, (short) 0);
			board.applyMask((short) 0, (short) 0);
			board.applyWeights((short) 0, (short) 0, card.getArrowMask(), false, 1);
			board.applyCardEffects(card, 1);
			short[] masks = loop
					? new short[] { 256, 223, 255, 253, 127, 191, 255, 254, 255, 255, 255, 255, 247, 239, 255, 251 }
					: new short[] { 256, 30, 62, 56, 15, 191, 255, 248, 143, 255, 255, 248, 131, 227, 227, 224 };
			short[] weights = loop
					? new short[] { 256, 256, 256, 256, 128, 64, 256, 1, 256, 256, 256, 256, 8, 16, 256, 4 }
					: new short[] { 256, 256, 256, 256, 128, 64, 256, 256, 256, 256, 256, 256, 256, 256, 256, 256 };
			// Both tables are compared over all sixteen cells; the two weight tables differ only
			// at cells 7, 12, 13 and 15.
			assertArrayEquals(masks, board.getMasks());
			assertArrayEquals(weights, board.getWeights());
			// attack 9 beats average 5 to the right; attack 2 loses to it on the left, across the edge
			assertEquals(1, board.getInfluence()[1][0]);
			assertEquals(loop ? -3 : 0, board.getInfluence()[3][1]);
			assertEquals(0, board.getInfluence()[1][2]);
		}
	}

	@Test
	public void scorePacksEachSidesUnlockedCards() {
		QuadraMaster game = fastGame(0, 1);
		// Three alternating moves give the starting side cells 0 and 3 and the other side cell 15,
		// and the locked card counts for neither: with blue first that packs 2 and 1 as 0x21, with
		// red first as 0x12.
		boolean firstBlue = game.isBlueTurn();
		for (int cell : new int[] { 0, 15, 3 }) {
			place(game, shape(handCard(game), 0, 1, 1, 0), cell);
		}
		game.boardModel.placeCard(Card.createLocked((short) 1, (short) 2), (short) 1, (short) 2);
		assertEquals(firstBlue ? 0x21 : 0x12, game.getGameController().getScore());
	}

	@Test
	public void opponentTablesDealFromThePoolAndDescribeTheRules() {
		// Opponent 1's hand must be five hidden cards whose numbers all come from this pool.
		List<Integer> pool = Arrays.asList(11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 25);
		Card[] hand = GameTables.dealHand(1);
		assertEquals(5, hand.length);
		for (Card card : hand) {
			assertTrue(pool.contains((int) card.getNumber()) && card.getHidden());
		}
		// Rule labels are joined with "|", so these literals depend on the default string
		// resources.
		assertEquals("Open", GameTables.describeOptions(context, 0));
		assertEquals("Open|Blocks|Combos", GameTables.describeOptions(context, 1));
		assertEquals("Blocks|Combos|Loop", GameTables.describeOptions(context, 4));
	}

	@Test
	public void statsCountWinsLossesAndDrawsUntilReset() {
		DeckDatabaseHelper db = new DeckDatabaseHelper(context);
		// Results 0, 1 and 2 count as victory, defeat and draw for opponent 2, so this sequence
		// gives 1, 2 and 1.
		for (int result : new int[] { 0, 1, 1, 2 }) {
			db.recordResult(2, result);
		}
		assertEquals(1, stat(db, "victories", 2));
		assertEquals(2, stat(db, "defeats", 2));
		assertEquals(1, stat(db, "draws", 2));
		db.resetStats();
		assertEquals(0, stat(db, "victories", 2) + stat(db, "defeats", 2) + stat(db, "draws", 2));
	}

	@Test
	public void removeCardDeletesOneStoredCopyOrNothingAndResetDealsSevenCards() {
		DeckDatabaseHelper db = new DeckDatabaseHelper(context);
		int code = CardTables.fromIndex(42).pack();
		db.addCard(code);
		db.addCard(code);
		// removeCard returns the number of rows deleted: one of the two copies goes and the other
		// stays.
		assertEquals(1, db.removeCard(code));
		assertEquals(1, rows(db, "cardCode = " + code));
		long before = rows(db, null);
		// Removing a card that is not stored deletes nothing and leaves the row count as it was.
		assertEquals(0, db.removeCard(CardTables.fromIndex(43).pack()));
		assertEquals(before, rows(db, null));
		db.resetDeck();
		// resetDeck leaves exactly seven stored cards even after the extra copies added above.
		assertEquals(7, rows(db, null));
	}
}
