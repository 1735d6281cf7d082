package com.ixterel.QuadraMasterFree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

/**
 * Start screen: a fast game (mode and rules) or a career game against one of the seven opponents.
 */
public class MainMenu extends Activity implements View.OnClickListener
{
	protected Spinner modeSpinner;
	protected Spinner opponentSpinner;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_mainmenu);
		runOnUiThread(new VersionLabelUpdater(this));

		// Fast game modes, as QuadraMaster reads gameModeFast: 0 two players, 1 to 3 easy to hard
		String[] modes = { getString(R.string.opt_mode_2p), getString(R.string.opt_difficulty_easy),
				getString(R.string.opt_difficulty_medium), getString(R.string.opt_difficulty_hard) };
		modeSpinner = (Spinner)findViewById(R.id.mainMenu_mode);
		modeSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, modes));
		modeSpinner.setSelection(2);

		// Career opponents 0 to 6: name, tier and rules
		String[] opponents = new String[7];
		String split = " " + getString(R.string.layoutinto_vSplit) + " ";
		for (int id = 0; id < 7; id++)
		{
			opponents[id] = getString(R.string.opponent0 + id) + split + GameTables.getTierName(this, id)
					+ split + GameTables.describeOptions(this, id);
		}
		opponentSpinner = (Spinner)findViewById(R.id.mainMenu_opponent);
		opponentSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, opponents));

		findViewById(R.id.mainMenu_buttonFastGame).setOnClickListener(this);
		findViewById(R.id.mainMenu_buttonCareer).setOnClickListener(this);
	}

	public void onClick(View v)
	{
		Intent intent;
		if (v.getId() == R.id.mainMenu_buttonFastGame)
		{
			// Rule bits 1 open, 2 blocks, 4 combos, 8 loop, one check box each
			int rulesSet = 0;
			for (int i = 0; i < 4; i++)
			{
				if (((CheckBox)findViewById(R.id.mainMenu_rule0 + i)).isChecked()) rulesSet |= 1 << i;
			}
			intent = new Intent(this, QuadraMaster.class);
			intent.putExtra("gameModeFast", modeSpinner.getSelectedItemPosition());
			intent.putExtra("rulesSet", rulesSet);
		}
		else
		{
			intent = new Intent(this, CardSelection.class);
			intent.putExtra("gameMode", 2);
			intent.putExtra("computerId", opponentSpinner.getSelectedItemPosition());
		}
		startActivity(intent);
	}
}
