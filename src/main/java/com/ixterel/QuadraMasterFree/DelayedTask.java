/*
 * A Runnable for a worker thread: it waits while paused, sleeps delayMillis, then acts. Actions 2,
 * 4 and 5 post that message code to the UI handler, action 3 starts the computer AI on a new
 * thread, and any other action does nothing. pause and resume share this object's monitor, and
 * resume wakes the waiting thread.
 */
package com.ixterel.QuadraMasterFree;

public final class DelayedTask implements Runnable {

	protected QuadraMaster master;
	protected int action;
	protected int delayMillis = 1000;

	private boolean paused = false;

	public DelayedTask(QuadraMaster master) {
		this.master = master;
		action = 0;
	}

	private synchronized void waitWhilePaused() {
		while(paused) {
			try {
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public final void setLongDelay() {
		delayMillis = 3000;
	}

	/**
	 * Actions 2 and 3 set the delay to 1400 ms; other actions keep the current delay, including
	 * one set earlier by setLongDelay.
	 */
	public final void setAction(int action) {
		this.action = action;

		if (action == 2 || action == 3) {
			delayMillis = 1400;
		}
	}

	public final synchronized void pause() {
		paused = true;
	}

	public final synchronized void resume() {
		paused = false;
		notify();
	}

	public final void run() {
		try {
			waitWhilePaused();
			// An interrupt during the wait or the sleep is only logged, and the action still runs.
			Thread.sleep(delayMillis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		switch(action) {
			case 2: {
				master.getUiHandler().sendEmptyMessage(2);
				break;
			}
			case 3: {
				new Thread(master.getComputerAi()).start();
				break;
			}
			case 4: {
				master.getUiHandler().sendEmptyMessage(4);
				break;
			}
			case 5: {
				master.getUiHandler().sendEmptyMessage(5);
			}
		}
	}
}
