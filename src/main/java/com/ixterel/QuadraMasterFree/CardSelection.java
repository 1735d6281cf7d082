package com.ixterel.QuadraMasterFree;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class CardSelection extends Activity implements
		OnClickListener, OnItemClickListener {
	/**
	 * Cards are kept as string maps so SimpleAdapter can bind cardName and cardStats directly.
	 */
	private String tag = "CardSelection ";
	DeckDatabaseHelper dbHelper;
	
	// ArrayList for the cards
	private HashMap selectedCardData;
	private SimpleAdapter cardAdapter;
	ArrayList cards;
	ListView cardsListView;
	
	// Dialogs
	Dialog scrapDialog;
	Dialog fullDeckDialog;
	Dialog resetDialog;
    // Used to store the name of the selected card
    protected String selectedName;
    // Used to display the name of the selected card.
    protected TextView nameView;
    protected String nameLabel;
    // Used to show the attack stat of the selected card.
    protected TextView atkView;
    protected String atkLabel;
    protected String atkText;
    // Used to show the defense stat of the selected card.
    protected TextView defView;
    protected String defLabel;
    protected String defText;
    // Used to show the attribute of the selected card.
    protected TextView attrView;
    protected String attrLabel;
    protected String attrText;
    // Used to show the deck statistics in the activity title
    protected String titleFormat;
    protected String title;
    protected LayoutParams slotLayoutParams;
    
	/**
	 * Slots 0 to 4 hold the five deck cards and slot 5 shows the selected card preview.
	 */
	ViewGroup[] cardSlots;
	/**
	 * One flag per deck slot 0 to 4; true while that slot holds a card.
	 */
	boolean[] slotUsed = new boolean[5];
	int deckSize;
	private int distinctCardCount;
	
	private int selectedSlot;
	/**
	 * -1 means no card is selected; Add and Scrap do nothing while it is negative.
	 */
	int selectedIndex = -1;
	
	/**
	 * A negative index or an empty list shows the hidden image and default labels instead of a
	 * card.
	 */
	private void showCard(int i) {
		selectedIndex = i;
		// Display a placeholder image if no cards are selected
		if (i < 0 || cards.size() <= 0) {
			Drawable drawable = getResources().getDrawable(R.drawable.hidden);
			ImageView iv = new ImageView(this);
			iv.setImageDrawable(drawable);
			cardSlots[5].removeAllViews();
			cardSlots[5].addView(iv, slotLayoutParams);
			// Display default information
			nameView.setText(getResources().getString(R.string.cardsselect_carddefaultname));
	        atkView.setText(getResources().getString(R.string.cardsselect_carddefaultatk));
	        defView.setText(getResources().getString(R.string.cardsselect_carddefaultdef));
	        attrView.setText(getResources().getString(R.string.cardsselect_carddefaultattr));
			
		// Display the selected card if it exists in the deck
		} else {
			// Grab the card being selected from the ArrayLists
			@SuppressWarnings("unchecked")
			HashMap item = (HashMap) cards.get(i);
			// Decode the information so it can be displayed properly
			int cardInt = Integer.parseInt((String) item.get("cardInt"));
			selectedName = (String) item.get("cardName");
			// Attack sits in 4 bits starting at bit 10, so it ranges 0 to 15; for example 0x2C00
			// gives 11.
			atkText = String.format(atkLabel, (cardInt>>10) & 0xf);
			defText = String.format(defLabel, Card.averageStat(cardInt));
			attrText = String.format(attrLabel, Card.describeAttribute(cardInt, this));
			// Show
			nameView.setText(selectedName);
	        atkView.setText(atkText);
	        defView.setText(defText);
	        attrView.setText(attrText);
	        // Show the selected card
	        CardView cardView =	new CardView (	this,
												new Card(	cardInt,
															true,
															(short) 1,
															(short) 1 ) );
	        // The preview is display only, so clicks on it are ignored.
	        cardView.setOnClickListener(null);
	        cardSlots[5].removeAllViews();
	        cardSlots[5].addView(cardView, slotLayoutParams);
		}
	}
	
	// Load the deck from the database
	private void loadDeck(boolean countOnly) {
		// With countOnly the in-memory list is kept and only deckSize and distinctCardCount are
		// refreshed.
		if (!countOnly) {
			cards.clear();
		}
		String[] columns = { "cardId", "cardCode" };
		String[] countColumns = { "count(DISTINCT cardId)" };
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(	"deck", columns, null, null,
									null, null, "cardId" );
        startManagingCursor(cursor);
        int count = 0;
		while (cursor.moveToNext()) {
			if (!countOnly) {
				// Add card item to the data
				selectedCardData = new HashMap();
		        int id = cursor.getInt(0);
		        int cardInt = cursor.getInt(1);
		        selectedCardData.put("cardId", String.valueOf(id));
				selectedCardData.put("cardInt", String.valueOf(cardInt));
				// Card names are consecutive string resources indexed by card id
			    selectedCardData.put("cardName", new StringBuilder(String.valueOf(id + 1)).append(" - ").append(getResources().getString(R.string.card0 + id)).toString());
			    selectedCardData.put("cardStats", Card.describeCard(cardInt));
				cards.add(selectedCardData);
			}
	        count++;
		}
		// Counts every row, duplicates included; the second query counts distinct ids only.
		deckSize = count;
        Cursor countCursor = db.query(	"deck", countColumns,
									null, null, null, null, null);
        startManagingCursor(countCursor);
        while (countCursor.moveToNext()) {
        	distinctCardCount = countCursor.getInt(0);
        }
        db.close();
	}
	
	public final CardSelection getActivity() {
		return this;
	}
	
	public final void reselect() {
		int cardIndex;
		// Clamps the old selection to the last index; on an empty list this gives -1 and shows the
		// placeholder.
		cardIndex = cards.size() - 1;
	    if (selectedIndex <= cardIndex) {
	    	cardIndex = selectedIndex;
	    }
	    showCard(cardIndex);
		cardsListView.setSelection(cardIndex);
	}
	
	public final void updateTitle() {
		// Show deck statistics such as the number of cards in the deck
		title = String.format(titleFormat, deckSize, distinctCardCount, 100);
		setTitle(title);
	}
	
	public final void removeSelected() {
		// Expects selectedIndex to be a valid list position.
		cards.remove(selectedIndex);
		refreshList();
	}
	
	public final void addCard(Card card) {
		selectedCardData = new HashMap();
        short number = card.getNumber();
        int cardInt = card.pack();
        selectedCardData.put("cardId", String.valueOf(number));
		selectedCardData.put("cardInt", String.valueOf(cardInt));
	    selectedCardData.put("cardName", new StringBuilder(String.valueOf(number + 1)).append(" - ").append(getResources().getString(R.string.card0 + number)).toString() );
	    selectedCardData.put("cardStats", Card.describeCard(cardInt));
	    // Determine position to add new card
	    int insertLocation = 0;
	    while (insertLocation < cards.size()) {
	    	// Cards are compared by their id number.
	    	if (number < Integer.parseInt( (String) ( (HashMap) cards.get(insertLocation)).get("cardId") ) ) {
	    		break;
	    	}
	    	insertLocation++;
	    }
		cards.add(insertLocation, selectedCardData);
		refreshList();
	}
	
	public final void refreshList() {
		// Initialize listview and adapter
		cardAdapter = new SimpleAdapter(	getBaseContext(), cards, R.layout.template_cardselect, new String[] { "cardName", "cardStats" },
											new int[] { R.id.template_cardselect_cardNameTv, R.id.template_cardselect_cardStatsTv });
		cardsListView.setAdapter(cardAdapter);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			
		// Cancel - go back to main menu
		case R.id.cardselect_buttonBack:
			finish();
			break;
			
		// Discard currently selected card
		case R.id.cardselect_buttonReset:
			// Create scrap dialog if a card is selected
			if (selectedIndex >= 0) {
				// Create layout
				scrapDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
				scrapDialog.setContentView(R.layout.template_dialog_scrap);
				scrapDialog.setCancelable(true);
				
				// Set up Yes button
				( (Button) scrapDialog.findViewById(R.id.dialogScrap_buttonYes)).setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						// Get the int for the card being selected
						@SuppressWarnings("unchecked")
						HashMap item = (HashMap) cards.get(selectedIndex);
						// The database row is removed by its packed card value rather than by list
						// position.
						int cardInt = Integer.parseInt( (String) item.get("cardInt"));
						// Delete card from database
						dbHelper.removeCard(cardInt);
						// Delete card from the list
						removeSelected();
						// Reload deck
						loadDeck(true);
						// Show number of cards left in deck
						updateTitle();
						// Reselect
						reselect();
						// If less than 5 cards are present, ask again for a starter deck
						if (deckSize < 5) {
							// Show reset prompt
							showResetDialog();
						}
						// Dismiss dialog
						scrapDialog.dismiss();
					} }
				);
				// Set up No button
				( (Button) scrapDialog.findViewById(R.id.dialogScrap_buttonNo) ).setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						// Dismiss dialog
						scrapDialog.dismiss();
					} }
				);
				
				// Launch dialog
				scrapDialog.show();
			}
			break;
		
		// Add currently selected card to the upper deck
		case R.id.cardselect_buttonAdd:
			if (selectedIndex >= 0) {
				// Find available slot for the new card
		        selectedSlot = 5;
		        // Takes the lowest free slot, so slots fill from 0 upward.
		        for (int slot=0; slot < 5; slot++) {
		        	if (!slotUsed[slot]) {
			        	selectedSlot = slot;
			        	slotUsed[slot] = true;
			        	break;
		        	}
		        }
		        // Create the new card
		        if (selectedSlot < 5) {
		        	@SuppressWarnings("unchecked")
					HashMap item = (HashMap) cards.get(selectedIndex);
		        	// The slot number is stored as the card's Y coordinate so a click can later
		        	// find and free that slot.
		        	Card card =	new Card(	Integer.parseInt( (String) item.get("cardInt")),
		        							true,
		        							(short) 1,
		        							(short) selectedSlot );
		        	CardView cardView = new CardView(this, card);
		        	cardView.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							CardView button = (CardView) v;
							// Free the card slot
			                short deckSlot = button.getCard().getCoordY();
			                if (slotUsed[deckSlot]) {
			                	slotUsed[deckSlot] = false;
			                	cardSlots[deckSlot].removeAllViews();
			                }
			                // Put card back into the list
			                addCard(button.getCard());
			                // Highlight card
		                	cardsListView.setSelection(cards.indexOf(selectedCardData));
						}
					});
		        	// Remove the selected card from the player's deck
		        	removeSelected();
		        	// removeSelected runs before reselect so the clamp uses the shortened list.
		        	cardSlots[selectedSlot].addView(cardView, slotLayoutParams);
		        	reselect();
		        	// Check if the deck has 5 cards
		        	if (slotUsed[0] && slotUsed[1] && slotUsed[2] && slotUsed[3] && slotUsed[4]) {
		        		// Show the next-activity prompt
		        		fullDeckDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		        		fullDeckDialog.setContentView(R.layout.template_dialog_start);
		        		fullDeckDialog.setCancelable(true);
		        		fullDeckDialog.findViewById(R.id.dialogStart_buttonYes).setOnClickListener(new OnClickListener() {
		        			public void onClick(View v) {
		        				Intent intent = new Intent(getActivity(), QuadraMaster.class);
		        				Bundle bundle = getActivity().getIntent().getExtras();
		        				int[] deck = new int[5];
		        				for (int i = 0; i < 5; i++) {
		        					// Every slot 0 to 4 holds exactly one CardView here.
		        					deck[i] = ((CardView) cardSlots[i].getChildAt(0)).getCard().pack();
		        				}
		        				// Writes into the extras this screen was started with, so the game
		        				// gets those settings plus the chosen deck.
		        				bundle.putIntArray("deckPlayer1", deck);
		        				intent.putExtras(bundle);
		        				fullDeckDialog.dismiss();
		        				startActivity(intent);
		        				finish();
		        			}
		        		});
		        		fullDeckDialog.findViewById(R.id.dialogStart_buttonNo).setOnClickListener(new OnClickListener() {
		        			public void onClick(View v) {
		        				// Put the card just added back in the list
		        				int slot = selectedSlot;
		        				slotUsed[slot] = false;
		        				CardView cardView = (CardView) cardSlots[slot].getChildAt(0);
		        				cardSlots[slot].removeAllViews();
		        				addCard(cardView.getCard());
		        				fullDeckDialog.dismiss();
		        			}
		        		});
		        		fullDeckDialog.show();
		        	}
		        }
			}
			break;
			
		default:;
		}
	}
	
	public final void showResetDialog() {
		// Create layout
		resetDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		resetDialog.setContentView(R.layout.template_dialog_start);
		resetDialog.setCancelable(true);
		
		// Set label
		( (TextView) resetDialog.findViewById(R.id.dialogStart_title) ).setText(getString(R.string.cardsselect_cardreset_title));
		( (TextView) resetDialog.findViewById(R.id.dialogStart_message) ).setText(getString(R.string.cardsselect_cardreset_message));
		
		// Set up Yes button
		( (Button) resetDialog.findViewById(R.id.dialogStart_buttonYes) ).setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Reloads the list in full because resetDeck replaces the stored cards.
				dbHelper.resetDeck();
				// Reload deck
				loadDeck(false);
				refreshList();
				// Show number of cards left in deck
				updateTitle();
				// Dismiss dialog
				resetDialog.dismiss();
			} }
		);
		// Set up No button
		( (Button) resetDialog.findViewById(R.id.dialogStart_buttonNo) ).setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Dismiss dialog
				resetDialog.dismiss();
			} }
		);

		// Launch dialog
		resetDialog.show();
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set the view
		setContentView(R.layout.layout_cardselection);
		// Set up deck database
		dbHelper = new DeckDatabaseHelper(this);
		// Keep the screen from locking up
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		// Set up card slot array
		slotLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// Six entries: the five deck slots plus the preview at index 5.
		cardSlots = new ViewGroup[6];
		cardSlots[5] = (ViewGroup) findViewById(R.id.cardselectSelected);
		for (int slot = 0; slot < 5; slot++) {
			// Requires the five slot view ids to be consecutive, starting from cardselectSlot1.
			cardSlots[slot] = (ViewGroup) findViewById(R.id.cardselectSlot1 + slot);
		}

		// Set up card-related labels
        nameView = (TextView) findViewById(R.id.cardselect_nameTv);
        nameLabel = getResources().getString(R.string.cardsselect_cardname);
        atkView = (TextView) findViewById(R.id.cardselect_atkTv);
        atkLabel = getResources().getString(R.string.cardsselect_cardatk);
        defView = (TextView) findViewById(R.id.cardselect_defTv);
        defLabel = getResources().getString(R.string.cardsselect_carddef);
        attrView = (TextView) findViewById(R.id.cardselect_attrTv);
        attrLabel = getResources().getString(R.string.cardsselect_cardattr);
		titleFormat = getResources().getString(R.string.cardsselect_activity);
		// Show the initial card
		showCard(-1);

        // Initialize listview
        cardsListView = (ListView)findViewById(R.id.cardsListView);
		// Set the "Add" button
		findViewById(R.id.cardselect_buttonAdd).setOnClickListener(this);
		// Set the "Reset" button
		findViewById(R.id.cardselect_buttonReset).setOnClickListener(this);
		// Set the "Cancel" button
		findViewById(R.id.cardselect_buttonBack).setOnClickListener(this);
		// Load deck from database
		cards = new ArrayList();
		loadDeck(false);
		refreshList();
		// Set card selection listener
		cardsListView.setOnItemClickListener(this);
		// Show number of cards left in deck
		updateTitle();
		// If less than 5 cards are present, ask again for a starter deck
		if (deckSize < 5) {
			// Show reset prompt
			showResetDialog();
		}
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Object item = cardsListView.getItemAtPosition(position);
	    if (item instanceof HashMap) {
	        selectedCardData = (HashMap)item;
	    }
	    // The list position is used directly as the index into cards.
	    showCard(position);
	}
}
