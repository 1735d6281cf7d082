/*
 * Keeps an SQLite store with three tables: win, loss and draw counters per opponent, a deck of
 * packed card codes, and a single information row. onCreate builds and seeds all three tables.
 * onUpgrade drops them and calls onCreate again, so any version change discards stored data.
 * resetStats and resetDeck each rebuild one table, while addCard and removeCard change the deck
 * one row at a time. Each public method opens the writable database for itself.
 */
package com.ixterel.QuadraMasterFree;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DeckDatabaseHelper extends SQLiteOpenHelper {

	public DeckDatabaseHelper(Context context) {

		super(context, "events.db", null, 1);
	}

	/**
	 * Inserts one row for each opponent id from 0 to 6, with every counter at zero; recordResult
	 * can only update ids created here.
	 */
	private static void seedStats(SQLiteDatabase db) {
		int i;

		for (i = 0; i < 7; i++) {
			db.execSQL("INSERT INTO stats VALUES('" + i + "', '0', '0', '0', '0')");
		}
	}

	/**
	 * Shuffles ids 0..11 by swapping each slot with a random slot (which may be itself). It then
	 * stores only the first 7 as deck rows, each with the code packed by CardTables.fromIndex. The
	 * null first value lets AUTOINCREMENT assign cardKey.
	 */
	private static void seedDeck(SQLiteDatabase db) {
		int i;
		int n;

		int[] ids = new int[12];

		for (i = 0; i < 12; i++) {
			ids[i] = i;
		}

		for (i = 0; i < 12; i++) {
			n = (int)(Math.random() * 12);
			int cache = ids[i];
			ids[i] = ids[n];
			ids[n] = cache;
		}

		for (i = 0; i < 7; i++) {
			Card card = CardTables.fromIndex(ids[i]);
			db.execSQL("INSERT INTO deck VALUES(null, '" + ids[i] + "', '" + card.pack() + "')");
		}
	}

	public final long addCard(int code) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		// cardId is bits 22..29 of the code, because >> binds tighter than &; e.g. 0x0C400000 >>
		// 22 = 49, and 49 & 0xFF = 49.
		values.put("cardId", code >> 22 & 0xFF);
		values.put("cardCode", code);
		// Returns the new cardKey, or -1 if SQLite rejects the insert.
		long key = db.insert("deck", null, values);
		db.close();
		return key;
	}

	public final void resetStats() {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("DROP TABLE IF EXISTS stats");
		db.execSQL("CREATE TABLE stats (`computerId` INT( 32 ) NOT NULL ,`victories` INT( 32 ) NOT NULL ,`defeats` INT( 32 ) NOT NULL ,`draws` INT( 32 ) NOT NULL ,`unlock` INT( 32 ) NOT NULL ,PRIMARY KEY ( `computerId` ));");
		seedStats(db);
		db.close();
	}

	public final void recordResult(int id, int result) {
		SQLiteDatabase db = getWritableDatabase();
		String type;

		// Result 0 counts a victory, 1 a defeat and 2 a draw; any other value also counts as a
		// victory.
		switch (result) {
			case 0: {
				type = "victories";
				break;
			}
			case 1: {
				type = "defeats";
				break;
			}
			case 2: {
				type = "draws";
				break;
			}
			default: {
				type = "victories";
			}
		}

		// The column name only ever comes from the switch above; an id with no stats row leaves
		// the table unchanged.
		db.execSQL("UPDATE stats SET " + type + " = " + type + " + 1 WHERE computerId = " + id);
	}

	public final int removeCard(int code) {
		SQLiteDatabase db = getWritableDatabase();
		// The "1" limit fetches at most one matching row, so a code stored twice loses only one
		// copy; the return value is the number of rows deleted, 0 when no row holds the code.
		Cursor cursor = db.query("deck", new String[]{"cardKey"}, "cardCode =" + code, null, null, null, null, "1");
		int removed = 0;
		if (cursor.moveToNext()) {
			removed = db.delete("deck", "cardKey =" + cursor.getInt(0), null);
		}
		cursor.close();
		db.close();
		return removed;
	}

	public final void resetDeck() {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("DROP TABLE IF EXISTS deck");
		db.execSQL("CREATE TABLE deck (`cardKey` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,`cardId` INT( 32 ) NOT NULL ,`cardCode` INT( 32 ) NOT NULL );");
		seedDeck(db);
		db.close();
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE stats (`computerId` INT( 32 ) NOT NULL ,`victories` INT( 32 ) NOT NULL ,`defeats` INT( 32 ) NOT NULL ,`draws` INT( 32 ) NOT NULL ,`unlock` INT( 32 ) NOT NULL ,PRIMARY KEY ( `computerId` ));");
		seedStats(db);
		db.execSQL("CREATE TABLE deck (`cardKey` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,`cardId` INT( 32 ) NOT NULL ,`cardCode` INT( 32 ) NOT NULL );");
		seedDeck(db);
		db.execSQL("CREATE TABLE information (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,`information` INTEGER NOT NULL);");
		db.execSQL("INSERT INTO information VALUES('0', '0')");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int prev, int next) {
		db.execSQL("DROP TABLE IF EXISTS stats");
		db.execSQL("DROP TABLE IF EXISTS deck");
		db.execSQL("DROP TABLE IF EXISTS information");
		onCreate(db);
	}
}
