/*
 * Drives the menu screen from the package's launch intent. It checks the version label, then
 * clicks the fast game and career buttons and checks the extras on the intent each one starts.
 * Finally it builds the two target activities from those intents and checks that neither finishes
 * during setup.
 */
package com.ixterel.QuadraMasterFree;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher does and opens each screen from the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	@Test
	public void launcherOpensMenuWhoseButtonsStartEachMode() throws Exception {
		// The menu class is taken from the launch intent rather than named, so the test also
		// checks which activity the package declares as its launcher.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.ixterel.QuadraMasterFree");
		Activity menu = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		assertEquals(menu.getString(R.string.app_version_tag_free),
				((TextView) menu.findViewById(R.id.mainMenu_versionLabel)).getText().toString());

		// QuadraMaster's own defaults: normal, open + blocks + combos
		menu.findViewById(R.id.mainMenu_buttonFastGame).performClick();
		// getNextStartedActivity takes the intent off the shadow's queue, so each click is read
		// once.
		Intent fast = shadowOf(menu).getNextStartedActivity();
		assertEquals(QuadraMaster.class.getName(), fast.getComponent().getClassName());
		assertEquals(2, fast.getIntExtra("gameModeFast", -1));
		assertEquals(7, fast.getIntExtra("rulesSet", -1));

		((Spinner) menu.findViewById(R.id.mainMenu_mode)).setSelection(0);
		((CheckBox) menu.findViewById(R.id.mainMenu_rule0)).setChecked(false);
		((CheckBox) menu.findViewById(R.id.mainMenu_rule3)).setChecked(true);
		// Unchecking rule0 drops bit 1 and checking rule3 adds bit 8, so the rules go from 1|2|4 =
		// 7 to 2|4|8 = 14; spinner position 0 is sent as mode 0.
		menu.findViewById(R.id.mainMenu_buttonFastGame).performClick();
		fast = shadowOf(menu).getNextStartedActivity();
		assertEquals(0, fast.getIntExtra("gameModeFast", -1));
		assertEquals(2 | 4 | 8, fast.getIntExtra("rulesSet", -1));

		Spinner opponents = (Spinner) menu.findViewById(R.id.mainMenu_opponent);
		assertEquals(7, opponents.getCount());
		// Each opponent entry joins its name, tier and rule list with " | "; position 4 must match
		// the same three lookups for id 4.
		assertEquals(menu.getString(R.string.opponent0 + 4) + " | " + GameTables.getTierName(menu, 4) + " | "
				+ GameTables.describeOptions(menu, 4), opponents.getItemAtPosition(4));
		opponents.setSelection(4);
		menu.findViewById(R.id.mainMenu_buttonCareer).performClick();
		Intent career = shadowOf(menu).getNextStartedActivity();
		assertEquals(CardSelection.class.getName(), career.getComponent().getClassName());
		// The career intent carries gameMode 2 and the selected opponent position as computerId.
		assertEquals(2, career.getIntExtra("gameMode", -1));
		assertEquals(4, career.getIntExtra("computerId", -1));

		// Each intent opens its screen
		Activity game = Robolectric.buildActivity(QuadraMaster.class, fast).setup().get();
		// isFinishing false shows the screen did not close itself on the extras it was given.
		assertEquals(false, game.isFinishing());
		Activity deck = Robolectric.buildActivity(CardSelection.class, career).setup().get();
		assertEquals(false, deck.isFinishing());
	}
}
