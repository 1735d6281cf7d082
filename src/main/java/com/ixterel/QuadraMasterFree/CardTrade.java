/*
 * Runs the end-of-game trade screen. It reads the scores, the winner, the opponent id and five
 * packed card ids from the launching intent and records the result once. A winner may then pick
 * one of the five cards; on a loss the strongest card is shown and removed from the stored deck.
 * Card taps go to selectCard, which fills the detail texts and the large slot. The continue
 * buttons open a dialog whose choices call proceed, which starts card selection again or just
 * finishes. The selected index and the cardTaken flag are shared between selectCard and onClick.
 */
package com.ixterel.QuadraMasterFree;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class CardTrade extends Activity implements View.OnClickListener {

	/**
	 * Two entries, one total per side, which are formatted together with the opponent name into
	 * the score line.
	 */
	private int overallScore[];
	protected TextView overallScoreView;
	protected String overallScoreFormat, overallScoreText;
	protected String computerName;
	protected int computerId;
	protected int winner;
	protected TextView winnerStatusView;
	protected String winnerText;
	protected TextView instructionsView;
	protected String instructionsFormat, instructionsText;
	protected TextView nameView, atkView, defView, attrView;
	protected String cardNameFormat, cardNameText, cardAtkFormat,
			cardAtkText, cardDefFormat, cardDefText, cardAttrFormat,
			cardAttrText;
	protected final String logTag = "CardTrade ";
	/**
	 * Slots 0 to 4 hold the five cards; slot 5 shows the currently selected card.
	 */
	private ViewGroup cardSlots[];
	private ViewGroup.LayoutParams slotParams;
	private Card cards[];
	private DeckDatabaseHelper dbHelper;
	/**
	 * Packed card codes from the "deck" extra; only the first five are read.
	 */
	private int deckIds[];
	private Bundle extras;

	
	
	/**
	 * Without extras every default stays: scores of 0 and 0 from the new array, winner 0 from the
	 * field default, and opponent 0, so the screen is laid out as a win. cards is only filled when
	 * the extras carry a deck.
	 */
	@Override

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_cardtrade);
		// Locate GUI elements
		overallScore = new int[2];
		overallScoreView = (TextView) findViewById(R.id.cardtrade_overallscore);
		winnerStatusView = (TextView) findViewById(R.id.cardtrade_winnerstatus);
		instructionsView = (TextView) findViewById(R.id.cardtrade_instructions);

		nameView = (TextView) findViewById(R.id.cardtrade_nameTv);
		cardNameFormat = getResources().getString(R.string.cardsselect_cardname);
		atkView = (TextView) findViewById(R.id.cardtrade_atkTv);
		cardAtkFormat = getResources().getString(R.string.cardsselect_cardatk);
		defView = (TextView) findViewById(R.id.cardtrade_defTv);
		cardDefFormat = getResources().getString(R.string.cardsselect_carddef);
		attrView = (TextView) findViewById(R.id.cardtrade_attrTv);
		cardAttrFormat = getResources().getString(R.string.cardsselect_cardattr);

		// Get extras from previous activity
		extras = getIntent().getExtras();
		int i;
		if (extras != null) {
			// Get current game's scores
			if (extras.containsKey("overallScore")) {
				overallScore = extras
						.getIntArray("overallScore");
			} else {
				overallScore[0] = 0;
				overallScore[1] = 0;
			}
			// Get winner
			if (extras.containsKey("winner")) {
				winner = extras.getInt("winner");
			} else {
				// A missing winner defaults to 2, which every winner == 0 test treats as a loss.
				winner = 2;
			}
			// Get computer ID from previous activity
			if (extras.containsKey("computerId")) {
				computerId = extras.getInt("computerId");
			} else {
				computerId = 0;
			}
			if (extras.containsKey("deck")) {
				// Get the player cards from last game.
				deckIds = extras.getIntArray("deck");
				// Wrap them into cards
				cards = new Card[5];
				for (i = 0; i < 5; i++) {
					// Each card gets coordX 1 and its slot index as coordY, and the tap handler
					// below reads that coordY back to pick the slot. The second argument is true
					// unless player 0 won.
					cards[i] = new Card(deckIds[i], winner != 0, (short) 1, (short) i);
				}
			}
		}

		// Open DB connection
		dbHelper = new DeckDatabaseHelper(this);
		// The result is recorded, and a lost card removed below, only on the first creation, not
		// when the activity is recreated from its saved state.
		if (savedInstanceState == null) {
			dbHelper.recordResult(computerId, winner);
		}
		dbHelper.close();
		
		if(winner == 0){
			winnerText = getResources().getString(R.string.cardtrade_winner_blue);
		}
		else {
			winnerText = getResources().getString(R.string.cardtrade_winner_red);
		}
		winnerStatusView.setText(winnerText);
		// Computer names are consecutive string resources
		computerName = getResources().getString(
				R.string.opponent0
						+ computerId);
		overallScoreFormat = getResources().getString(
				R.string.cardtrade_overallscore);
		overallScoreText = String.format(overallScoreFormat, overallScore[0],
				overallScore[1], computerName);
		overallScoreView.setText(overallScoreText);
		if(winner == 0){
			instructionsFormat = getResources().getString(
					R.string.cardtrade_instructions_win);
		}
		else {
			instructionsFormat = getResources().getString(
					R.string.cardtrade_instructions_loose);
		}
		instructionsText = String.format(instructionsFormat, computerName);
		instructionsView.setText(instructionsText);
		slotParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		cardSlots = new ViewGroup[6];
		CardView cardView;
		cardSlots[5] = (ViewGroup) findViewById(R.id.cardtrade_selectedcard);
		for (i = 0; i < 5; i++) {
			// Slot ids are consecutive, so slot i is found at cardtrade_cardslot0 + i.
			cardSlots[i] = (ViewGroup) findViewById(i + R.id.cardtrade_cardslot0);
			cardView = new CardView(this, cards[i]);
			cardView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Only a winner may choose; on a loss the strongest card stays shown and taps
					// are ignored.
					if(winner == 0){
					short coordY = ((CardView)v).getCard().getCoordY();
					selectCard(coordY);
					}
					
				}
				
			});
			cardSlots[i].addView(cardView, slotParams);
		}
		if(winner == 0){
			// Show no card selected
			selectCard(-1);
		}
		else {
			// On a loss the strongest card is shown and, on first creation only, removed from the
			// stored deck by its packed code.
			int selected = findStrongestCard();
			selectCard(selected);
			if (savedInstanceState == null) {
				dbHelper.removeCard(cards[selected].pack());
			}
		}
		View buttonWithout = findViewById(R.id.cardtrade_continue_without);
		buttonWithout.setOnClickListener(this);
		
		View buttonLoose = findViewById(R.id.cardtrade_continue_loose);
		buttonLoose.setOnClickListener(this);
		
		View buttonWith = findViewById(R.id.cardtrade_continue_with);
		buttonWith.setOnClickListener(this);
		
		
		// A win offers taking the selected card or continuing without one; a loss offers only the
		// continue_loose button.
		if(winner == 0){
			buttonLoose.setVisibility(View.INVISIBLE);
		}
		else {
			buttonWithout.setVisibility(View.INVISIBLE);
			buttonWith.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Set by a dialog button just before proceed is called: CardSelection for another game, or
	 * null so that proceed only finishes.
	 */
	Class nextActivity;
	/**
	 * A new dialog is built on every accepted click; only the latest one is held here for its
	 * buttons to dismiss.
	 */
	Dialog exitDialog;
	@Override
	public void onClick(View v) {
		// continue_without and continue_loose go straight to the dialog; only continue_with stores
		// a card first.
		switch(v.getId()){
		case R.id.cardtrade_continue_with:
			// Taking a card needs a selection; with none the click is ignored and no dialog opens.
			// Only the first press adds the card; after a cancelled dialog a press only reopens it.
			if(selected != -1){
				if(!cardTaken){
					dbHelper.addCard(cards[selected].pack());
					dbHelper.close();
					cardTaken = true;
				}
			}
			else
				return;
			break;
		default:
			break;
		}
		// Ask a question, restart game or exit ?
		exitDialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		exitDialog.setContentView(R.layout.template_dialog_start);
		exitDialog.setCancelable(true);
		// Set the dialog's title and message
		TextView tv = (TextView) exitDialog
				.findViewById(R.id.dialogStart_title);
		tv.setText(getString(R.string.cardtrade_activity));
		tv = (TextView) exitDialog.findViewById(R.id.dialogStart_message);
		tv.setText(getString(R.string.anothergame_question));

		// Set up the different callbacks for each dialogue buttons
		// Start the appropriate activity
		Button btn = (Button) exitDialog
				.findViewById(R.id.dialogStart_buttonYes);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nextActivity = CardSelection.class;
				proceed();
				exitDialog.dismiss();
			}

		});

		// Return to the menu
		btn = (Button) exitDialog.findViewById(R.id.dialogStart_buttonNo);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nextActivity = null;
				proceed();
				exitDialog.dismiss();
			}

		});

		exitDialog.show();
		
		}
	/**
	 * -1 means no card is chosen; any other value is an index from 0 to 4 into cards.
	 */
	private int selected = -1;
	/**
	 * Guards the database insert in onClick; it starts false.
	 */
	private boolean cardTaken;
	
	/**
	 * Returns the index of the highest rank score. The strict comparison keeps the lowest index on
	 * a tie.
	 */
	private int findStrongestCard(){
		int maxIndex;
		int maxRank = -999;
		maxIndex = 0;
		Card card;
		int i, code, attackScore, rankScore;
		for(i=0; i<5;i++){
			card = cards[i];
			code = card.pack();
			// Rank: twice the attack times the average defense, plus the count of set bits 14 to 21
			attackScore = ((code >> 10) & 0xf) * 2;
			rankScore = Card.averageStat(code) * attackScore;
			for(int j=0; j<8; j++){
				rankScore+=(code >> (14 + j)) & 1;
			}
			// Every card loses the same 4, so this never changes which index wins.
			rankScore-=4;
			if(rankScore > maxRank){
				maxRank = rankScore;
				maxIndex = i;
			}
		}
		return maxIndex;
	}
	
	/**
	 * Index -1 fills the detail area with the hidden card image and the default texts. Any other
	 * value must be 0 to 4 and fills the name, attack, defense and attribute lines and puts a
	 * fresh CardView in slot 5.
	 */
	public final void selectCard(int index){
		selected = index;
		if(index >=0){
		// The displayed number is getNumber() + 1, so card 0 is shown as number 1.
		final Card card = cards[index];
		// Card names are consecutive string resources
		cardNameText = String.format(cardNameFormat, card.getNumber() + 1,
				getResources().getString(
						R.string.card0
								+ card.getNumber()));
		cardAtkText = String.format(cardAtkFormat, card.getAttack());
		cardDefText = String.format(cardDefFormat, card.getDefense());
		cardAttrText = String.format(cardAttrFormat, Card
				.describeAttribute(card.pack(), this));
		nameView.setText(cardNameText);
		atkView.setText(cardAtkText);
		defView.setText(cardDefText);
		attrView.setText(cardAttrText);
		CardView cardView = new CardView(this,
				card);
		// The copy in slot 5 has its click listener cleared, so a tap on it never reaches
		// selectCard.
		cardView.setOnClickListener(null);
		// The previous view is removed first so that slot 5 holds a single child.
		cardSlots[5].removeAllViews();
		cardSlots[5].addView(cardView, slotParams);
		}
		else{
			
			Drawable dr = getResources()
			.getDrawable(R.drawable.hidden);
			ImageView iv = new ImageView(this);
			iv.setImageDrawable(dr);
			cardSlots[5].removeAllViews();
			cardSlots[5].addView(iv, slotParams);
			nameView.setText(getResources().getString(R.string.cardsselect_carddefaultname));
			atkView.setText(getResources().getString(R.string.cardsselect_carddefaultatk));
			defView.setText(getResources().getString(R.string.cardsselect_carddefaultdef));
			attrView.setText(getResources().getString(R.string.cardsselect_carddefaultattr));
		}
	}
	/**
	 * The same extras are passed on, so CardSelection receives the scores, winner, opponent id and
	 * deck this screen was started with. finish runs in both cases.
	 */
	public final void proceed(){
		// Change activity if needed
		if (nextActivity != null) {
			Intent i = new Intent(this, nextActivity);
			i.putExtras(extras);
			startActivity(i);
		}
		// Terminate current activity
		finish();

	}

}
