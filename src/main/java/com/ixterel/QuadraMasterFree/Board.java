/*
 * Models the 4x4 board: the placed cards, which cells are taken, and three per-cell tables
 * (weights, masks and per-hand-slot influence) that the computer player reads. Cells are indexed x
 * + 4*y. When master.isNoLoop() is false the board wraps, so neighbours are taken modulo 4;
 * otherwise neighbours off the board are skipped. After each move GameController calls placeCard,
 * then applyMask, applyWeights and applyCardEffects. The getters return the live arrays.
 */
package com.ixterel.QuadraMasterFree;

public final class Board {

	// Une référence au contrôleur du plateau
	protected GameController controller;
	private final String label = "Plateau ";

	// Les tiles contenant les mains des joueurs
	protected Hand firstHand, secondHand;

	// Les carte posées
	protected Card cards[];

	// Les cases libres
	protected boolean free[];

	// La table des poids
	protected short weights[];

	// La table des influences
	protected short influence[][];

	// Les masques d'ausage par direction
	protected short masks[];

	/**
	 * Both hands must already hold five non-null cards; each card gets a back-reference to this
	 * board. Every weight starts at 256, the same value later given to occupied cells.
	 */
	public Board(Hand h1, Hand h2, QuadraMaster master) {
		// Injecter les mains
		firstHand = h1;
		secondHand = h2;

		// Allocation des tables de contenu
		cards = new Card[16];
		free = new boolean[16];

		int i;
		for(i = 0; i < 16; i++) {
			free[i] = true;
			cards[i] = null;
		}

		// Brancher les mains
		for(i = 0; i < 5; i++) {
			firstHand.getCard(i).setBoard(this);
			secondHand.getCard(i).setBoard(this);
		}

		// Initialisation des tables
		weights = new short[16];
		for(i = 0; i < 16; i++) {
			weights[i] = 256;
		}
		influence = new short[16][5];

		for(i = 0; i < 16; i++){
			for(int j = 0; j < 5; j++){
				influence[i][j] = 0;
			}
		}

		// Allocation des masques
		masks = new short[16];

		// When wrapping, every cell starts with all 8 direction bits (255). Otherwise edge cells
		// drop the bits that point off the board. Bit i matches the direction at coordsList index
		// i in applyCardEffects. E.g. corner 0 at (0,0) keeps 14 = bits 1, 2 and 3, which are
		// (x+1,y), (x+1,y+1) and (x,y+1).
		if (!master.isNoLoop()) {
			for (i = 0; i < 16; i++) {
				masks[i] = 255;
			}
		} else {
			masks[10] = masks[9] = masks[6] = masks[5] = 255;

			masks[0] = 14;
			masks[4] = masks[8] = 143;
			masks[1] = masks[2] = 62;
			masks[3] = 56;
			masks[7] = masks[11] = 248;
			masks[12] = 131;
			masks[13] = masks[14] = 227;
			masks[15] = 224;
		}
	}

	/**
	 * Coordinates off the board give null instead of throwing, so callers can probe neighbours
	 * freely.
	 */
	public final Card getCard(short x, short y) {
		if (x < 0 || x > 3 || y < 0 || y > 3) {
			return null;
		}
		return cards[x + 4 * y];
	}

	/**
	 * coord is a cell index 0..15; e.g. 6 gives x = 2, y = 1.
	 */
	public final Card getCardAt(short coord) {
		return getCard((short)(coord % 4), (short)(coord / 4));
	}

	/**
	 * Coordinates off the board report free.
	 */
	public final boolean isFree(short x, short y) {
		if (x < 0 || x > 3 || y < 0 || y > 3) {
			return true;
		}
		return free[x + 4 * y];
	}

	public final boolean isFree(short coord) {
		return isFree((short)(coord % 4), (short)(coord / 4));
	}

	/**
	 * There is no bounds check here, so the caller must pass a cell on the board.
	 */
	public final void occupy(short x, short y) {
		free[x + 4 * y] = false;
	}

	/**
	 * Cells off the board or already taken are ignored, so a placed card is never overwritten.
	 */
	public final void placeCard(Card card, short x, short y) {
		if (x < 0 || x >= 4 || y < 0 || y >= 4 || !free[x + 4 * y]) {
			return;
		}

		cards[x + 4 * y] = card;
		free[x + 4 * y] = false;
	}

	public final void setController(GameController controller) {
		this.controller = controller;
	}

	public final GameController getController() {
		return controller;
	}

	public final short[][] getInfluence() {
		return influence;
	}

	/**
	 * For each empty neighbour that a bit of the card's arrow mask points to, adds to that cell's
	 * influence entry for every computer-hand slot j whose rotated arrows have the same bit i. If
	 * refCard's attack power beats this card's average the entry gains switchCase, otherwise it
	 * loses 3*switchCase; e.g. with switchCase 1, attack 5 against average 7 adds -3. Returns
	 * false only when the card is off the board.
	 */
	public final boolean applyCardEffects(Card card, int switchCase) {

		// Le maître de jeu
		QuadraMaster master = getController().getMaster();

		// Les coordonnées de la carte
		short x = card.getCoordX();
		short y = card.getCoordY();

		// Le masque de la carte
		short mask = card.getArrowMask();
		Hand hand;

		int i;

		// Vérification de la validité des coordonnées
		if (x < 0 || x >= 4 || y < 0 || y >= 4) {
			return false;
		}

		// Calcul des cases voisines potentielles
		short[][] coordsList = new short[8][2];

		// Calcul des voisins
		short xl, xr, yu, yd;
		// With wrap, x = 0 gives a left neighbour at 3 through (0+3)%4; without wrap it gives -1,
		// which is later skipped as off the board.
		if (!master.isNoLoop()) {
			xl = (short)((x + 3) % 4);
			xr = (short)((x + 1) % 4);
			yu = (short)((y + 3) % 4);
			yd = (short)((y + 1) % 4);
		} else {
			xl = (short)(x - 1);
			xr = (short)(x + 1);
			yu = (short)(y - 1);
			yd = (short)(y + 1);
		}

		// Remplissage des coordonnées
		coordsList[0][0] = xr;
		coordsList[0][1] = yu;
		coordsList[1][0] = xr;
		coordsList[1][1] = y;
		coordsList[2][0] = xr;
		coordsList[2][1] = yd;
		coordsList[3][0] = x;
		coordsList[3][1] = yd;
		coordsList[4][0] = xl;
		coordsList[4][1] = yd;
		coordsList[5][0] = xl;
		coordsList[5][1] = y;
		coordsList[6][0] = xl;
		coordsList[6][1] = yu;
		coordsList[7][0] = x;
		coordsList[7][1] = yu;


		short average;
		short attack;
		short potential;

		for (i = 0; i < 8; i++) {
			if ((mask >> i & 1) == 1) {
				// From here on xl and yd are reused to hold the neighbour's coordinates, not the
				// left and down offsets.
				xl = coordsList[i][0];
				yd = coordsList[i][1];
				if (xl < 0 || xl >= 4 || yd < 0 || yd >= 4 || !free[xl + 4 * yd]) {
					continue;
				}

				hand = getController().getMaster().getComputerAi().getHand();
				average = card.getAverage();

				for (int j = 0; j < 5; j++) {
					Card refCard = hand.getCard(j);

					if (refCard == null || (refCard.getRotatedArrows() >> i & 1) != 1) {
						continue;
					}

					attack = refCard.getAttackPower();
					potential = (short)(attack > average ? 1 * switchCase : -3 * switchCase);

					if (xl >= 0 && xl < 4 && yd >= 0 && yd < 4) {
						short[] targetInfluence= influence[xl + 4 * yd];
						targetInfluence[j] = (short)(targetInfluence[j] + potential);
					}
				}
			}
		}

		return true;
	}

	/**
	 * After a card lands at (x,y), each neighbour loses the bit for the direction that points back
	 * at (x,y), which is (i+4)%8. E.g. the cell at (x+1,y) loses 32 (bit 5, its (-1,0) direction).
	 * Bits are subtracted rather than masked off, so this relies on being called once for each
	 * placed card.
	 */
	public final boolean applyMask(short x, short y) {
		int i;
		QuadraMaster master = getController().getMaster();

		// Vérification de la validation des coordonnées
		if (x < 0 || x >= 4 || y < 0 || y >= 4) {
			return false;
		}

		// Remplissage de la table
		short xl, xr, yu, yd;

		if (!master.isNoLoop()) {
			xl = (short)((x + 3) % 4);
			xr = (short)((x + 1) % 4);
			yu = (short)((y + 3) % 4);
			yd = (short)((y + 1) % 4);
		} else {
			xl = (short)(x - 1);
			xr = (short)(x + 1);
			yu = (short)(y - 1);
			yd = (short)(y + 1);
		}

		subtractMask(xr, yu, (short)16);
		subtractMask(xr, y, (short)32);
		subtractMask(xr, yd, (short)64);
		subtractMask(x, yd, (short)128);
		subtractMask(xl, yd, (short)1);
		subtractMask(xl, y, (short)2);
		subtractMask(xl, yu, (short)4);
		subtractMask(x, yu, (short)8);

		// Nullification des cases prises
		for (i = 0; i < 16; i++) {
			if (!free[i]) {
				masks[i] = 256;
			}
		}

		return true;
	}

	/**
	 * Neighbours off the board, which can occur only without wrap, are left alone.
	 */
	private void subtractMask(short x, short y, short value) {
		if (x < 0 || x >= 4 || y < 0 || y >= 4) {
			return;
		}

		masks[x + 4 * y] = (short)(masks[x + 4 * y] - value);
	}

	public final short[] getMasks() {
		return masks;
	}

	/**
	 * When bonus is false, each direction i that the arrow mask leaves unset adds the bit pointing
	 * back at the card, times switchCase, to that neighbour's weight. The 256 flag marks an
	 * untouched cell and is cleared before the first gain; a weight that sums to exactly zero is
	 * set back to 256. When bonus is true only the reset of occupied cells runs.
	 */
	public final boolean applyWeights(short x, short y, short arrowMask, boolean bonus, int switchCase) {

		int i;
		QuadraMaster master = getController().getMaster();

		// Vérification de la validation des coordonnées
		if (x < 0 || x >= 4 || y < 0 || y >= 4) {
			return false;
		}

		if (!bonus) {
			// Calcul des cases voisines potentielles
			short[][] coordsList = new short[8][2];

			// Calcul des voisins
			short xl, xr, yu, yd;

			if (!master.isNoLoop()) {
				xl = (short)((x + 3) % 4);
				xr = (short)((x + 1) % 4);
				yu = (short)((y + 3) % 4);
				yd = (short)((y + 1) % 4);
			} else {
				xl = (short)(x - 1);
				xr = (short)(x + 1);
				yu = (short)(y - 1);
				yd = (short)(y + 1);
			}

			// Remplissage des coordonnées
			coordsList[0][0] = xr;
			coordsList[0][1] = yu;
			coordsList[1][0] = xr;
			coordsList[1][1] = y;
			coordsList[2][0] = xr;
			coordsList[2][1] = yd;
			coordsList[3][0] = x;
			coordsList[3][1] = yd;
			coordsList[4][0] = xl;
			coordsList[4][1] = yd;
			coordsList[5][0] = xl;
			coordsList[5][1] = y;
			coordsList[6][0] = xl;
			coordsList[6][1] = yu;
			coordsList[7][0] = x;
			coordsList[7][1] = yu;

			short gain;

			for (i = 0; i < 8; i++) {
				if ((arrowMask >> i & 1) == 0) {
					xl = coordsList[i][0];
					yd = coordsList[i][1];

					// (4 + i) % 8 is evaluated before the shift; e.g. i = 1 gives 1 << 5 = 32, so
					// an untouched weight becomes (256 & ~0x100) + 32 = 32.
					gain = (short)((1 << (4 + i) % 8) * switchCase);

					if (xl < 0 || xl >= 4 || yd < 0 || yd >= 4) {
						continue;
					}

					weights[xl + 4 * yd] = (short)(weights[xl + 4 * yd] & ~0x100);
					weights[xl + 4 * yd] = (short)(weights[xl + 4 * yd] + gain);

					if (weights[xl + 4 * yd] == 0) {
						weights[xl + 4 * yd] = 256;
					}
				}
			}
		}

		// Nullification des cases prises
		for (i = 0; i < 16; i++) {
			if (!free[i]) {
				weights[i] = 256;
			}
		}

		return true;
	}

	public final short[] getWeights() {
		return weights;
	}
}
