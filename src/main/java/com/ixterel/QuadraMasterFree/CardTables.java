/*
 * Holds three parallel 100-entry stat tables indexed by champion number, read through static
 * getters, and builds a card for a given champion index.
 */
package com.ixterel.QuadraMasterFree;

/**
 * Stat tables for the 100 world champions, indexed by champion number.
 * 
 */

public final class CardTables {

	/**
	 * Every entry lies between 0 and 15, so it fits the 4-bit stat fields used by the card's
	 * binary encoding.
	 */
	private static short[] defenseTable = { 1, 2, 1, 0, 2, 3, 0, 1, 2, 1,
			2, 3, 4, 2, 1, 3, 4, 4, 0, 3,
			4, 5, 5, 2, 0, 5, 6, 4, 0, 1,
			6, 4, 5, 6, 6, 7, 5, 2, 5, 1,
			5, 7, 6, 4, 7, 2, 7, 8, 6, 7,
			8, 5, 4, 5, 9, 3, 8, 3, 8, 7,
			10, 9, 4, 6, 0, 9, 7, 8, 5, 10,
			11, 3, 9, 10, 10, 7, 1, 4, 10, 8,
			12, 10, 7, 9, 12, 10, 2, 9, 9, 15,
			13, 12, 0, 9, 11, 14, 11, 8, 4, 13 };

	private static short[] mdefenseTable = { 0, 0, 1, 2, 1, 0, 3, 2, 2, 3,
			3, 2, 0, 3, 4, 3, 2, 3, 4, 4,
			4, 4, 2, 5, 5, 3, 0, 5, 6, 6,
			2, 6, 5, 3, 6, 0, 4, 6, 6, 7,
			6, 2, 1, 7, 3, 8, 5, 0, 7, 4,
			3, 5, 8, 7, 4, 7, 6, 9, 4, 7,
			4, 5, 9, 8, 10, 6, 8, 7, 9, 7,
			2, 11, 7, 8, 3, 9, 11, 10, 9, 12,
			4, 8, 11, 8, 6, 10, 13, 11, 9, 0,
			4, 10, 13, 12, 8, 4, 10, 13, 14, 13 };
	/**
	 * Entries are 0 or 1; a nonzero attribute is described as a counter.
	 */
	private static short[] specialTable = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			1, 0, 0, 0, 0, 0, 0, 0, 0, 1,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 1,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 1,
			0, 0, 0, 0, 0, 1, 0, 0, 0, 1,
			1, 0, 0, 0, 0, 1, 0, 1, 0, 1 };

	private static short[] specialIndices = { 69, 79, 85, 89, 90 };

	/**
	 * The index must lie between 0 and 99, or the array access throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static short defenseAt(int i) {
		return CardTables.defenseTable[i];
	}

	public static short mdefenseAt(int i) {
		return CardTables.mdefenseTable[i];
	}

	public static short specialAt(int i) {
		return CardTables.specialTable[i];
	}

	/**
	 * Builds a user-owned, visible card at coordinates (0,0) with at least three random arrows.
	 */
	public static Card fromIndex(int i) {
		return new Card(true, false, (short) 0, (short) 0, 3, i);

	}
}
