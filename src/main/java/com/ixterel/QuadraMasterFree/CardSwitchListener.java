/*
 * When the delay animation started by CardView.playSwitchAnimation ends, starts the switch
 * animation, rebuilds the card from its current Card state and shows the host master's combo
 * toast.
 */
package com.ixterel.QuadraMasterFree;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

final class CardSwitchListener implements Animation.AnimationListener {
    final CardView cardView;

    CardSwitchListener(CardView cardView) {
        this.cardView = cardView;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        Context context = this.cardView.getContext();
        Animation switchAnim = AnimationUtils.loadAnimation(context, R.anim.card_switch);
        this.cardView.startAnimation(switchAnim);
        this.cardView.refresh(this.cardView.getContext());
        // The toast is reached through getHost(), so setHost must have been called on the card
        // view before the delay animation ends.
        this.cardView.getHost().getMaster().getComboToast().show();
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
