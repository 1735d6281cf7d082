package com.ixterel.QuadraMasterFree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class QuadraMaster extends Activity
{
	/**
	 * Id du joueur Computer le cas échéant (0 si deux joueurs humains)
	 */
	protected int computerId;
	
	/*
	 * Compteur de jeux terminés
	 */
	protected int gameOverCount = 0;
	
	 /*
     * Compteur de lancements de la prochaine activité.
     */
    protected int launchCount = 0;
    
	/*
	 * Mode de jeu (0 : deux joueurs, 1 : un joueur, 2 : carrière)
	 */
	protected int gameMode;
	/*
	 * Game mode pour le FastGame (1 à 3 : solo, sinon deux joueurs)
	 */
	protected int fastGameMode = 2;
	/**
	 * Règles choisies dans le FastGame.
	 */
	protected int fastRulesSet = 0x07;
	
	/**
     * Règles de la partie
     */
    protected boolean rulesOpen;
    protected boolean rulesBlocks;
    protected boolean rulesCombos;
    protected boolean rulesNoLoop;
    
	/* Propriétés des variables de jeu */
	protected BoardView boardView;
	protected Board boardModel;
	protected CardView selectedPiece;
	protected ViewGroup.LayoutParams layoutParams;
	
	
	/**
	 * Toast affiché lors d'une combo
	 */
	protected Toast comboToast;
	
	/**
	 * Player decks with their views
	 */
	protected Hand player1Deck;
	protected Hand player2Deck;
	
	protected HandView player1View;
	protected HandView player2View;
	
	/**
	 * Computer AI Thread
	 */
	protected ComputerMoveTask computerAi;

	/**
	 * Gestion des calculs en background/ihm
	 */
	protected GameController gameController;
	
	/**
	 * Handler for AI Task & turn changes
	 */
	protected Handler uiHandler;
	
	/**
	 * Handler des timers de jeu
	 */
	protected DelayedTask turnTask;
	
	/**
	 * Couples de cartes posés sur le plateau (assisstant au combat)
	 */
	protected Card[] playerCards;
	
	/**
     * Templates strings
     */
	protected int difficulty;
	protected String title;
	protected String headerFormat;
	
	protected String difficultyEasy;
	protected String difficultyMedium;
	protected String difficultyHard;
	protected String difficultyUndefined;
	
	protected String modeOnePlayer;
	protected String modeTwoPlayer;
	protected String modeCareer;
	
	protected String redScoreFormat;
	protected String blueScoreFormat;
    /**
     * Store overall score of players
     */
    protected int[] overallScores;
    protected int totalScore;
    protected int blueScore;
    protected int redScore;
    
    protected TextView blueScoreView;
    protected TextView redScoreView;
    protected TextView infoTextView;
    /**
     * State flags for *this* QuadraMaster
     */
    protected int stateFlags = 0;
    
    /**
     * Partie terminée (bit 2 des drapeaux d'état)
     */
    private boolean isGameOver()
    {	
    	// Bit 2 of stateFlags marks the game as over. It is set by updateScores once blue plus red
    	// reaches 10, via stateFlags | 4.
    	return ((stateFlags >> 2) & 1) == 1 ;
    }
    
    /**
     * Database Support
     */
    private DeckDatabaseHelper gameHelper;
    
    public final DeckDatabaseHelper getGameHelper()
    {
    	return gameHelper;
    }
    
    /**
     * Others dialogs
     */
    private AlertDialog.Builder turnDialogBuilder;
    Dialog exitDialog;
    
    /**
     * Log tag
     */
    private final String logTag = "QuadraMaster ";
    
    
    private String buildRulesText()
    {
    	String rulesText = " " + (rulesOpen ? getString(R.string.fastgame_gamerules_open) : getString(R.string.fastgame_gamerules_close) );
    	
    	if ( rulesBlocks )	rulesText += " " + getString(R.string.layoutinto_vSplit) + " " + getString(R.string.fastgame_gamerules_blocks);
    	if ( rulesCombos ) rulesText += " " + getString(R.string.layoutinto_vSplit) + " " + getString(R.string.fastgame_gamerules_combos);
    	// The loop label is shown only when bit 8 of the rule set was present.
    	if ( !rulesNoLoop )	rulesText += " " + getString(R.string.layoutinto_vSplit) + " " + getString(R.string.fastgame_gamerules_loop);
    	
    	return rulesText;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_game);
        
        // Keep on
  		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  		
  		// Database
  		gameHelper = new DeckDatabaseHelper( this );
  		
  		overallScores = new int[2];
  		int [] myDeck = null;
  		
		// Read game mode and decks
		boolean hasDeck = false;
		Card []deck = new Card[5];
		
		// Combo toast
		comboToast = new Toast(this);
		Drawable combo = this.getResources().getDrawable(R.drawable.combo);
		ImageView comboCtn = new ImageView(this);
		
		comboCtn.setImageDrawable(combo);
		comboToast.setDuration(Toast.LENGTH_SHORT);
		comboToast.setView(comboCtn);
		
		// Strings
		difficultyEasy = getResources().getString(R.string.opt_difficulty_easy);
		difficultyMedium = this.getResources().getString(R.string.opt_difficulty_medium);
		difficultyHard = getResources().getString(R.string.opt_difficulty_hard);
		difficultyUndefined = getResources().getString(R.string.opt_difficulty_undef);
		
		modeOnePlayer = getResources().getString(R.string.opt_mode_1p);
		modeTwoPlayer = getResources().getString(R.string.opt_mode_2p);
		modeCareer = getResources().getString(R.string.opt_mode_career);
		
		String[] difficultyNames = {difficultyEasy, difficultyMedium, difficultyHard, difficultyUndefined};
		String[] playerMode = {modeTwoPlayer, modeOnePlayer, modeCareer};
		
		// Accept game mode from menu
		Bundle extras = getIntent().getExtras();
  		if ( extras != null )
        {
       		if ( extras.containsKey("gameMode") )	gameMode = extras.getInt("gameMode");
       		else									gameMode = 0;
       		 		
       		// Mode de jeu fastgame
       		if ( extras.containsKey("gameModeFast") && extras.containsKey("rulesSet") )
       		{
       			fastGameMode = extras.getInt("gameModeFast");
       			fastRulesSet = extras.getInt("rulesSet");
       		}
       		else{
       			fastGameMode = 0;
       			fastRulesSet = 7;
       		}
       		
       		// Scores
       		if ( extras.containsKey("overallScore") )
       		{
       			overallScores = extras.getIntArray("overallScore");
       		}
       		else{
       			overallScores[0] = 0;
       			overallScores[1] = 0;
       		}
       		
       		// In career mode, the rules and difficulty come from the computer opponent's tables
       		// rather than from the FastGame extras.
       		if ( gameMode == 2 )
       		{
				// Searching for static cards
				if ( extras.containsKey("deckPlayer1") )
				{
					myDeck = extras.getIntArray("deckPlayer1");
					hasDeck = true;
				}
				
				if ( extras.containsKey("computerId") )
				{
					computerId = extras.getInt("computerId");
				}
				else computerId = 0;
				
				// Getting current rules and rules number
				applyRules( GameTables.getRulesSet(computerId ));
				difficulty = GameTables.getTier(computerId);
       		}
       		else
       		{
       			// Mode hors carrière : règles du FastGame
       			applyRules(fastRulesSet);
       			// fastGameMode values 1 to 3 choose solo play at difficulty 0 to 2. Any other
       			// value becomes two players at difficulty 3. This overrides the gameMode read
       			// earlier.
       			switch ( fastGameMode )
       			{
       				case 1 : difficulty = 0; gameMode = 1; break;	// Easy
       				case 2 : difficulty = 1; gameMode = 1; break;	// Normal
       				case 3 : difficulty = 2; gameMode = 1; break;	// Hard
       				default : difficulty = 3; gameMode = 0; break;	// 2 joueurs
       			}
       		}
        }
		
		turnTask = new DelayedTask(this);
		
		playerCards = new Card[2]; 
		// Templates strings
		headerFormat = getResources().getString(R.string.game_header);
		blueScoreFormat = getResources().getString(R.string.game_scoreBlue);
		redScoreFormat = getResources().getString(R.string.game_scoreRed);
		
	    
	    blueScoreView = (TextView)findViewById(R.id.game_scoreBlueTextView);
	    redScoreView = (TextView)findViewById(R.id.game_scoreRedTextView);
	    infoTextView = (TextView)findViewById(R.id.game_infoTextView);	 
	    
	    // Difficulty 3 means two players, so the header's difficulty slot is left empty. In other
	    // modes, difficultyNames[difficulty] needs difficulty to be in 0..3, and
	    // playerMode[gameMode] needs gameMode to be in 0..2.
	    if ( difficulty == 3 )
	    {
	    	title = String.format(headerFormat,
					String.format(
							this.getString(R.string.game_static_mode),
							new Object[] {playerMode[gameMode]}
					),
					"",
					buildRulesText()
			);
	    }
	    else
	    	title = String.format(headerFormat,
	    	String.format(this.getString(R.string.game_static_mode),
	    	new Object[]{playerMode[gameMode]}),
	    	(new StringBuilder()).append(difficultyNames[difficulty]).append(" ").append(this.getString(R.string.layoutinto_vSplit)).toString(),
	    	this.buildRulesText());
	    
	    // Set screen title
	    this.setTitle(title);
		
		this.selectedPiece = null;
		this.layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		
		turnDialogBuilder = new AlertDialog.Builder(this);
		
		int min1, max1, min2, max2;
		min1 = 0; max1 = 99;
		min2 = 0; max2 = 99;
		
		// Solo mode narrows the random card ranges given to each Hand according to difficulty.
		// Two-player mode keeps 0..99 for both sides.
		if ( gameMode == 1 )
		{
			if ( difficulty == 0 )		{ min1 = 20;	max1 = 75;	min2 = 0;	max2 = 59;	}
			else if ( difficulty == 1 )	{ min1 = 30;	max1 = 85;	min2 = 30; 	max2 = 85;	}
			else 	{ min1 = 70;	max1 = 89;	min2 = 75;	max2 = 99;	}
		}
		
		/**
		 * Distribution des decks
		 */
		if ( this.gameMode != 2 )
		{
			// Créer deck random en fonction de la difficulté
			player1Deck = new Hand(true, false, min1, max1);
			player2Deck = new Hand(false, !rulesOpen, min2, max2);
		}
		else
		{
			if ( hasDeck ) // Deck statiques :)
			{
				for ( int i=0; i < 5; i++ )
				{
					// A career deck passed in extras must hold at least 5 packed card ids.
					deck[i] =  new Card( myDeck[i], true, (short )10, (short )i );
				}
				
				player1Deck = new Hand(true, deck[0], deck[1], deck[2], deck[3], deck[4]);
			}
			else
			{
				// Without a stored deck, the career player's random cards are capped at computerId
				// * 10. With computerId 0, that range is 0..0.
				player1Deck = new Hand( true, false, 0, computerId * 10 );
			}
			
			// Computer player gets bruteforced deck
			deck = GameTables.dealHand(computerId);
			player2Deck = new Hand(false, deck[0], deck[1], deck[2], deck[3], deck[4]);
		}
		
		// Create view, bind it to hand
		player1View = new HandView(this, player1Deck);
		player1View.bindHand( player1Deck );
		// Player one's cards are hidden only in two-player mode when the rules are closed. Player
		// two's cards are always hidden when the rules are closed.
		if ( gameMode == 0 )
			player1View.updateCards( !rulesOpen );
		
		player2View = new HandView( this, player2Deck );
		player2View.bindHand( player2Deck );
		player2View.updateCards( !rulesOpen );
		
		boardModel = new Board(player1Deck, player2Deck, this);
    	boardView = new BoardView(this, boardModel);
    	gameController = new GameController( this, boardModel, boardView );
    	
    	setupBoard( boardView );
    	
    	gameController.setupHands( player1View, player2View );
		if ( rulesBlocks ) gameController.dealRandomCards();
		
		// Create Opponent AI controller
        if ( this.gameMode != 0 ) 
        	computerAi = new ComputerMoveTask(this, "AI", difficulty, player2Deck);
		
		// Handler start
		uiHandler = new GameHandler(this);
		
		// Set scores
		updateScores(0);
		
		// Set turn
		updateTurnInfo( (int )(Math.random() * 2) );
		// The first nextTurn flips the random starting parity, so either colour may open. If the
		// computer side opens, its AI task is started here.
		nextTurn();
    }
	
	/**
     * Setup the board
     *
     */
	private void setupBoard( BoardView boardView )
	{
		int i, j;
		int id;
		
		boardView.setMaster(this);
		
		int cardId = 0;
		
		for ( i=0; i < 4; i ++ )
		{
			for ( j = 0; j< 4; j++ )
			{
				// The board cell ids are expected to be 16 consecutive resource ids in row-major
				// order. The click handler reverses this with id % 4 for the column and id / 4 for
				// the row.
				id = R.id.layout_board_cell0 + cardId;
				boardView.setSquare( (ViewGroup)findViewById(id), j, i );
				
				boardView.getSquare( j, i ).setOnClickListener(
							new View.OnClickListener()
							{
								public void onClick( View view )
								{
									// Position de la case à partir de son id
									int id = view.getId();
									int tposX, tposY;
									
									// The cell index is recovered from the view id: for example,
									// cell0 + 6 gives column 2 and row 1.
									id -= R.id.layout_board_cell0;
									
									tposX = id % 4;
									tposY = id / 4;
									
									// Si une carte est sélectionnée et la case libre
									if ( selectedPiece != null && gameController.getBoard().isFree( (short )tposX, (short )tposY ) )
									{
										gameController.moveCard(selectedPiece, tposX, tposY);
										selectedPiece = null;
										
										// Informer le gestionnaire que la case est prise
										gameController.getBoard().occupy( (short )tposX, (short )tposY );									
									}
								}
							}
					);
				
				cardId++; // Next id
			}
		}
		
		// Emplacements des mains
		for ( i=0; i < 5; i++ )
		{
			// First layer used as a slot to be filled with placed cards
			boardView.setFirstHandSlot( (ViewGroup )findViewById(
					R.id.layout_board_hand0 + ( i * 2)
			), i);
			
			// Second layer used as a panel
			boardView.setFirstPanel( (ViewGroup )findViewById(
					R.id.layout_board_hand0_move + ( i * 2)
			), i);
			
			boardView.setSecondHandSlot( (ViewGroup )findViewById(
					R.id.layout_board_hand1 + ( i * 2 )
			), i);
			
			boardView.setSecondPanel( (ViewGroup )findViewById(
					R.id.layout_board_hand1_move + ( i * 2 )
			), i);
			
			if ( boardView.getFirstHandSlot(i) != null )
			{
				boardView.getSecondHandSlot(i);
			}
		}
	}
	 
	/**
     * Effectue les réglages d'affichage du "Turn Info"
     */
    private void updateTurnInfo( int flags )
    {
    	int turn;
    	
    	// Once a game-over has been counted, later calls return before stateFlags changes. The
    	// turn state is frozen and the end action is scheduled only once.
    	if ( gameOverCount != 0 ) return;
    	
    	stateFlags = flags;
    	
    	// Calcule de l'état du jeu
    	String blueName = getString(R.string.game_colorBlue);
		String redName = getString(R.string.game_colorRed);
		final String playsFormat = getResources().getString(R.string.game_playerPlays);
    	
		String infoString;
		
		if ( isGameOver() )
		{
			infoString = getString(R.string.game_over);
			gameOverCount++;
			
			// gameOverCount is 1 only on the first game-over pass, so the delayed end-of-game
			// thread starts exactly once. Action 4 leads to the career card trade and action 5 to
			// another game.
			if ( isGameOver() && gameOverCount == 1 )
			{
				turnTask.setLongDelay();
				
				if ( gameMode == 2 ) turnTask.setAction(4);
				else turnTask.setAction(5);
				
				(new Thread(turnTask)).start();
			}
		}
		else
		{
			// The colour shown is red whenever bit 0 is set or bit 2 is set. For example, flags 1,
			// 4 and 5 all display red, and only 0 and 2 display blue.
			turn = ( flags % 2);
			
			if ( turn == 0 && flags < 4 )
				infoString = String.format(playsFormat, new Object[]{blueName});
			else
				infoString = String.format(playsFormat, new Object[]{redName});
		}
		
		infoTextView.setText( infoString );
    }
    
    /**
     * Décode les règles : bit 0 open, bit 1 blocks, bit 2 combos, bit 3 loop
     */
    private void applyRules( int rulesSet )
    {
    	// The bits are 1 for open, 2 for blocks and 4 for combos. Bit 8 is inverted: when it is
    	// clear, rulesNoLoop is true. For example, the default set 0x07 gives open, blocks and
    	// combos with no loop.
    	rulesOpen = (rulesSet & 1) != 0;
    	rulesBlocks = (rulesSet & 2) != 0;
    	rulesCombos = (rulesSet & 4) != 0;
    	rulesNoLoop = (rulesSet & 8) == 0;
    }
    
    /**
     * Back key opens the exit dialog; all keys are consumed
     */
    public @Override boolean onKeyDown ( int keyCode, KeyEvent msg)
    {
    	// Only Back opens the exit dialog, yet every key is reported as handled. Purchase finishes
    	// the game and Close only dismisses the dialog.
    	if ( keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		exitDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
    		exitDialog.setContentView(R.layout.template_dialog_exitparty);
    		exitDialog.setTitle( getResources().getString(R.string.application_free) );
    		exitDialog.setCancelable( true );
    		
    		// Prepare close button
    		
    		Button btn = (Button )exitDialog.findViewById( R.id.dialog_exitparty_buttonClose );
    		btn.setOnClickListener(
    				new View.OnClickListener() {
    					
    					public void onClick(View v) {
    						(exitDialog ).dismiss();
    					}
    				}
    		);
    		
    		// Prepare purchase button
    		btn = (Button )exitDialog.findViewById( R.id.dialog_exitparty_buttonPurchase );
    		btn.setOnClickListener(
    				new View.OnClickListener()
    				{
    					public void onClick(View v)
    					{
    						finish();
    					}
    				}
    		);
    		
    		exitDialog.show();
    	}
    	return true;
    }
    
    
    public final CardView getSelectedPiece()
    {
    	return this.selectedPiece;
    }
    
    public final void endGame( int winMode )
    {
    	// Win mode neutre
    	int winDuel = 2;
    	
    	Class<?> nextActivity = null;
    	
    	// Only win modes 4 and 5 end the game. Any other value does nothing here.
    	if ( winMode == 4 || winMode == 5 )
		{
			Bundle data = new Bundle();
			
			comboToast.cancel();
			
			// Compter et déterminer le duel
			if ( blueScore > redScore )
    		{
				overallScores[0]++;
				data.putInt("winner", 0);
				winDuel = 1;
    		}
			else if ( blueScore < redScore )
			{
				overallScores[1]++;
				data.putInt("winner", 1);
				winDuel = 0;
			}
    		else
    		{
    			// A draw always goes to AnotherGame, even in career mode, so no cards change
    			// hands.
    			winMode = 5;
    			data.putInt("winner", 2);
    		}
			
			// Échange de cartes, ou nouvelle partie en cas d'égalité
			if ( winMode == 4 )	nextActivity = CardTrade.class;
			else if ( winMode == 5 )		nextActivity = AnotherGame.class;
			
			// Set bundle to send to active intent
			data.putInt("gameMode", gameMode);
			
			// Mode carrière
			if ( gameMode == 2)
			{
				data.putInt("computerId", computerId);
				int packedCards[] = new int[5];
				int i;
				
				// Get losing deck
				Hand losingHand = ( winDuel != 0 ) ? player2Deck : player1Deck;
				
				// Pack cards
				for ( i=0; i<5; i++ )
				{
					packedCards[i] = losingHand.getCard(i).pack();
				}
				
				data.putIntArray("deck", packedCards);
			}
			else
			{
				data.putInt("gameModeFast", fastGameMode);
				data.putInt("rulesSet", fastRulesSet);
			}
			
    		// Packer les scores
    		data.putIntArray("overallScore", overallScores);
			
    		Intent intent = new Intent(this, nextActivity );
			
			// Mode de jeu, score, bundle...
			intent.putExtras( data );
			
			// Ouverture de l'autre activité
    		launchCount++;
    		
    		// Only the first end-of-game call starts the next activity. Every call still finishes
    		// this one.
    		if ( launchCount == 1 )	
    		{
    			startActivity( intent );
    		}
			
    		// Close active window
    		finish();
		}
    }
    
	public final void setPlayerCard( Card card, int playerId )
	{
		// Player ids other than 0 and 1 are ignored, matching the two-slot array.
		if ( playerId == 0 || playerId == 1 )
		{
			playerCards[playerId] = card;
		}
	}
    
	public final void setSelectedPiece( CardView cardView )
	{
		selectedPiece = cardView;
	}
	
	public final void setComputerAi( ComputerMoveTask cmt )
	{
		computerAi = cmt;
	}
	
	/**
	 * 
	 * @param scores scores sous la forme ( scoreBlue << 4 + scoreRed )
	 */
	public final void updateScores( int scores )
	{
		// The packed score keeps blue in the upper bits and red in the low 4 bits, so red must
		// stay in 0..15. For example, 0x64 gives blue 6 and red 4, which totals 10 and so ends the
		// game.
		blueScore = scores >> 4;
		redScore = scores & 0x0F;
		totalScore = blueScore + redScore;
		
		String scoreStringBlue = String.format(blueScoreFormat, new Object[]{blueScore});
		String scoreStringRed = String.format(redScoreFormat, new Object[]{redScore});
		
		blueScoreView.setText( scoreStringBlue );
		redScoreView.setText( scoreStringRed );
		
		// The game-over bit is raised only when no turn is pending. If a turn is pending,
		// resetGame clears the pending bit first and then calls updateScores again, which lets the
		// bit be set then.
		if ( blueScore + redScore >= 10 && !isWaitingForTurn() )
			this.updateTurnInfo( stateFlags | 4 );
	}
	
	/**
	 * Tour en attente (bit 1 des drapeaux d'état)
	 */
	public final boolean isWaitingForTurn()
	{
		return ((stateFlags >> 1) & 1) == 1;
	}
	
	public final void toggleTurnPending()
	{
		if ( !isWaitingForTurn() )
		{
			// XOR with 2 sets the pending bit here only because it was checked clear just before.
			// Calling this again while a turn is pending leaves the flags unchanged.
			stateFlags = (stateFlags ^ 2);
		}
	}
	
	/**
	 * Démarque les cartes, termine le tour en attente et met à jour les scores
	 */
	public final void resetGame()
	{		
		// Unmark all cards
		Card card;
		for ( int i=0; i < 8; i++ )
		{
			// This assumes player one's card has already been recorded through setPlayerCard. If
			// playerCards[0] is still null, this throws. getAdjacent is queried for eight
			// neighbour indices.
			card = playerCards[0].getAdjacent(i);
			
			if ( card != null )
			{
				CardController.hideMarked( card );
			}
		}
		
		// Turn finished
		if ( isWaitingForTurn() )
		{
			// The pending bit is cleared before nextTurn, because nextTurn does nothing while that
			// bit is set.
			stateFlags = (stateFlags ^ 2);
			nextTurn();
		}
		
		// Fix scores
		this.updateScores( gameController.getScore() );
	}
	
	public final int getStateFlags()
	{
		return stateFlags;
	}
	
	public final void showChangePlayerDialog()
	{
		// Reveal all cards if the "open" rule is not active
		if ( rulesOpen == false )
		{
			player1View.updateCards(true);
			player2View.updateCards(true);
		}
		
		String blueName = getString(R.string.game_colorBlue);
		String redName = getString(R.string.game_colorRed);
		String changePlayerFormat = getResources().getString(R.string.game_changePlayer);
		String message = String.format(changePlayerFormat,
				new Object[] { isBlueTurn() ? blueName : redName });
		
		if ( !rulesOpen )
		{
		
			turnDialogBuilder.setMessage(message)
		       .setCancelable(false)
		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   	if ( isBlueTurn() )
		        	   	{
		        	   		// Hide blue cards
		        	   		player1View.updateCards(false);
		        	   	}
		        	   	else
		        	   		player2View.updateCards(false);
		           }
		       });
			
				AlertDialog alert = turnDialogBuilder.create();
				alert.setTitle(getString(R.string.game_next));
				alert.show();
		}
	}
	
	/** 
	 * Passe au tour suivant et lance l'action différée correspondante.
	 */
	public final void nextTurn()
	{
		if ( !isWaitingForTurn() )
		{
			// Flipping bit 0 hands the turn to the other side. While bit 1 (turn pending) is set,
			// the whole call is skipped, so a turn cannot advance twice before resetGame clears
			// the pending bit.
			updateTurnInfo( stateFlags ^ 1);	

	    	if ( !isGameOver() )
	    	{
	    		boolean start = false;
	    		
	    		if ( gameMode == 0 )
	    		{
	    			start = true;
	    			turnTask.setAction(2);
	    		}
	    		else if ( !isBlueTurn() )
	    		{
	    			// Computer AI
	    			start = true;
	    			turnTask.setAction(3);
	    			computerAi.setPhase( 0 );
	    		}
	    		
	    		if ( start ) (new Thread( turnTask )).start();
	    	}
		}
	}
	
	public final boolean isBlueTurn()
	{
		// Bit 0 of stateFlags is the turn parity: even means blue plays. nextTurn flips it with
		// XOR 1, so the random 0 or 1 passed in onCreate is flipped once before the first turn
		// starts.
		return (stateFlags % 2) == 0;
	}
	
	
	/**
	 * Getters
	 */
	public final TextView getInfoTextView() {
		return infoTextView;
	}
	
	public final Card getPlayerOneCard() {
		return playerCards[0];
	}
	
	public final ComputerMoveTask getComputerAi() {
		return computerAi;
	}
	
	public final GameController getGameController() {
		return gameController;
	}
	
	public final String getDuelSelectText() {
		return getResources().getString( R.string.game_duelSelect );
	}
	
	public final Handler getUiHandler() {
		return uiHandler;
	}
	
	public final DelayedTask getTurnTask() {
		return turnTask;
	}
	
	public final int getGameMode() {
		return gameMode;
	}

	public final boolean isCombosEnabled() {
		return rulesCombos;
	}	
	
	public final boolean isNoLoop()
	{
		return rulesNoLoop;
	}
	
	public final int getDifficulty() {
		return difficulty;
	}
	public final Toast getComboToast() {
		return comboToast;
	}
	
}
