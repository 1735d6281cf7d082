/*
 * Holds static per-mode tables, all indexed by the same id from 0 to 6: a tier, a rules bit set, a
 * pool of card numbers and a count. describeOptions turns the rules bit set into text joined with
 * a separator. dealHand shuffles the id's pool and deals its first five entries as a new hand.
 */
package com.ixterel.QuadraMasterFree;

import android.content.Context;

public final class GameTables {

    /**
     * Any id outside 0 to 6 makes each lookup below throw ArrayIndexOutOfBoundsException.
     */
    private static int[] cardTiers = {0,0,1,1,1,2,2};

    private static int[] rulesSets = {1,7,4,6,14,6,14};

    /**
     * Pools may list a number more than once, which makes that card more likely to be dealt and
     * lets a hand hold it twice.
     */
    private static int[][] cardPools = {
        {0,1,2,3,4,5,6,7,8,9,10},
        {11,12,13,14,15,16,17,18,19,20,21,11,12,13,14,15,16,17,18,19,20,21,25},
        {22,23,24,25,26,27,28,29,30,32,34,36,38,40,26,24},
        {33,35,37,38,39,40,41,42,43,44,45,46,47,48,49,50,42,43,44,45,46},
        {48,48,51,52,53,54,55,56,57,58,59,60,61,62,63,64,65,66,67,73},
        {75,79,89,90,68,69,70,71,72,73,74,76,77,78,80,81,82,83,84,85,76,77,78,80,81,82,83,84,85},
        {86,87,88,89,90,91,92,93,94,95,96,97,98,86,87,88,89,90,91,92,93,94,95,96,97,98,99}
    };

    private static int[] cardCounts = {0,3,5,10,1,15,1};

    public GameTables(){}

    public static int getTier(int id){
        return cardTiers[id];
    }

    public static String getTierName(Context context, int id){
        // Tier names are consecutive string resources
        return context.getResources().getString(R.string.tier0 + cardTiers[id]);
    }

    public static int getRulesSet(int id){
        return rulesSets[id];
    }

    public static String describeOptions(Context context, int id) {
        boolean hasEntry = false;
        String description = "";

        // The rules set is read as a bit set: 1 open, 2 blocks, 4 combo, 8 no walls. For example,
        // 6 gives blocks and combo, and 14 gives blocks, combo and no walls.
        int rulesSet = rulesSets[id];

        if ((rulesSet & 1) != 0) {
            description += context.getResources().getString(R.string.opt_title_open);
            hasEntry = true;
        }
        if ((rulesSet & 2) != 0) {
            // A separator goes in front of each entry after the first, so it never starts the
            // text. A rules set of 0 gives an empty string.
            String separator = hasEntry ? context.getResources().getString(R.string.layoutinto_vSplit) : "";

            description += separator;
            description += context.getResources().getString(R.string.opt_title_blocks);
            hasEntry = true;
        }
        if ((rulesSet & 4) != 0) {
            String separator = hasEntry ? context.getResources().getString(R.string.layoutinto_vSplit) : "";

            description += separator;
            description += context.getResources().getString(R.string.opt_title_combo);
            hasEntry = true;
        }
        if ((rulesSet & 8) != 0) {
            String separator = hasEntry ? context.getResources().getString(R.string.layoutinto_vSplit) : "";

            description += separator;
            // As the last entry, this one leaves hasEntry as it is.
            description += context.getResources().getString(R.string.opt_title_nowalls);
        }

        return description;
    }

    public static Card[] dealHand(int id){
        Card cards[] = new Card[5];

        int poolSize = cardPools[id].length;

        // Two passes swap each position with a random one anywhere in the pool; the shuffle is
        // done in place on the static array, so each deal starts from the order the previous one
        // left.
        for(int s=0;s<2;s++) {
            for (int i = 0; i < poolSize; i++) {
                int j = (int)(Math.random() * ((double)poolSize));

                int t = cardPools[id][i];
                cardPools[id][i] = cardPools[id][j];
                cardPools[id][j] = t;
            }
        }

        // Each card gets its hand position 0 to 4; every pool has at least 11 entries, so five are
        // always there.
        for(int i=0;i<5;i++){
            cards[i] = new Card(true, true, (short) 10, (short) i, cardPools[id][i]);
        }

        return cards;
    }

    public static int getCount(int id){
        return cardCounts[id];
    }

}
