/*
 * A Handler that turns message codes into game actions on the thread it was created on. Codes 2, 4
 * and 5 come from DelayedTask, and 0 and 1 drive the computer AI. Code 3 has no case, and any
 * exception in a case is logged.
 */
package com.ixterel.QuadraMasterFree;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class GameHandler extends Handler
{
	final QuadraMaster master;

	GameHandler(QuadraMaster game)
	{
		super();
		master = game;
	}

	public final void handleMessage(Message msg)
	{
		try
		{
			switch (msg.what)
			{
				case 0:
					// move holds the computer hand slot, then the target x and y.
					short[] move = master.computerAi.getMove();
					CardView cardView = master.computerAi.getHand().getCard(move[0]).getCardView();
					master.gameController.moveCard(cardView, move[1], move[2]);

					// If the game still waits on a turn, the AI restarts at phase 1 on a new
					// thread.
					if (master.isWaitingForTurn())
					{
						master.computerAi.setPhase(1);
						new Thread(master.computerAi).start();
					}

					break;

				case 1:
					master.computerAi.makeMove();
					break;

				case 2:
					master.showChangePlayerDialog();
					break;

				// Codes 4 and 5 are passed on to endGame unchanged.
				case 4:
					master.endGame(4);
					break;

				case 5:
					master.endGame(5);
					break;
			}
		}
		catch(Exception e)
		{
			Log.e("GameHandler", "message " + msg.what + " failed", e);
		}
	}
}
