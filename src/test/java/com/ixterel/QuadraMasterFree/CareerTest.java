/*
 * Drives the career flow from the main menu under Robolectric, using real clicks. Each game test
 * stores its own deck, walks the deck screen through careerGame, and lets GamePlay play the game.
 * It then checks the screens that follow and the rows left in the "deck" and "stats" tables. The
 * helper is read after clicks on the screens, so the counts it returns show what those screens
 * stored or removed. deckScreen, tap and yes are the small steps that careerGame chains. After
 * careerGame a test holds a running QuadraMaster dealt from exactly the stored codes.
 */
package com.ixterel.QuadraMasterFree;

import static com.ixterel.QuadraMasterFree.GamePlay.menu;
import static com.ixterel.QuadraMasterFree.GamePlay.nextToRed;
import static com.ixterel.QuadraMasterFree.GamePlay.playOut;
import static com.ixterel.QuadraMasterFree.GamePlay.rows;
import static com.ixterel.QuadraMasterFree.GamePlay.shape;
import static com.ixterel.QuadraMasterFree.GamePlay.start;
import static com.ixterel.QuadraMasterFree.GamePlay.stat;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Career from the menu: the stored deck, the deck screen, a game with the chosen deck, the trade after
 * it and the growth of the player's cards.
 */
@RunWith(RobolectricTestRunner.class)
public class CareerTest {

	private final DeckDatabaseHelper db = new DeckDatabaseHelper(RuntimeEnvironment.getApplication());

	private static int code(int number, int attack, int defense, int arrows) {
		// Packs a card the way the tests expect Card.pack to read it. Defense fills bits 0 to 3
		// and again 4 to 7, attack bits 10 to 13, arrows bits 14 to 21 and the number bits 22 up.
		// For example code(1, 3, 2, 0x11) is 2 + 32 + 3072 + 278528 + 4194304 = 4475938. The
		// fields only stay apart while defense and attack are below 16 and arrows below 256.
		return defense | defense << 4 | attack << 10 | arrows << 14 | number << 22;
	}

	/** Five cards numbered 0 to 4 with the same stats. */
	private static int[] deck(int attack, int defense, int arrows) {
		int[] codes = new int[5];
		for (int i = 0; i < 5; i++) {
			codes[i] = code(i, attack, defense, arrows);
		}
		return codes;
	}

	private static CardSelection deckScreen(int computerId) {
		// The spinner position becomes the computerId extra of the career intent. Robolectric only
		// records that intent, so the deck screen is built from it by hand.
		MainMenu menu = menu();
		((Spinner) menu.findViewById(R.id.mainMenu_opponent)).setSelection(computerId);
		menu.findViewById(R.id.mainMenu_buttonCareer).performClick();
		return start(CardSelection.class, shadowOf(menu).getNextStartedActivity());
	}

	private static void tap(CardSelection deck, int position) {
		ListView list = (ListView) deck.findViewById(R.id.cardsListView);
		// The row view is built through the adapter, so the item click hands a filled row to the
		// list's listener.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static void yes(int button) {
		// Clicks a button of the most recent dialog, for either answer; the loss test passes
		// dialogStart_buttonNo.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	/** Stores the deck, picks its five cards on the deck screen and starts the game. */
	private QuadraMaster careerGame(int computerId, int[] codes) {
		// Empties the stored deck so that only the given codes can be dealt.
		db.getWritableDatabase().delete("deck", null, null);
		for (int c : codes) {
			db.addCard(c);
		}
		CardSelection deck = deckScreen(computerId);
		// Each add takes its row out of the list, so row 0 is always a card not yet chosen, and
		// five rounds fill the hand.
		for (int i = 0; i < 5; i++) {
			tap(deck, 0);
			deck.findViewById(R.id.cardselect_buttonAdd).performClick();
		}
		// Confirming the start dialog finishes the deck screen and starts the game with the chosen
		// cards.
		yes(R.id.dialogStart_buttonYes);
		assertTrue(deck.isFinishing());
		return start(QuadraMaster.class, shadowOf(deck).getNextStartedActivity());
	}

	@Test
	public void deckScreenListsTheStarterDeckAddsSlotsAndScraps() {
		CardSelection deck = deckScreen(3);
		ListView list = (ListView) deck.findViewById(R.id.cardsListView);
		// A fresh database holds seven starter cards, and all seven are listed before any is
		// chosen.
		assertEquals(7, rows(db, null));
		assertEquals(7, list.getCount());
		@SuppressWarnings("unchecked")
		HashMap<String, String> item = (HashMap<String, String>) list.getItemAtPosition(2);
		int id = Integer.parseInt(item.get("cardId"));
		// Rows show the card number plus one, a dash and the card's string; a cardId of 4 gives a
		// name starting with 5.
		String name = (id + 1) + " - " + deck.getString(R.string.card0 + id);
		View row = list.getAdapter().getView(2, null, list);
		assertEquals(name, ((TextView) row.findViewById(R.id.template_cardselect_cardNameTv)).getText().toString());
		assertEquals(Card.describeCard(Integer.parseInt(item.get("cardInt"))),
				((TextView) row.findViewById(R.id.template_cardselect_cardStatsTv)).getText().toString());
		tap(deck, 2);
		assertEquals(name, ((TextView) deck.findViewById(R.id.cardselect_nameTv)).getText().toString());

		ViewGroup slot1 = (ViewGroup) deck.findViewById(R.id.cardselectSlot1);
		deck.findViewById(R.id.cardselect_buttonAdd).performClick();
		tap(deck, 0);
		deck.findViewById(R.id.cardselect_buttonAdd).performClick();
		// Row 2 went to slot 1 and the new row 0 to slot 2, so the list drops from 7 rows to 5.
		assertEquals(5, list.getCount());
		assertEquals(name, ((CardView) slot1.getChildAt(0)).getCard().getNumber() + 1 + " - "
				+ deck.getString(R.string.card0 + id));
		assertEquals(1, ((ViewGroup) deck.findViewById(R.id.cardselectSlot2)).getChildCount());
		// Clicking a slotted card empties its slot and returns it to the list, 5 rows back up to
		// 6.
		slot1.getChildAt(0).performClick();
		assertEquals(0, slot1.getChildCount());
		assertEquals(6, list.getCount());

		// Each scrap deletes the stored row at once, taking the table from 7 rows to 6, 5 and then
		// 4.
		for (int left = 6; left >= 4; left--) {
			tap(deck, 0);
			deck.findViewById(R.id.cardselect_buttonReset).performClick();
			yes(R.id.dialogScrap_buttonYes);
			assertEquals(left, rows(db, null));
		}
		// By the time four cards remain, the latest dialog is the reset question, and accepting it
		// refills the table with the seven starter cards.
		Dialog reset = ShadowDialog.getLatestDialog();
		assertEquals(deck.getString(R.string.cardsselect_cardreset_title),
				((TextView) reset.findViewById(R.id.dialogStart_title)).getText().toString());
		yes(R.id.dialogStart_buttonYes);
		assertEquals(7, rows(db, null));

		deck.findViewById(R.id.cardselect_buttonBack).performClick();
		assertTrue(deck.isFinishing());
	}

	@Test
	public void fullDeckStartsAGameWithTheOpponentsRulesTierAndPool() {
		int[] codes = deck(3, 2, 0x11);
		QuadraMaster game = careerGame(4, codes);
		int[] dealt = new int[5];
		for (int i = 0; i < 5; i++) {
			dealt[i] = game.player1Deck.getCard(i).pack();
			short n = game.player2Deck.getCard(i).getNumber();
			// Opponent 4 deals only numbers 48, 51 to 67 and 73.
			assertTrue(n == 48 || n >= 51 && n <= 67 || n == 73);
		}
		// The hand comes out in stored order with its stats unchanged.
		assertArrayEquals(codes, dealt);
		assertEquals(2, game.getGameMode());
		assertEquals(GameTables.getTier(4), game.getDifficulty());
		// cost 14: closed, blocks, combos, loop
		assertFalse(game.rulesOpen);
		assertTrue(game.rulesBlocks && game.isCombosEnabled() && !game.isNoLoop());
	}

	@Test
	public void aWinTradesOneOfTheOpponentsCardsIntoTheDeck() throws Exception {
		// Blue's fifteens with every arrow meet red cards with no arrows or stats, and nextToRed
		// keeps blue's cards beside red's, so blue wins.
		QuadraMaster game = careerGame(0, deck(15, 15, 0xFF));
		for (int i = 0; i < 5; i++) {
			shape(game.player2Deck.getCard(i), 0, 0, 0, 0);
		}
		Intent end = playOut(game, GamePlay::nextToRed);
		assertEquals(CardTrade.class.getName(), end.getComponent().getClassName());
		CardTrade trade = start(CardTrade.class, end);
		// The win is counted once, in opponent 0's stats row.
		assertEquals(1, stat(db, "victories", 0));
		assertEquals(trade.getString(R.string.cardtrade_winner_blue),
				((TextView) trade.findViewById(R.id.cardtrade_winnerstatus)).getText().toString());

		Card taken = ((CardView) ((ViewGroup) trade.findViewById(R.id.cardtrade_cardslot2)).getChildAt(0)).getCard();
		taken.getCardView().performClick();
		assertEquals(taken.getNumber() + 1 + " - " + trade.getString(R.string.card0 + taken.getNumber()),
				((TextView) trade.findViewById(R.id.cardtrade_nameTv)).getText().toString());
		trade.findViewById(R.id.cardtrade_continue_with).performClick();
		// Taking stores the card at once: the table has six rows and holds the taken card's code
		// once.
		assertEquals(6, rows(db, null));
		assertEquals(1, rows(db, "cardCode = " + taken.pack()));
		// Back cancels the question; taking again only asks again
		ShadowDialog.getLatestDialog().onBackPressed();
		// A second take after dismissing the question still leaves six rows, so the card is not
		// stored twice; confirming then opens the deck screen.
		trade.findViewById(R.id.cardtrade_continue_with).performClick();
		assertEquals(6, rows(db, null));
		yes(R.id.dialogStart_buttonYes);
		assertEquals(CardSelection.class.getName(), shadowOf(trade).getNextStartedActivity().getComponent().getClassName());

		// A fresh trade screen from the same intent, left without taking, adds nothing to the six
		// rows.
		start(CardTrade.class, end).findViewById(R.id.cardtrade_continue_without).performClick();
		assertEquals(6, rows(db, null));
	}

	@Test
	public void aLossGivesUpTheStrongestCardAtOnce() throws Exception {
		// the second card has one arrow more than the others: the strongest
		int[] codes = { code(0, 0, 0, 0xFE), code(1, 0, 0, 0xFF), code(2, 0, 0, 0xFE), code(3, 0, 0, 0xFE), code(4, 0, 0, 0xFE) };
		QuadraMaster game = careerGame(0, codes);
		for (int i = 0; i < 5; i++) {
			// Red's 15 attack and defense with every arrow beat blue's zero stats, so blue loses.
			shape(game.player2Deck.getCard(i), 0xFF, 15, 15, 0);
		}
		Intent end = playOut(game, GamePlay::nextToRed);
		// turning the device recreates the screen, which counts the loss and takes the card once
		CardTrade trade = Robolectric.buildActivity(CardTrade.class, end).setup().recreate().get();
		// Even after the screen is recreated there is one defeat and four rows, and only card 1,
		// the one with the extra arrow, is gone.
		assertEquals(1, stat(db, "defeats", 0));
		assertEquals(4, rows(db, null));
		assertEquals(0, rows(db, "cardCode = " + codes[1]));
		trade.findViewById(R.id.cardtrade_continue_loose).performClick();
		yes(R.id.dialogStart_buttonNo);
		// Answering no finishes the trade screen without starting another one.
		assertTrue(trade.isFinishing());
		assertNull(shadowOf(trade).getNextStartedActivity());
	}

	@Test
	public void aDrawOpensAnotherGameAndCountsADraw() throws Exception {
		int[] codes = deck(0, 0, 0);
		QuadraMaster game = careerGame(0, codes);
		for (int i = 0; i < 5; i++) {
			// Neither side's cards have arrows, so nothing flips and the game ends level.
			shape(game.player2Deck.getCard(i), 0, 0, 0, 0);
		}
		// turning the device recreates the screen, which counts the draw once
		AnotherGame again = Robolectric.buildActivity(AnotherGame.class, playOut(game)).setup().recreate().get();
		assertEquals(again.getString(R.string.anothergame_drawgame),
				((TextView) again.findViewById(R.id.anothgame_winner)).getText().toString());
		assertEquals(1, stat(db, "draws", 0));

		// Yes replays without the deck; losing that game takes no card from the stored deck
		again.findViewById(R.id.anothgame_button_yes).performClick();
		QuadraMaster replay = start(QuadraMaster.class, shadowOf(again).getNextStartedActivity());
		for (int i = 0; i < 5; i++) {
			// No card of the replay's hand matches a stored code, so the replay is not dealt from
			// the stored deck.
			assertEquals(0, rows(db, "cardCode = " + replay.player1Deck.getCard(i).pack()));
			shape(replay.player2Deck.getCard(i), 0xFF, 15, 15, 0);
		}
		Intent end = playOut(replay, GamePlay::nextToRed);
		assertEquals(CardTrade.class.getName(), end.getComponent().getClassName());
		start(CardTrade.class, end);
		assertEquals(1, stat(db, "defeats", 0));
		// The loss counts a defeat, yet the stored deck keeps all five cards, each once.
		assertEquals(5, rows(db, null));
		for (int c : codes) {
			assertEquals(1, rows(db, "cardCode = " + c));
		}
	}

	@Test
	public void aDuelThatBoostsThePlayersCardStoresItsNewStats() {
		QuadraMaster game = careerGame(0, deck(5, 5, 0xFF));
		Card mine = game.player1Deck.getCard(0);
		Card theirs = shape(game.player2Deck.getCard(0), 0, 0, 0, 0);
		int before = mine.pack();
		// Duels repeat until the card's packed code changes, capped at 5000 so the test ends even
		// if it never does.
		for (int duel = 0; duel < 5000 && mine.pack() == before; duel++) {
			theirs.fight(mine);
		}
		assertNotEquals(before, mine.pack());
		// The stored row is rewritten, not added: the old code is gone, the new code is present,
		// and there are still five rows.
		assertEquals(0, rows(db, "cardCode = " + before));
		assertEquals(1, rows(db, "cardCode = " + mine.pack()));
		assertEquals(5, rows(db, null));

		// the computer's card that the player took grows as well, and the stored deck stays as it is
		Card attacker = shape(game.player2Deck.getCard(1), 0, 0, 0, 0);
		int taken = theirs.pack();
		// Same loop with the taken card as the one fight is called on.
		for (int duel = 0; duel < 5000 && theirs.pack() == taken; duel++) {
			theirs.fight(attacker);
		}
		// The taken card belongs to the player and its stats change, yet no row is written for it.
		assertTrue(theirs.isOwner());
		assertNotEquals(taken, theirs.pack());
		assertEquals(1, rows(db, "cardCode = " + mine.pack()));
		assertEquals(5, rows(db, null));
	}
}
