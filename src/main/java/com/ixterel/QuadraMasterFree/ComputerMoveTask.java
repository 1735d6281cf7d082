/*
 * Chooses the computer player's moves. The constructor ranks the five cards of its hand twice, by
 * attack power into slots[0] and by average into slots[1]. It picks the side with the higher score
 * as bestSide and registers itself with the app. In phase 0, each run waits one second, then tries
 * up to five placement strategies in a fixed order, writes the result into move as card index,
 * column and row, and sends message 0 to the UI handler. Phase 1 only sends message 1, and
 * makeMove resolves the fight after a placement and also ends with message 1.
 */
package com.ixterel.QuadraMasterFree;

public final class ComputerMoveTask implements Runnable {

    protected QuadraMaster app;
    protected String name;
    protected int difficulty;
    protected int moveCount;
    protected Board board;
    protected Hand hand;
    protected int phase;
    protected GameController game;
    protected int bestSide;
    protected boolean pending;
    /**
     * slots[side][rank] holds a hand index, rank 0 being the highest value for that side; the
     * strategies that use slots[0] read it from rank 4 down, so weaker cards come first.
     */
    private short[][] slots;
    private short[] scores;
    /**
     * Cleared when the first phase-0 strategy finds no square; it is set only inside that
     * strategy, which needs it true, so that strategy then stays off for the life of this task.
     */
    private boolean lastMoveValid;
    /**
     * move[0] is a hand index, move[1] the column and move[2] the row of the chosen square; a
     * strategy that finds nothing leaves it unchanged.
     */
    private short[] move;
    /**
     * Nonzero means each board scan starts at a random square; 0 would scan from square 0.
     */
    private int randomStart = 1;

    public ComputerMoveTask(QuadraMaster app, String name, int difficulty, Hand hand) {
        this.moveCount = 0;
        this.pending = false;
        this.app = app;
        this.name = name;
        this.difficulty = difficulty;
        this.hand = hand;
        this.game = app.getGameController();
        this.board = this.game.getBoard();
        this.phase = 0;
        this.lastMoveValid = true;

        this.slots = new short[2][5];
        for (short side = 0; side < 2; side++) {
            for (short i = 0; i < 5; i++) {
                this.slots[side][i] = i;
            }
        }
        // rankSide(1) runs last, so the tie-breaker and arrow passes, which work on both rows,
        // finish on fully sorted rankings.
        rankSide(0);
        rankSide(1);

        this.scores = new short[2];
        this.scores[0] = 0;
        this.scores[1] = 0;
        for (int i = 0; i < 5; i++) {
            this.scores[0] += hand.getCard(i).getAttackPower();
            this.scores[1] += hand.getCard(i).getAverage();
            this.scores[0] /= 5;
            this.scores[1] /= 5;
        }
        // On equal scores bestSide is 1, so ties favour the average ranking.
        this.bestSide = this.scores[0] > this.scores[1] ? 0 : 1;

        this.move = new short[3];
        this.move[0] = 0;
        this.move[1] = 0;
        this.move[2] = 0;

        app.setComputerAi(this);
    }

    /**
     * Returns false and changes nothing for a side other than 0 or 1.
     */
    private boolean rankSide(int side) {
        if (side != 0 && side != 1) {
            return false;
        }

        short[] values = new short[5];

        // Populate values
        for (short i = 0; i < 5; i++) {
            if (side == 0) {
                values[i] = hand.getCard(i).getAttackPower();
            } else {
                values[i] = hand.getCard(i).getAverage();
            }
        }

        // Selection sort descending
        short rank = 0;
        // Each round takes the largest unused value, and strict > keeps the lower index on ties;
        // values {3,7,7,1,5} give the order 1, 2, 4, 0, 3.
        while (rank < 5) {

            short max = -1;
            int maxIdx = 0;

            for (short i = 0; i < 5; i++) {
                // Used entries hold -5, which is below the starting max of -1, so they are never
                // chosen again.
                if (values[i] > max) {
                    max = values[i];
                    maxIdx = i;
                }
            }

            // Store index of highest value into slots[side][rank]
            slots[side][rank] = (short) maxIdx;

            // Mark the chosen element as used
            values[maxIdx] = -5; // Not deleted, just "disabled"

            rank++;
        }

        // First tie-breaker: arrow count
        for (short i = 0; i < 4; i++) {
            // One pass over neighbours: on equal attack power the card with more arrows moves
            // back, so fewer arrows rank higher.
            Card card1 = hand.getCard(this.slots[0][i]);
            Card card2 = hand.getCard(this.slots[0][i + 1]);
            if (card1.getAttackPower() == card2.getAttackPower()) {
                if (card1.getArrowCount() > card2.getArrowCount()) {
                    short temp = this.slots[0][i];
                    this.slots[0][i] = this.slots[0][i + 1];
                    this.slots[0][i + 1] = temp;
                }
            }
        }

        // Second tie-breaker: arrow count, among equal averages
        for (short i = 0; i < 4; i++) {
            Card card1 = hand.getCard(this.slots[1][i]);
            Card card2 = hand.getCard(this.slots[1][i + 1]);
            if (card1.getAverage() == card2.getAverage()) {
                // Here the card with fewer arrows moves back, so among equal averages more arrows
                // rank higher.
                if (card1.getArrowCount() < card2.getArrowCount()) {
                    short temp = this.slots[1][i];
                    this.slots[1][i] = this.slots[1][i + 1];
                    this.slots[1][i + 1] = temp;
                }
            }
        }

        // Move cards without arrows to the end
        for (short s = 0; s < 2; s++) {
            for (short i = 0; i < 5; i++) {
                Card card = hand.getCard(slots[s][i]);

                // A card whose arrow mask is 0 is taken out and the rest shift forward one place,
                // putting it at rank 4.
                if (card.getArrowMask() != 0) {
                    continue;
                }

                short held = slots[s][i];
                for (short j = i; j < 4; j++) {
                    slots[s][j] = slots[s][j + 1];
                }

                slots[s][4] = held;
            }
        }

        return true;
    }

    /**
     * Gives how many of the weakest cards a strategy may look at: 4 for the first two moves, and 5
     * from the third on (moveCount 2 gives 1 + 4), or always 5 when difficulty is 0.
     */
    private int searchDepth() {
        int depth = (this.moveCount >> 1);
        depth += 4;
        if(depth > 5){
            depth = 5;
        }
        if (this.difficulty == 0) {
            depth = 5;
        }
        return depth;
    }

    /**
     * Among the marked cards on the 16 squares, the one with the lowest average defends against
     * the app's player-one card, and ties keep the first found. If no card is marked, or the fight
     * returns false, the game is reset instead.
     */
    public final void makeMove() {
        int cardCount = 0;
        Card[] candidates = new Card[8];
        Board board = this.game.getBoard();

        for (short i = 0; i < 16; i++) {
            Card card = board.getCardAt(i);
            if (card != null && card.isMarked()) {
                candidates[cardCount++] = card;
            }
        }
        if(cardCount == 0){
            this.app.resetGame();
            return;
        }
        Card defender = null;
        short minScore = 999;
        for(short i=0;i<cardCount;i++) {
            short score = candidates[i].getAverage();
            if(score < minScore){
                minScore = score;
                defender = candidates[i];
            }
        }
        Card attacker = this.app.getPlayerOneCard();
        this.app.setPlayerCard(defender, 1);

        if (!defender.fight(attacker)) {
            this.app.resetGame();
            return;
        }

        attacker.pruneAdjacent();

        // An interrupt during the 1.4 second pause is only printed, so message 1 is still sent.
        try {
            Thread.sleep(1400);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        this.app.getUiHandler().sendEmptyMessage(1);
    }

    public final void setPhase(int phase) {
        this.phase = phase;
    }

    public final Hand getHand() {
        return this.hand;
    }

    public final short[] getMove() {
        return this.move;
    }

    @Override
    public final void run() {

        // An interrupt during this sleep ends the run without sending any message.
        try {
            Thread.sleep(1000);
            switch (this.phase) {
                case 0: {
                    // In phase 0 the strategies below are tried in order. Each one runs only while
                    // moved is still 0, so the first that finds a move wins. Only cards whose
                    // getCoordX is 10 or 20 are playable.
                    if (this.app.getStateFlags() < 4) {
                        // moved turns 1 once a strategy succeeds; level comes from the app, while
                        // searchDepth and the last fallback use the difficulty given to the
                        // constructor.
                        int moved = 0;
                        int level = this.app.getDifficulty();
                        // Strategy 1 takes the lowest-ranked playable card of bestSide and puts it
                        // on the first square, in index order, whose mask is 0 and where its
                        // influence is not negative. If no card is playable, move[0] keeps its
                        // earlier value.
                        if (level != 0 && this.lastMoveValid) {
                            boolean placed = false;
                            short rankIndex = 0;
                            Board board = this.game.getBoard();
                            short[] masks = board.getMasks();
                            while (rankIndex < 5) {
                                Card card = this.hand.getCard(this.slots[this.bestSide][4 - rankIndex]);
                                short column = card.getCoordX();

                                if (column == 10 || column == 20) {
                                    this.move[0] = this.slots[this.bestSide][4 - rankIndex];
                                    break;
                                }
                                rankIndex++;
                            }
                            for (short i = 0; i < 16; i++) {
                                if (masks[i] != 0 || board.influence[i][this.move[0]] < 0) continue;
                                placed = true;
                                // Square index maps to a 4x4 grid: square 9 gives column 1, row 2.
                                this.move[1] = (short) (i % 4);
                                this.move[2] = (short) (i / 4);
                                break;
                            }
                            this.lastMoveValid = placed;
                            if (this.lastMoveValid) {
                                moved = 1;
                            }
                        }
                        // Strategy 2 runs with a chance of 35 + 25 × level percent: level 1 gives
                        // 60, level 2 gives 85, and level 3 or above always runs. It takes the
                        // first free square, from a random start, where one of the searchDepth
                        // weakest attack cards is playable with positive influence.
                        if (level != 0 && moved == 0 && (short) (Math.random() * 100.0) < 35 + level * 25) {
                            short column;
                            short cardIndex;
                            boolean found = false;
                            Board board = this.game.getBoard();
                            short[][] influence = board.getInfluence();
                            short start = this.randomStart == 0 ? (short) 0 : (short) (Math.random() * 16.0);
                            int depth = this.searchDepth();
                            for (short offset = 0; offset < 16; offset++) {
                                // The modulo wraps the scan, so starting at 13 visits 13, 14, 15,
                                // 0, 1 and so on, each square once.
                                short sq = (short) ((start + offset) % 16);
                                if (!board.isFree(sq)) continue;
                                for (cardIndex = 0; cardIndex < depth; cardIndex++) {
                                    Card card = this.hand.getCard(this.slots[0][4 - cardIndex]);
                                    column = card.getCoordX();
                                    if (column != 10 && column != 20 || influence[sq][this.slots[0][4 - cardIndex]] <= 0) continue;
                                    found = true;
                                    this.move[0] = this.slots[0][4 - cardIndex];
                                    this.move[1] = (short) (sq % 4);
                                    this.move[2] = (short) (sq / 4);
                                    break;
                                }
                                if (found) break;
                            }
                            if (found) {
                                moved = 1;
                            }
                        }
                        // Strategy 3 runs at any nonzero level, or 75 percent of the time at level
                        // 0. A card fits a square when its arrow mask covers every bit of
                        // weights[sq], it is playable and its influence is at least 0.
                        if ((level != 0 || (short) (Math.random() * 100.0) < 75) && moved == 0) {
                            boolean placed = false;
                            Board board = this.game.getBoard();
                            short[] weights = board.getWeights();
                            short[][] influence = board.getInfluence();
                            short start = this.randomStart == 0 ? (short) 0 : (short) (Math.random() * 16.0);
                            for (short offset = 0; offset < 16; offset++) {
                                short sq = (short) ((start + offset) % 16);
                                // bestScore resets for each square, so move ends with the best
                                // card on the last square in scan order that has any fitting card.
                                short bestScore = -500;
                                for (short cardIndex = 0; cardIndex < 5; cardIndex++) {
                                    Card card = this.hand.getCard(this.slots[1][cardIndex]);
                                    short column = card.getCoordX();
                                    if ((card.getArrowMask() & weights[sq]) != weights[sq] || column != 10 && column != 20 || influence[sq][this.slots[1][cardIndex]] < 0 || influence[sq][this.slots[1][cardIndex]] <= bestScore) continue;
                                    bestScore = influence[sq][this.slots[1][cardIndex]];
                                    placed = true;
                                    this.move[0] = this.slots[1][cardIndex];
                                    this.move[1] = (short) (sq % 4);
                                    this.move[2] = (short) (sq / 4);
                                }
                            }
                            if (placed) {
                                moved = 1;
                            }
                        }
                        // Strategy 4 tests coverage of masks[sq] instead and keeps one bestScore
                        // across all squares, so it picks the highest influence on the whole
                        // board; a tie keeps the square scanned first.
                        if (level != 0 && moved == 0) {
                            boolean placed = false;
                            Board board = this.game.getBoard();
                            short[] masks = board.getMasks();
                            short[][] influence = board.getInfluence();
                            short start = this.randomStart == 0 ? (short) 0 : (short) (Math.random() * 16.0);
                            short bestScore = -500;
                            for (short offset = 0; offset < 16; offset++) {
                                short sq = (short) ((start + offset) % 16);
                                for (short cardIndex = 0; cardIndex < 5; cardIndex++) {
                                    Card card = this.hand.getCard(this.slots[1][cardIndex]);
                                    short column = card.getCoordX();
                                    if ((card.getArrowMask() & masks[sq]) != masks[sq] ||
                                            column != 10 && column != 20 ||
                                            influence[sq][this.slots[1][cardIndex]] < 0 ||
                                            influence[sq][this.slots[1][cardIndex]] <= bestScore) {
                                        continue;
                                    }

                                    bestScore = influence[sq][this.slots[1][cardIndex]];
                                    placed = true;
                                    this.move[0] = this.slots[1][cardIndex];
                                    this.move[1] = (short) (sq % 4);
                                    this.move[2] = (short) (sq / 4);
                                }
                            }
                            if (placed) {
                                moved = 1;
                            }
                        }
                        // The fallback keeps the highest influence over the searchDepth weakest
                        // playable attack cards and every free square. The start is random unless
                        // difficulty is negative, and if no influence is above -500, move is left
                        // as it was.
                        if (moved == 0) {
                            short cardIndex = 0;
                            Board board = this.game.getBoard();
                            short[][] influence = board.getInfluence();
                            short start = this.difficulty < 0 ? (short) 0 : (short) (Math.random() * 16.0);
                            int depth = this.searchDepth();
                            short bestScore = -500;
                            while (cardIndex < depth) {
                                Card card = this.hand.getCard(this.slots[0][4 - cardIndex]);
                                short column = card.getCoordX();
                                if (column == 10 || column == 20) {
                                    for (short offset = 0; offset < 16; offset++) {
                                        short sq = (short)((start + offset) % 16);
                                        if (!board.isFree(sq) || influence[sq][this.slots[0][4 - cardIndex]] <= bestScore) continue;
                                        this.move[0] = this.slots[0][4 - cardIndex];
                                        bestScore = influence[sq][this.slots[0][4 - cardIndex]];
                                        this.move[1] = (short) (sq % 4);
                                        this.move[2] = (short) (sq / 4);
                                    }
                                }
                                cardIndex++;
                            }
                        }
                        // Message 0 is sent and moveCount advanced whether or not a strategy found
                        // a move.
                        this.app.getUiHandler().sendEmptyMessage(0);
                        ++this.moveCount;
                    }
                    return;
                }

                // Phase 1 only forwards message 1 to the UI, after the same one-second pause.
                case 1: {
                    this.app.getUiHandler().sendEmptyMessage(1);
                    return;
                }
            }
            return;
        }
        catch(InterruptedException ex){
            ex.printStackTrace();
            return;
        }

    }
}
