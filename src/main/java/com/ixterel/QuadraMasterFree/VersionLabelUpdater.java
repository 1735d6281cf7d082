/*
 * A Runnable that sets the main menu's version label to the free-version string; it touches views,
 * so it belongs on the UI thread.
 */
package com.ixterel.QuadraMasterFree;

import android.widget.TextView;

final class VersionLabelUpdater implements Runnable {

	final MainMenu menu;

	VersionLabelUpdater(MainMenu mainMenu) {
		menu = mainMenu;
	}

	public final void run() {
		((TextView)menu.findViewById(R.id.mainMenu_versionLabel)).setText(menu.getString(R.string.app_version_tag_free));
	}
}
