/*
 * A FrameLayout that holds the game's view slots: 16 board squares, plus five hand slots and five
 * panels for each side. All of these come in through the setters. placeCardView moves a CardView
 * from its hand slot into a square, while attachHand and addHands install the hands' card views.
 * Square indices follow the board's x + 4*y layout.
 */
package com.ixterel.QuadraMasterFree;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class BoardView extends FrameLayout 
{
	// Le contrôleur du plateau
	protected GameController controller;
	protected Board board;
	protected QuadraMaster master;
	
	// Les différentes tuiles
	protected ViewGroup[] squares;
	protected ViewGroup[] firstHandSlots;
	protected ViewGroup[] secondHandSlots;
	protected ViewGroup[] firstPanels;
	protected ViewGroup[] secondPanels;
	protected ViewGroup.LayoutParams layoutParams;
	
	/**
	 * The slot arrays start empty; every slot must be set before placeCardView or addHands uses
	 * it.
	 */
	public BoardView(Context context, Board board) 
	{
		super(context, null);
		this.board = board;
		
		squares = new ViewGroup[16];
		firstHandSlots = new ViewGroup[5];
		secondHandSlots = new ViewGroup[5];
		firstPanels = new ViewGroup[5];
		secondPanels = new ViewGroup[5];
		layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);		
	}
	
	/**
	 * Removes the view from the hand slot at the card's current row, so this must run before the
	 * card's coordinates change to a board cell, as moveCard does. isOwner true selects the first
	 * hand's slots.
	 */
	public final void placeCardView(CardView view, int x, int y) 
	{
		Card card = view.getCard();
		short row = card.getCoordY();
		
		if(card.isOwner()) 
		{
			firstHandSlots[row].removeView(view);
		} 
		else 
		{
			secondHandSlots[row].removeView(view);
		}
		
		// Only unlocked cards make child 2 of their view visible when placed; locked cards leave
		// it unchanged.
		if(!card.locked) 
		{
			view.getChildAt(2).setVisibility(View.VISIBLE);
		}
		
		// All views share one LayoutParams that fills the parent.
		squares[x + 4 * y].addView(view, layoutParams);
	}
	
	/**
	 * Makes this view the host of each of the hand's five card views.
	 */
	public final void attachHand(HandView hand) 
	{
		int i;
		
		for(i = 0; i < 5; i++) 
		{
			hand.getCardView(i).setHost(this);
		}
	}
	
	/**
	 * Slot i on the first side gets hand1's card view i, and the same slot on the second side gets
	 * hand2's.
	 */
	public final void addHands(HandView hand1, HandView hand2) 
	{
		int i;
		
		for(i = 0; i < 5; i++) 
		{
			firstHandSlots[i].addView(hand1.getCardView(i), layoutParams);
			secondHandSlots[i].addView(hand2.getCardView(i), layoutParams);
		}
	}
	
	public final ViewGroup getFirstHandSlot(int i) 
	{
		return firstHandSlots[i];
	}
	public final void setFirstHandSlot(ViewGroup firstHandSlot, int i) 
	{
		firstHandSlots[i] = firstHandSlot;
	}
	public final ViewGroup getSecondHandSlot(int i) 
	{
		return secondHandSlots[i];
	}
	public final void setSecondHandSlot(ViewGroup secondHandSlot, int i) 
	{
		secondHandSlots[i] = secondHandSlot;
	}
	public final ViewGroup getFirstPanel(int i) 
	{
		return firstPanels[i];
	}
	public final void setFirstPanel(ViewGroup firstPanel, int i) 
	{
		firstPanels[i] = firstPanel;
	}
	public final ViewGroup getSecondPanel(int i) 
	{
		return secondPanels[i];
	}
	public final void setSecondPanel(ViewGroup secondPanel, int i) 
	{
		secondPanels[i] = secondPanel;
	}
	public final ViewGroup getSquare(int x, int y) 
	{
		return squares[x + 4 * y];
	}
	
	public final void setSquare(ViewGroup square, int x, int y) {
		squares[x + 4 * y] = square;
	}

	public final QuadraMaster getMaster() {
		return master;
	}
	
	public final void setMaster(QuadraMaster master) {
		this.master = master;
	}

	public final GameController getController() {
		return controller;
	}
	
	public final void setController(GameController controller) {
		this.controller = controller;
	}

}
