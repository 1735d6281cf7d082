package com.ixterel.QuadraMasterFree;

import android.content.Context;
import android.view.View;

import java.util.Arrays;

/**
 * Card, model of the game.
 * 
 * A card has the following statistics:
 * <ul>
 * <li>8 arrows: every arrow points to a side or a corner of the card
 * (clockwise)</li>
 * <li>3 effectives: defense, magic defense and attack</li>
 * <li>1 attribute</li>
 * </ul>
 * 
 */

public final class Card {

	/**
	 * Physical defense value
	 */
	protected short defense;
	/**
	 * Magical defense value
	 */
	protected short mdefense;
	/**
	 * Attribute value
	 */
	protected short attribute;
	/**
	 * Attack value
	 */
	protected short attack;
	/**
	 * Number of arrows
	 */
	protected short arrowCount;
	/**
	 * Bit mask of the arrows
	 */
	protected short arrowMask;
	/**
	 * World-Champion id
	 */
	protected short number;
	/**
	 * Arrows of the card
	 */
	protected boolean[] arrows;
	/**
	 * Indicates who owns the card
	 */
	protected boolean owner;
	/**
	 * Board's X coordinate
	 */
	protected short coordX;
	/**
	 * Board's Y coordinate
	 */
	protected short coordY;
	/**
	 * Weaker stat between defense and magic defense
	 */
	protected short weakerDefense;
	/**
	 * Weaker stat between defense, magic defense and attack excluding attribute
	 */
	protected short weaker;
	/**
	 * Stronger stat between defense, magic defense and attack excluding
	 * attribute
	 */
	protected short stronger;
	
	/**
	 * Indicates that this card cannot be flipped
	 */
	protected boolean locked;
	/**
	 * Indicates if the card is hidden or not.
	 */
	protected boolean hidden;
	/**
	 * Adjacent opponent cards of the Card, indexed by arrow direction
	 */
	protected Card[] adjacent;
	/**
	 * Indicates that the card is marked for a duel
	 */
	protected boolean marked;
	/**
	 * Hand tile of the card
	 */
	protected Hand tile;
	/**
	 * Card's CardView
	 */
	protected CardView cardView;
	/**
	 * Card's board
	 */
	protected Board board;
	/**
	 * The card's arrow mask rotated by four positions (opposite directions)
	 */
	protected short rotatedArrows;

	/*
	 * Stat flags
	 */
	private final String label = "Card ";
	private final short defenseFlag = 0x01;
	private final short mdefenseFlag = 0x02;
	private final short attribFlag = 0x04;
	private final short attackFlag = 0x08;

	/**
	 * Private constructor for a locked card.
	 * 
	 * @param coordX
	 *            X coordinate of the Card
	 * @param coordY
	 *            Y coordinate of the Card
	 */
	private Card(final short coordX, final short coordY) {
		this(true, coordX, coordY, 0, false);
	}

	/**
	 * Private constructor with random arrows.
	 * 
	 * @param owner
	 *            Boolean, true if the user owns the card
	 * @param coordX
	 *            X coordinate of the Card
	 * @param coordY
	 *            Y coordinate of the Card
	 * @param minArrow
	 *            Number of minimum arrows, 0 to 8
	 * @param hidden
	 *            Boolean, true if the card should be hidden by default
	 */
	private Card(final boolean owner, final short coordX,
			final short coordY, final int minArrow, final boolean hidden) {
		int i;
		// arrow
		this.adjacent = new Card[8];
		this.arrowCount = 0;
		int randomMinArrow = minArrow;
		if (randomMinArrow > 8) {
			randomMinArrow = 8;
		}
		if (randomMinArrow < 0) {
			randomMinArrow = 0;
		}
		// Picks a count uniformly from minArrow to 8 inclusive; with minArrow 2 the factor is 7,
		// so results run from 2 to 8.
		this.arrowCount = (short) (Math.random() * (9 - randomMinArrow)
				+ randomMinArrow);
		this.arrows = new boolean[8];
		this.arrowMask = 0;
		// Shuffles the eight directions so the first arrowCount entries give distinct random
		// arrows, which keeps the mask's bit count equal to arrowCount.
		final int[] tableau = { 0, 1, 2, 3, 4, 5, 6, 7 };
		for (i = 0; i < 8; i++) {
			final int alea = (int) (Math.random() * 8);
			final int val = tableau[i];
			tableau[i] = tableau[alea];
			tableau[alea] = val;
		}
		for (i = 0; i < this.arrowCount; i++) {
			this.arrows[tableau[i]] = true;
			this.arrowMask |= 1 << tableau[i];
		}
		// rotate the 8-bit arrow mask by four positions
		short arrowRotator = (short) (this.arrowMask << 4 & 0xFF);
		arrowRotator += this.arrowMask >> 4;
		this.rotatedArrows = arrowRotator;
		this.owner = owner;
		this.coordX = coordX;
		this.coordY = coordY;
		// weaker and stronger stats
		this.weakerDefense = this.weakerDefense();
		this.weaker = this.weakerStat();
		this.stronger = this.strongerStat();

		this.locked = false;
		this.hidden = hidden;
		this.adjacent = new Card[8];
		for (i = 0; i < 8; i++) {
			this.adjacent[i] = null;
		}
		this.marked = false;
	}

	/**
	 * Constructor from a WorldChampion with at least two arrows.
	 * 
	 * @param owner
	 *            Boolean, true if the user owns the card
	 * @param hidden
	 *            true if the card should be hidden
	 * @param coordX
	 *            X coordinate of the Card
	 * @param coordY
	 *            Y coordinate of the Card
	 * @param number
	 *            Number of the world-champion
	 */
	public Card(final boolean owner, final boolean hidden, final short coordX,
			final short coordY, final int number) {
		this(owner, hidden, coordX, coordY, 2, number);
	}

	/**
	 * Constructor from a WorldChampion.
	 * 
	 * @param owner
	 *            Boolean, true if the user owns the card
	 * @param hidden
	 *            true if the card should be hidden
	 * @param coordX
	 *            X coordinate of the Card
	 * @param coordY
	 *            Y coordinate of the Card
	 * @param minArrow
	 *            Number of minimum arrows
	 * @param number
	 *            Number of the world-champion
	 */
	public Card(final boolean owner, final boolean hidden, final short coordX,
			final short coordY, final int minArrow, final int number) {
		this(owner, coordX, coordY, minArrow, hidden);
		// The three stats are assigned from the champion tables in this order; number must be a
		// valid index into them, from 0 to 99.
		this.defense = CardTables.mdefenseAt(number);
		this.mdefense = CardTables.mdefenseAt(number);
		this.attribute = CardTables.specialAt(number);
		this.attack = CardTables.defenseAt(number);
		this.number = (short) number;
		// weaker and stronger stats, now that the stats are set
		this.weakerDefense = this.weakerDefense();
		this.weaker = this.weakerStat();
		this.stronger = this.strongerStat();
	}

	/**
	 * Constructor from a binary encoded card.
	 * 
	 * @param number
	 *            Binary encoded card
	 * @param owner
	 *            Boolean, true if the user owns the card
	 * @param coordX
	 *            x coordinate
	 * @param coordY
	 *            y coordinate
	 */
	public Card(final int number, final boolean owner, final short coordX,
			final short coordY) {
		// Bit layout: defense in bits 0-3, mdefense in 4-7, attribute in 8-9, attack in 10-13,
		// arrows in 14-21, number from bit 22; pack() writes the same layout.
		this.defense = (short) (number & 0x0F);
		this.mdefense = (short) (number >> 4 & 0x0F);
		this.attribute = (short) (number >> 8 & 0x03);
		this.attack = (short) (number >> 10 & 0x0F);
		this.arrowCount = 0;
		this.arrowMask = (short) (number >> 14 & 0xFF);
		// rotate the 8-bit arrow mask by four positions
		this.rotatedArrows = (short) ((this.arrowMask << 4 & 0xFF) + (this.arrowMask >> 4));
		this.arrows = new boolean[8];
		for (int i = 0; i < 8; i++) {
			this.arrows[i] = (number >> i + 14 & 0x01) == 1;
			if (this.arrows[i]) {
				this.arrowCount++;
			}
		}
		// Only 8 bits are read back, so a champion number above 255 does not survive a pack/decode
		// round trip.
		this.number = (short) (number >> 22 & 0xFF);
		this.owner = owner;
		this.coordX = coordX;
		this.coordY = coordY;
		this.weakerDefense = this.weakerDefense();
		this.weaker = this.weakerStat();
		this.stronger = this.strongerStat();

		this.locked = false;
		this.hidden = false;
		this.adjacent = new Card[8];
		for (int i = 0; i < 8; i++) {
			this.adjacent[i] = null;
		}
		this.marked = false;
	}

	/**
	 * Creates a locked card at the given coordinate.
	 * 
	 * @param coordX
	 *            X coordinate
	 * @param coordY
	 *            Y coordinate
	 * @return The locked card
	 */
	public static Card createLocked(final short coordX, final short coordY) {
		final Card c = new Card(coordX, coordY);
		c.locked = true;
		return c;
	}

	/**
	 * Static decode.
	 * 
	 * @param encode
	 *            Int binary encode
	 * @return Name of the attribute
	 */
	public static String describeAttribute(final int encode, final Context context) {
		String str = "";
		// Any nonzero attribute value from 1 to 3 shows the same "counter" label.
		final int attribute = encode >> 8 & 0x03;
		if (attribute == 0) {
			str += context.getResources().getString(R.string.card_none);
		} else {
			str += context.getResources().getString(R.string.card_counter);
		}
		return str;
	}

	/**
	 * Decodes the binary encoding and returns the Card's raw stat in a human
	 * readable format.
	 * 
	 * @param encode
	 *            The Int containing the binary
	 * @return the decoded value in raw format
	 */
	public static String describeCard(final int encode) {

		final int arrowMask = encode >> 14 & 0xFF;
		final int attack = encode >> 10 & 0x0F;
		// Integer division truncates; defense 5 and mdefense 6 give an average of 5.
		final int average = ((encode & 0x0F) + (encode >> 4 & 0x0F)) / 2;
		int arrowCount = 0;
		for (int i = 0; i < 8; i++) {
			if ((arrowMask >> i & 0x01) == 1) {
				arrowCount++;
			}
		}

		final String attribStr = ((encode >> 8 & 0x03) == 0) ? "-"
				: "X";
		// The text shows attack, the attribute mark and the average defense, so attack 3,
		// attribute 0 and defense 4/5 read "3-4 (n arrows)".
		return attack + attribStr + average + " (" + arrowCount + " arrows)";
	}

	/**
	 * Average of the defense and magic defense of a binary encoded card.
	 * 
	 * @param encode
	 *            The Int containing the binary
	 * @return the average defense
	 */
	public static int averageStat(final int encode) {
		return ((encode & 0x0F) + (encode >> 4 & 0x0F)) / 2;
	}

	/**
	 * @return The stronger stat between def/mdef/atk, excluding the attribute
	 */
	private short strongerStat() {
		short s = 0;
		if (this.defense > 0) {
			s = this.defense;
		}
		if (this.mdefense > s) {
			s = this.mdefense;
		}
		if (this.attack > s) {
			s = this.attack;
		}
		return s;
	}

	/**
	 * @return The weaker stat between def/mdef/atk, excluding the attribute
	 */
	private short weakerStat() {
		// 77 is a ceiling above any 4-bit stat, so the first real value always replaces it.
		short s = 77;
		if (this.weakerDefense() < 77) {
			s = this.weakerDefense();
		}
		if (this.attack < s) {
			s = this.attack;
		}

		return s;
	}

	/**
	 * @return The weaker defense stat between def/mdef
	 */
	private short weakerDefense() {
		short s = 77;
		if (this.defense < 77) {
			s = this.defense;
		}
		if (this.mdefense < s) {
			s = this.mdefense;
		}
		return s;
	}

	/**
	 * Updates the neighbors for the card.
	 */
	public final void updateNeighbors() {

		final QuadraMaster master = this.board.getController().getMaster();
		int i;
		// For easier writing of the next code
		final short x = this.coordX;
		final short y = this.coordY;

		// Neighbors coordinates
		short left;
		short right;
		short top;
		short bottom;

		final short[][] iteratorNeighbor = new short[8][2];

		// With looping on, coordinates wrap on a 4x4 board, so x 0 has its left neighbor at 3;
		// with looping off, neighbors may fall off the board.
		if (!master.isNoLoop()) {
			// Neighbors coordinates, looped version
			left = (short) ((x + 3) % 4);
			right = (short) ((x + 1) % 4);
			top = (short) ((y + 3) % 4);
			bottom = (short) ((y + 1) % 4);
		} else {
			// Neighbors coordinates, non-looped version
			left = (short) (x - 1);
			right = (short) (x + 1);
			top = (short) (y - 1);
			bottom = (short) (y + 1);
		}

		// Iteration to prepare detection
		iteratorNeighbor[0][0] = right;
		iteratorNeighbor[0][1] = top;
		iteratorNeighbor[1][0] = right;
		iteratorNeighbor[1][1] = y;
		iteratorNeighbor[2][0] = right;
		iteratorNeighbor[2][1] = bottom;

		iteratorNeighbor[3][0] = x;
		iteratorNeighbor[3][1] = bottom;

		iteratorNeighbor[4][0] = left;
		iteratorNeighbor[4][1] = bottom;

		iteratorNeighbor[5][0] = left;
		iteratorNeighbor[5][1] = y;
		iteratorNeighbor[6][0] = left;
		iteratorNeighbor[6][1] = top;

		iteratorNeighbor[7][0] = x;
		iteratorNeighbor[7][1] = top;

		for (i = 0; i < 8; i++) {
			if (this.arrows[i]) {
				// Arrow points to an occupied tile
				if (!this.board.isFree(iteratorNeighbor[i][0],
						iteratorNeighbor[i][1])) {
					// Get possible neighbor
					final Card card = this.board.getCard(
							iteratorNeighbor[i][0], iteratorNeighbor[i][1]);
					// Neighbor is an unlocked opponent card
					if (card != null && !card.locked
							&& card.owner != this.owner) {
						// adjacent is never cleared here, so entries from an earlier call stay
						// unless a later step nulls them.
						this.adjacent[i] = card;
					}
				}
			}
		}
		for (i = 0; i < 8; i++) {
			if (this.adjacent[i] != null) {
				final Card card = this.adjacent[i];
				// The opposite direction is i + 4 modulo 8; an arrow at 1 (right) is matched by
				// the neighbor's arrow at 5 (left).
				final int side = (i + 4) % 8;
				// Neighbor has no arrow pointing back, it is flipped directly
				if (!card.arrows[side]) {
					CardController.flipOwner(this.adjacent[i], this.owner, false);
					this.adjacent[i] = null;
				}
			}
		}
		for (i = 0; i < 8; i++) {
			// Neighbor's average equals this card's attack, no duel
			if (this.adjacent[i] != null
					&& this.adjacent[i].getAverage() == this.attack) {
				this.adjacent[i] = null;
			}
		}
		int duels = 0;
		for (i = 0; i < 8; i++) {
			if (this.adjacent[i] != null) {
				duels++;
			}
		}

		this.refreshAdjacent(duels);
	}

	/**
	 * Refreshes adjacent cards.
	 * 
	 * @param duels
	 *            Number of adjacent cards left to duel
	 */
	public final void refreshAdjacent(final int duels) {
		final QuadraMaster master = this.getBoard().getController().getMaster();
		
		master.setPlayerCard(this, 0);
		// When no duels remain the game is reset; otherwise each remaining neighbor is marked and
		// the duel prompt is shown.
		if (duels <= 0) {
			master.resetGame();
		} else {
			master.toggleTurnPending();
			master.setPlayerCard(this, 0);
			for (int i = 0; i < 8; i++) {
				if (this.adjacent[i] == null) {
					continue;
				}
				final Card c = this.adjacent[i];
				final CardView cardView = c.cardView;
				final QuadraMaster m = c.getBoard().getController().getMaster();
				if (m.isWaitingForTurn()) {
					// show the marker of the card
					c.marked = true;
					cardView.getChildAt(3).setVisibility(View.VISIBLE);

					m.getInfoTextView().setText(m.getDuelSelectText());
				}
			}
		}

	}

	/**
	 * Clears the marks of adjacent cards now owned by this card's owner.
	 * 
	 * @return Number of adjacent cards still owned by the opponent
	 */
	public final int pruneAdjacent() {
		int remaining = 0;
		for (int i = 0; i < 8; i++) {
			if (this.adjacent[i] != null) {
				if (this.adjacent[i].owner == this.owner) {
					CardController.hideMarked(this.adjacent[i]);
					this.adjacent[i] = null;
				} else {
					remaining++;
				}
			}
		}
		return remaining;
	}

	/**
	 * Binary encoder.
	 */
	public final int pack() {
		int i = 0;
		i += this.defense;
		i += this.mdefense << 4;
		i += this.attribute << 8;
		i += this.attack << 10;
		for (int j = 0; j < 8; j++) {
			if (this.arrows[j]) {
				i += 1 << j + 14;
			}
		}
		i += this.number << 22;
		return i;
	}

	/**
	 * Get specified index neighbor.
	 * 
	 * @param index
	 *            Cardinal
	 * @return The neighbor card
	 */
	public final Card getAdjacent(final int index) {
		Card result = null;
		if (index >= 0 && index < 8) {
			result = this.adjacent[index];
		}
		return result;
	}

	/**
	 * @return the code of the card
	 */
	public final String getCode() {
		String attribStr = "";
		switch (this.attribute) {
		case 0:
			attribStr = "-";
			break;
		case 3:
		case 2:
		case 1:
			attribStr = "X";
			break;
		}

		// Shown as hexadecimal, so attack 12 prints "C".
		final String s = Integer.toHexString(this.attack)
				+ attribStr
				+ Integer
						.toHexString((this.defense + this.mdefense) / 2);
		return s.toUpperCase();
	}

	public final short getDefense() {
		return this.defense;
	}

	public final short getMdefense() {
		return this.mdefense;
	}

	public final short getAverage() {
		return (short) ((this.defense + this.mdefense) / 2);
	}

	public final short getAttribute() {
		return this.attribute;
	}

	public final short getAttack() {
		return this.attack;
	}

	public final short getAttackPower() {
		return this.attack;
	}
	
	public final short getArrowMask() {
		return this.arrowMask;
	}
	
	public final short getRotatedArrows() {
		return this.rotatedArrows;
	}
	
	public final short getArrowCount() {
		return this.arrowCount;
	}
	public final short getCoordX() {
		return this.coordX;
	}
	public final short getCoordY() {
		return this.coordY;
	}
	public final short getNumber() {
		return this.number;
	}
	public final boolean isOwner() {
		return this.owner;
	}
	
	public final boolean isLocked() {
		return this.locked;
	}
	
	public final boolean getHidden() {
		return this.hidden;
	}

	public final boolean hasArrow(final int index) {
		return this.arrows[index];
	}
	
	public final Board getBoard() {
		return this.board;
	}

	public final void setBoard(final Board board) {
		this.board = board;
	}

	/**
	 * For debugging only.
	 */
	@Override
	public final String toString() {
		return "Card [DEBUG="
				+ false
				+ ", DEFENSE="
				+ this.defenseFlag + ", MDEFENSE=" + this.mdefenseFlag
				+ ", ATTRIB=" + this.attribFlag + ", ATTAQUE="
				+ this.attackFlag + ", def=" + this.defense + ", mdef="
				+ this.mdefense + ", attribut=" + this.attribute + ", atk="
				+ this.attack + ", arrow=" + Arrays.toString(this.arrows)
				+ ", number=" + this.number + ", owner=" + this.owner
				+ ", coordX=" + this.coordX + ", coordY=" + this.coordY
				+ ", weakerDef=" + this.weakerDefense + ", weaker="
				+ this.weaker + ", stronger=" + this.stronger + "]";
	}

	public final CardView getCardView() {
		return this.cardView;
	}

	/**
	 * Sets the Hand tile of the card.
	 * 
	 * @param t
	 *            HandTile
	 */
	public final void setTile(final Hand t) {
		this.tile = t;
	}

	/**
	 * Sets the CardView.
	 * 
	 * @param v
	 *            CardView
	 */
	public final void setCardView(final CardView v) {
		this.cardView = v;
	}

	public final boolean isMarked() {
		return this.marked;
	}

	public final void clearMarked() {
		this.marked = false;
	}

	public final void setCoordX(short coordX) {
		this.coordX = coordX;
	}

	public final void setOwner(boolean owner) {
		this.owner = owner;
	}
	
	public final void setCoordY(short coordY) {
		this.coordY = coordY;
	}
	
	public final void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/**
	 * Test the attacked card against an attacker.
	 *
	 * @return true if the defended card loses
	 */
	public final boolean fight(Card attacker) {
		boolean lost = false;
		QuadraMaster master = this.getBoard().getController().getMaster();

		// The turn timer is paused during the duel and resumed before returning.
		DelayedTask dt = master.getTurnTask();
		dt.pause();
		short myAverage = this.getAverage();
		boolean win = attacker.attack > myAverage;
		if (win) {
			// winner bonus
			attacker.boostStats((short) 12);
			CardController.flipOwner(this, attacker.owner, false);
			if (master.isCombosEnabled()) {
				this.flipAdjacent();
			}
			// a counter attribute may flip the attacker back
			boolean needCombat;
			// A defender with an attribute whose attack beats the attacker's average takes the
			// attacker over, and the duel is not reported as lost.
			if (this.attribute > 0 && this.attack > attacker.getAverage()) {
				CardController.flipOwner(attacker, !this.owner, false);
				needCombat = true;
			} else {
				needCombat = false;
			}

			if (!needCombat) {
				lost = true;
			}
		} else {
			// defender bonus
			this.boostStats((short) 7);
			CardController.flipOwner(attacker, this.owner, false);
			if (master.isCombosEnabled()) {
				attacker.flipAdjacent();
			}
			lost = win;
		}
		dt.resume();
		return lost;
	}

	/**
	 * Tries to boost stats after a win/lose.
	 *
	 * @param flags
	 *            constants for affected stats
	 * @return true if some stats were boosted
	 */
	private boolean boostStats(short flags) {
		QuadraMaster master = this.getBoard().getController().getMaster();
		DeckDatabaseHelper dbHelper = master.getGameHelper();
		boolean result = false;
		int oldEncoding = this.pack();
		// Each stat rises with a chance of 1 in (stat + 16), so a stat of 4 rises with a chance of
		// 1 in 20, and never past 15.
		if ((int) (Math.random() * (this.defense + 16)) == 7
				&& (flags & this.defenseFlag) != 0 && this.defense < 15) {
			this.defense++;
			this.defense %= 16;

			result = true;
		}
		if ((int) (Math.random() * (this.mdefense + 16)) == 7
				&& (flags & this.mdefenseFlag) != 0 && this.mdefense < 15) {
			this.mdefense++;
			this.mdefense %= 16;

			result = true;
		}
		if ((int) (Math.random() * (this.attack + 16)) == 1
				&& (flags & this.attackFlag) != 0 && this.attack < 15) {
			this.attack++;
			this.attack %= 16;

			result = true;
		}
		if ((flags & this.attribFlag) != 0 && this.attribute == 0
				&& (int) (Math.random() * 200) == 42) {
			this.attribute++;
			this.attribute %= 4;

			result = true;
		}
		if (result) {
			// In game mode 2 a card of the player's deck has its stored encoding removed before the
			// stats are recalculated and added back after, so the stored copy matches the new stats;
			// a card the deck does not hold is not added.
			int removed = 0;
			if (master.getGameMode() == 2
					&& this.tile == master.player1Deck) {
				removed = dbHelper.removeCard(oldEncoding);
			}
			// weaker and stronger stats follow the new values
			this.weakerDefense = this.weakerDefense();
			this.weaker = this.weakerStat();
			this.stronger = this.strongerStat();
			this.cardView.refreshState();
			this.cardView.refresh(this.cardView.getContext());
			if (removed > 0) {
				dbHelper.addCard(this.pack());
			}
		}
		return result;
	}
	
	/**
	 * Flips the cards pointed at by the arrows (combo).
	 *
	 * @return number of cards found under the arrows
	 */
	private int flipAdjacent() {
		final Board b = this.board;
		int i;
		// For easier writing of the next code
		final short x = this.coordX;
		final short y = this.coordY;

		// Neighbors coordinates
		short left;
		short right;
		short top;
		short bottom;

		final short[][] iteratorNeighbor = new short[8][2];
		if (!b.getController().getMaster().isNoLoop()) {
			// Neighbors coordinates, looped version
			left = (short) ((x + 3) % 4);
			right = (short) ((x + 1) % 4);
			top = (short) ((y + 3) % 4);
			bottom = (short) ((y + 1) % 4);
		} else {
			// Neighbors coordinates, non-looped version
			left = (short) (x - 1);
			right = (short) (x + 1);
			top = (short) (y - 1);
			bottom = (short) (y + 1);
		}

		// Iteration to prepare detection
		iteratorNeighbor[0][0] = right;
		iteratorNeighbor[0][1] = top;
		iteratorNeighbor[1][0] = right;
		iteratorNeighbor[1][1] = y;
		iteratorNeighbor[2][0] = right;
		iteratorNeighbor[2][1] = bottom;

		iteratorNeighbor[3][0] = x;
		iteratorNeighbor[3][1] = bottom;

		iteratorNeighbor[4][0] = left;
		iteratorNeighbor[4][1] = bottom;

		iteratorNeighbor[5][0] = left;
		iteratorNeighbor[5][1] = y;
		iteratorNeighbor[6][0] = left;
		iteratorNeighbor[6][1] = top;

		iteratorNeighbor[7][0] = x;
		iteratorNeighbor[7][1] = top;
		int combo = 0;
		for (i = 0; i < 8; i++) {
			if (this.arrows[i]) {
				final Card card = b.getCard(iteratorNeighbor[i][0],
						iteratorNeighbor[i][1]);
				if (card != null) {
					CardController.flipOwner(card, this.owner, true);
					combo++;
				}
			}
		}
		return combo;
	}
}
