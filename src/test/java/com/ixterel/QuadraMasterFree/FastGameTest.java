/*
 * Starts fast games through the main menu's mode spinner, rule check boxes and button, then plays
 * them with GamePlay's taps. The tests check turns, flips and duels, each of the four rules, the
 * computer's play, the replay screen and the exit dialog. Cards are reshaped with GamePlay.shape
 * before they are laid, so each outcome follows from the arrows and stats set here. Arrow bit 1
 * points right, bit 3 down and bit 5 left. Where dialogs or the computer's move must appear first,
 * the tests idle the main looper through GamePlay.idleUntil.
 */
package com.ixterel.QuadraMasterFree;

import static com.ixterel.QuadraMasterFree.GamePlay.fastGame;
import static com.ixterel.QuadraMasterFree.GamePlay.handCard;
import static com.ixterel.QuadraMasterFree.GamePlay.idleUntil;
import static com.ixterel.QuadraMasterFree.GamePlay.place;
import static com.ixterel.QuadraMasterFree.GamePlay.playOut;
import static com.ixterel.QuadraMasterFree.GamePlay.put;
import static com.ixterel.QuadraMasterFree.GamePlay.shape;
import static com.ixterel.QuadraMasterFree.GamePlay.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Fast games from the menu: two players, against the computer, the rules, the replay screen and the
 * exit dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class FastGameTest {

	private static String text(QuadraMaster game, int id) {
		// Reads a text view of the game screen as a plain string.
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void twoPlayersOpenGameFlipsDuelsAndEndsOnAnotherGame() throws Exception {
		QuadraMaster game = fastGame(0, 1);
		boolean first = game.isBlueTurn();
		Card lone = shape(handCard(game), 0, 1, 1, 0);
		// the card's text is as large as its dimension, at density 2 as at 1
		assertEquals(game.getResources().getDimension(R.dimen.textConst10), lone.getCardView().counterText.getTextSize(), 0.1f);
		// Cells run row by row over the 4 by 4 board, so cell 5 is column 1 of row 1 and cell 6 is
		// just to its right.
		place(game, lone, 5);
		assertNotEquals(first, game.isBlueTurn());

		// an arrow with none pointing back flips the card
		Card taker = shape(handCard(game), 1 << 5 | 1 << 1, 9, 5, 0);
		// Taker points left at the lone card, which has no arrows, so the lone card flips and the
		// second side's score shows 2.
		place(game, taker, 6);
		assertEquals(taker.isOwner(), lone.isOwner());
		assertEquals(game.getString(first ? R.string.game_scoreRed : R.string.game_scoreBlue).replace("%1$d", "2"),
				text(game, first ? R.id.game_scoreRedTextView : R.id.game_scoreBlueTextView));

		// one that points back is marked; tapping it starts the duel, attack 12 against average 5
		Card duelist = shape(handCard(game), 1 << 5, 12, 0, 0);
		// put rather than place, so the duel stays pending: the duelist at cell 7 points left at
		// taker, whose right arrow points back.
		put(game, duelist, 7);
		assertTrue(taker.isMarked());
		assertEquals(game.getDuelSelectText(), text(game, R.id.game_infoTextView));
		taker.getCardView().performClick();
		assertEquals(duelist.isOwner(), taker.isOwner());
		assertFalse(game.isWaitingForTurn());
		// The high nibble counts blue's cards and the low nibble red's. With blue first, blue
		// holds the duelist and taker and red keeps the lone card, since combos are off, giving
		// 0x21.
		assertEquals(first ? 0x21 : 0x12, game.getGameController().getScore());

		Intent next = playOut(game);
		assertEquals(game.getString(R.string.game_over), text(game, R.id.game_infoTextView));
		assertEquals(AnotherGame.class.getName(), next.getComponent().getClassName());
		int score = game.getGameController().getScore();
		int winner = next.getIntExtra("winner", -1);
		// Winner is 0 when blue's nibble leads, 1 when red's does and 2 on a tie; a tie adds no
		// win to overallScore.
		assertEquals(score >> 4 > (score & 15) ? 0 : score >> 4 < (score & 15) ? 1 : 2, winner);
		int[] wins = next.getIntArrayExtra("overallScore");
		assertEquals(winner == 2 ? 0 : 1, wins[0] + wins[1]);
	}

	@Test
	public void closedRulesHideBothHandsUntilTheSideToPlayConfirms() throws Exception {
		// Rules 0 means closed, so every hand starts hidden.
		QuadraMaster game = fastGame(0, 0);
		AlertDialog shown = null;
		for (int side = 0; side < 2; side++) {
			AlertDialog before = shown;
			// Waits for a shown change-player dialog other than the one answered last, so the
			// second pass doesn't pick up the first dialog.
			idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
					&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), "the change-player dialog");
			shown = ShadowAlertDialog.getLatestAlertDialog();
			boolean blue = game.isBlueTurn();
			String colour = game.getString(blue ? R.string.game_colorBlue : R.string.game_colorRed);
			assertEquals(game.getString(R.string.game_changePlayer).replace("%1$s", colour),
					shadowOf(shown).getMessage().toString());
			assertTrue(inHand(game.player1Deck, true) && inHand(game.player2Deck, true));
			// Confirming reveals only the hand of the side to play.
			shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(inHand(blue ? game.player1Deck : game.player2Deck, false));
			assertTrue(inHand(blue ? game.player2Deck : game.player1Deck, true));
			// Side 0 plays cell 0 and side 1 cell 1, so the two moves never share a cell.
			place(game, handCard(game), side);
		}
	}

	/** true when every card still in the hand is hidden as asked */
	private static boolean inHand(Hand hand, boolean hidden) {
		for (int i = 0; i < 5; i++) {
			// An X of 10 or more means the card is still in a hand.
			if (hand.getCard(i).getCoordX() >= 10 && hand.getCard(i).getHidden() != hidden) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void computerPlaysItsHandAndWinsItsDuelsAtEachLevel() throws Exception {
		// For each level, blue numbers fall from the first bound up to below the second, and red
		// numbers between the third and fourth.
		int[][] ranges = { { 20, 75, 0, 59 }, { 30, 85, 30, 85 }, { 70, 89, 75, 99 } };
		for (int level = 1; level <= 3; level++) {
			// loop: every cell has a neighbour for the computer's arrows
			QuadraMaster game = fastGame(level, 1 | 8);
			// Difficulty is the menu position minus one.
			assertEquals(level - 1, game.getDifficulty());
			int[] range = ranges[level - 1];
			for (int i = 0; i < 5; i++) {
				short blue = game.player1Deck.getCard(i).getNumber();
				short red = game.player2Deck.getCard(i).getNumber();
				assertTrue(blue >= range[0] && blue < range[1] && red >= range[2] && red < range[3]);
				// every card points at every neighbour, and red wins each duel, whichever side starts it
				shape(game.player1Deck.getCard(i), 0xFF, 0, 0, 0);
				shape(game.player2Deck.getCard(i), 0xFF, 15, 15, 0);
			}
			if (level < 3) {
				// When blue starts, it plays once so that the computer gets a turn.
				if (game.isBlueTurn()) {
					place(game, handCard(game), 0);
				}
				idleUntil(() -> game.isBlueTurn() && game.getStateFlags() < 2, "the computer's move");
				int placed = 0;
				for (int i = 0; i < 5; i++) {
					placed += game.player2Deck.getCard(i).getCoordX() < 10 ? 1 : 0;
				}
				// The computer lays exactly one card in its turn.
				assertEquals(1, placed);
			} else {
				// blue lays each card beside red's, so a duel comes whichever cells the computer picks
				Intent next = playOut(game, GamePlay::nextToRed);
				int taken = 0;
				for (int i = 0; i < 5; i++) {
					taken += game.player1Deck.getCard(i).isOwner() ? 0 : 1;
				}
				// At level 3, red takes at least one of blue's cards and wins, which is winner 1.
				assertTrue(taken > 0);
				assertEquals(1, next.getIntExtra("winner", -1));
			}
		}
	}

	@Test
	public void blocksLockCellsAndTheTitleNamesModeDifficultyAndRules() {
		QuadraMaster game = fastGame(3, 1 | 2 | 4 | 8);
		int locked = 0;
		for (short c = 0; c < 16; c++) {
			Card card = game.boardModel.getCardAt(c);
			if (card != null) {
				// With blocks on, every card on the board before play is locked and its cell is
				// not free.
				assertTrue(card.isLocked() && !game.boardModel.isFree(c));
				locked++;
			}
		}
		assertTrue(locked <= 6);
		// Locked cards count for neither side.
		assertEquals(0, game.getGameController().getScore());
		String title = game.getTitle().toString();
		for (int label : new int[] { R.string.opt_mode_1p, R.string.opt_difficulty_hard, R.string.fastgame_gamerules_open,
				R.string.fastgame_gamerules_blocks, R.string.fastgame_gamerules_combos, R.string.fastgame_gamerules_loop }) {
			assertTrue(title, title.contains(game.getString(label)));
		}
	}

	@Test
	public void combosFlipTheCardsUnderTheDuelLosersArrowsToTheWinner() {
		QuadraMaster game = fastGame(0, 1 | 4);
		Card victim = shape(handCard(game), 0, 1, 1, 0);
		place(game, victim, 4);
		// The card at cell 15 only uses up the second side's move, far from the others.
		place(game, shape(handCard(game), 0, 1, 1, 0), 15);
		// the loser points down at the victim and right, back at the winner's cell
		Card loser = shape(handCard(game), 1 << 3 | 1 << 1, 1, 0, 0);
		// The loser is laid by the same side as the victim, so its arrow at cell 4 flips nothing
		// yet.
		place(game, loser, 0);
		Card winner = shape(handCard(game), 1 << 5, 15, 15, 0);
		// The winner at cell 1 points left at the loser, whose right arrow points back, so place
		// taps the marked card. 15 attack against zero defense wins the duel, and the combo passes
		// the victim along too.
		place(game, winner, 1);
		assertEquals(winner.isOwner(), loser.isOwner());
		assertEquals(winner.isOwner(), victim.isOwner());
	}

	@Test
	public void loopWrapsNeighboursAcrossTheEdgeAndNoLoopStopsThere() {
		for (int rules : new int[] { 1 | 8, 1 }) {
			QuadraMaster game = fastGame(0, rules);
			Card edge = shape(handCard(game), 0, 1, 1, 0);
			place(game, edge, 3);
			// cell 0 points left: across the edge to cell 3 only with the loop
			Card across = shape(handCard(game), 1 << 5, 9, 9, 0);
			place(game, across, 0);
			// The edge card has no arrows and the two cards come from different sides, so their
			// owners match only when the loop carries the left arrow across the edge.
			assertEquals(rules == (1 | 8), edge.isOwner() == across.isOwner());
		}
	}

	@Test
	public void anotherGameReplaysWithTheSameChoicesOrGoesBack() throws Exception {
		// Loop is on so that the replay's rule flags can be checked.
		Intent end = playOut(fastGame(0, 1 | 8));
		AnotherGame again = start(AnotherGame.class, end);
		int[] wins = end.getIntArrayExtra("overallScore");
		assertEquals(again.getString(R.string.anothergame_overallscore2).replace("%1$d", "" + wins[0]).replace("%2$d", "" + wins[1]),
				((TextView) again.findViewById(R.id.anothgame_overallScore2)).getText().toString());
		again.findViewById(R.id.anothgame_button_yes).performClick();
		Intent replay = shadowOf(again).getNextStartedActivity();
		assertTrue(again.isFinishing());
		// The replay intent carries the same mode and rule bits as the first game.
		assertEquals(0, replay.getIntExtra("gameModeFast", -1));
		assertEquals(1 | 8, replay.getIntExtra("rulesSet", -1));
		QuadraMaster game = start(QuadraMaster.class, replay);
		// The running wins pass into the replayed game.
		assertArrayEquals(wins, game.overallScores);
		assertFalse(game.isNoLoop());

		AnotherGame back = start(AnotherGame.class, end);
		back.findViewById(R.id.anothgame_button_no).performClick();
		assertTrue(back.isFinishing());
		assertNull(shadowOf(back).getNextStartedActivity());
	}

	@Test
	public void backOpensTheExitDialogWhoseButtonsKeepOrEndTheGame() {
		QuadraMaster game = fastGame(0, 1);
		// Back opens the exit dialog instead of finishing the game.
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.dialog_exitparty_buttonClose).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(game.isFinishing());

		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_exitparty_buttonPurchase).performClick();
		// The other button finishes the game without starting any other screen.
		assertTrue(game.isFinishing());
		assertNull(shadowOf(game).getNextStartedActivity());
	}
}
