package com.ixterel.QuadraMasterFree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

/** Show when asking to replay a game. */
public class AnotherGame extends Activity implements OnClickListener {
	/**
	 * Stays 2 unless the launching extras carry both gameModeFast and rulesSet, and it is passed
	 * on unchanged when replaying.
	 */
	protected int gameModeFast = 2;
	/**
	 * Replaced only together with gameModeFast, so a bundle carrying only one of the two keys
	 * leaves both at their defaults.
	 */
	protected int rulesSet = 7;
	protected int gameMode;
	protected int winner;
	protected int[] overallScore;
	protected TextView overallScoreView,
						winnerView;
	protected String	overallScoreFormat,
						overallScoreText,
						winnerText;
	private DeckDatabaseHelper dbHelper;
	protected int computerId;
	
	// Respond to buttons
	public void onClick(View v) {
		// Stays null for any button but Yes, so only Yes starts a new game; every button closes
		// this screen.
		Class<QuadraMaster> nextActivity = null;
		Bundle bundle = new Bundle();
		// First, set the next activity
		switch (v.getId()) {
		case R.id.anothgame_button_yes:
			// Set next activity to the game
			nextActivity = QuadraMaster.class;
			// Set up bundle
			bundle.putInt("gameModeFast", gameModeFast);
			bundle.putInt("rulesSet", rulesSet);
			bundle.putInt("gameMode", gameMode);
			bundle.putInt("computerId", computerId);
			// The incoming score array goes back out as it is, so the next game continues the
			// running totals.
			bundle.putIntArray("overallScore", overallScore);
			break;

		default:
			;
			break;
		}
		// Then, set Intent and start activity
		if (nextActivity != null) {
			Intent intent = new Intent(this, nextActivity);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		// Runs after startActivity as well, so this screen never stays on the back stack.
		finish();
		
	}
	
	// Initialization
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set the content view
		setContentView(R.layout.layout_anothergame);
		// Create overall score array
		overallScore = new int[2];
		// Set references for widgets
		overallScoreView = (TextView) findViewById(R.id.anothgame_overallScore2);
		winnerView = (TextView) findViewById(R.id.anothgame_winner);
		// Retrieve data sent to activity
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("overallScore")) {
				// Swaps in the sender's array in place of the fresh two-slot array; the format
				// below reads indexes 0 and 1.
				overallScore = bundle.getIntArray("overallScore");
			} else {
				overallScore[0] = 0;
				overallScore[1] = 0;
			}
			if (bundle.containsKey("gameModeFast") && bundle.containsKey("rulesSet")) {
				gameModeFast = bundle.getInt("gameModeFast");
				rulesSet = bundle.getInt("rulesSet");
			}
			if (bundle.containsKey("winner")) {
				winner = bundle.getInt("winner");
			} else {
				// A missing winner counts as 2, which falls through to the draw text and is
				// recorded as such in mode 2.
				winner = 2;
			}
			if (bundle.containsKey("gameMode")) {
				gameMode = bundle.getInt("gameMode");
			} else {
				gameMode = 0;
			}
			// computerId is read only in mode 2, the only mode that records a result.
			if (gameMode == 2) {
				if (bundle.containsKey("computerId")) {
					computerId = bundle.getInt("computerId");
				} else {
					computerId = 0;
				}
			}
		}
		// Without extras gameMode stays 0, so nothing is recorded; a screen recreated from its saved
		// state has recorded its result already.
		if (gameMode == 2 && savedInstanceState == null) {
			dbHelper = new DeckDatabaseHelper(this);
			dbHelper.recordResult(computerId, winner);
			dbHelper.close();
		}
		if (winner == 0) {
			winnerText = getResources().getString(R.string.anothergame_winner_blue);
		} else if (winner == 1) {
			winnerText = getResources().getString(R.string.anothergame_winner_red);
		} else {
			winnerText = getResources().getString(R.string.anothergame_drawgame);
		}
		winnerView.setText(winnerText);
		// Set the overall score label
		overallScoreFormat = getResources().getString(R.string.anothergame_overallscore2);
		// Display the overall score
		overallScoreText = String.format(	overallScoreFormat,
											overallScore[0],
											overallScore[1] );
		overallScoreView.setText(overallScoreText);
		
		// Set the Yes/No buttons
		findViewById(R.id.anothgame_button_yes).setOnClickListener(this);
		findViewById(R.id.anothgame_button_no).setOnClickListener(this);
	}
}
