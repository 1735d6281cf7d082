/*
 * Builds the on-screen card as a stack of child views over a blue or red background. refreshState
 * takes a snapshot of the Card's fields. buildViews then adds either a single block or hidden
 * image, or the champion image, two borders, an invisible select label, one image per arrow and
 * the code text. The view registers itself with its Card and handles clicks through
 * CardClickListener. refresh repeats the snapshot and rebuild, and playSwitchAnimation runs that
 * rebuild through CardSwitchListener after a delay animation.
 */
package com.ixterel.QuadraMasterFree;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public final class CardView extends FrameLayout {

    protected Drawable blockDrawable;
    protected Drawable hiddenDrawable;
    protected Drawable border1Drawable;
    protected Drawable border2Drawable;
    protected Drawable championDrawable;
    protected Drawable[] arrowDrawables;
    protected ImageView blockView;
    protected ImageView hiddenView;
    protected ImageView border1View;
    protected ImageView border2View;
    protected ImageView championView;
    protected ImageView[] arrowViews;
    protected TextView selectText;
    protected TextView counterText;

    /**
     * Snapshot fields filled by refreshState; buildViews reads blocked, hidden and number from
     * here rather than from the Card.
     */
    protected boolean blocked;
    protected boolean hidden;
    protected short leftValue;
    protected short rightValue;
    protected short topValue;
    protected short counterValue;
    protected short number;
    protected boolean[] enabledArrows;
    protected boolean blueSide;
    protected Card card;
    /**
     * Set by setHost; CardSwitchListener reaches the combo toast through it, so it must be set
     * before a switch animation ends.
     */
    protected BoardView host;

    private final String tag = "CardView ";

    /**
     * Arrow images by direction 0 to 7, indexed the same way as Card.hasArrow.
     */
    protected int[] arrowResIds = {
            R.drawable.arrow0, R.drawable.arrow1, R.drawable.arrow2, R.drawable.arrow3,
            R.drawable.arrow4, R.drawable.arrow5, R.drawable.arrow6, R.drawable.arrow7,
    };

    public CardView(Context context, Card card) {
        super(context, null);
        this.card = card;

        this.counterText = new TextView(context);
        // A positive attribute shows the counter text in the counter-card colour; zero or less
        // uses the normal text colour.
        if (card.getAttribute() > 0) {
            this.counterText.setTextColor(this.getResources().getColor(R.color.colorTextCounterCard));
        } else {
            this.counterText.setTextColor(this.getResources().getColor(R.color.colorTextIn));
        }
        this.counterText.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
        this.counterText.setShadowLayer(3.0f, 3.0f, 2.0f, Color.BLACK);
        this.counterText.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
        this.counterText.setPadding(0,0,0,(int)this.getResources().getDimension(R.dimen.const4));
        this.counterText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.textConst10));

        this.selectText = new TextView(context);
        this.selectText.setTextColor(this.getResources().getColor(R.color.colorTextIn));
        this.selectText.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
        this.selectText.setShadowLayer(3.0f, 3.0f, 2.0f, Color.BLACK);
        this.selectText.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP);
        this.selectText.setPadding(0,0,0,(int)this.getResources().getDimension(R.dimen.const20));
        this.selectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.textConst10));

        // refreshState must run before buildViews, because buildViews reads blocked, hidden and
        // number from the snapshot that refreshState takes.
        refreshState();
        buildViews(context);

        // The Card gets its back-reference to this view only after the children exist.
        this.card.setCardView(this);

        this.setOnClickListener(new CardClickListener(this));
    }

    /**
     * Each call appends a child, so later calls draw above earlier ones.
     */
    private void addImageView(Context context, int drawableId) {
        Drawable drawable = getResources().getDrawable(drawableId);
        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(drawable);
        this.addView(imageView);
    }

    /**
     * The order of the children is also the drawing order: champion image, then border2, border1, the
     * hidden "Select" label, the arrows, and the code text on top.
     */
    private void buildViews(Context context) {

        this.arrowDrawables = new Drawable[8];
        this.arrowViews = new ImageView[8];

        // A blocked card shows only the block image and gets no background; blocked wins when a
        // card is both blocked and hidden.
        if (this.blocked) {
            addImageView(context, R.drawable.block);
            return;
        }
        if (this.hidden) {
            addImageView(context, R.drawable.hidden);
            return;
        }

        // Owner cards get the blue gradient, all others the red one.
        if (this.card.isOwner()) {
            this.setBackgroundResource(R.drawable.gr_blue);
        }
        else {
            this.setBackgroundResource(R.drawable.gr_red);
        }

        // Champion drawables are consecutive resources, indexed by the card's number
        addImageView(context, R.drawable.champion0 + number);

        addImageView(context, R.drawable.border2);

        addImageView(context, R.drawable.border1);

        this.selectText.setText("Select");
        this.addView(this.selectText);
        // The label is added but stays hidden until its visibility is changed, so it still keeps
        // its place in the drawing order.
        this.selectText.setVisibility(INVISIBLE);

        // Only directions the card has get an image, so a card with arrows 0 and 4 adds two arrow
        // children.
        for (int i = 0; i < 8; i++) {
            if (this.card.hasArrow(i)) {
                addImageView(context, arrowResIds[i]);
            }
        }

        this.counterText.setText(this.card.getCode());
        this.addView(this.counterText);
    }

    /**
     * Copies the Card's current values into the fields above; enabledArrows is a new array each
     * time, so a snapshot never shares it with an earlier one.
     */
    public final void refreshState() {
        Card card = this.card;
        this.blocked = card.isLocked();
        this.hidden = card.getHidden();
        this.leftValue = card.getDefense();
        this.rightValue = card.getMdefense();
        this.topValue = card.getAttack();
        this.counterValue = card.getAttribute();
        this.number = card.getNumber();
        this.enabledArrows = new boolean[8];
        for (int i = 0; i < 8; i++) {
            this.enabledArrows[i] = card.hasArrow(i);
        }
        this.blueSide = card.isOwner();
    }

    /**
     * Full rebuild: removeAllViews clears the old children first, otherwise buildViews would stack
     * a second set of images on top of them; the background is cleared too, as a new view has none.
     */
    public final void refresh(Context context) {
        this.refreshState();
        this.removeAllViews();
        this.setBackground(null);
        this.buildViews(context);
    }

    public final void setHost(BoardView boardView) {
        this.host = boardView;
    }

    /**
     * Starts only the delay animation; when it ends, CardSwitchListener starts the switch
     * animation and calls refresh, so the new state appears once the delay is over.
     */
    public final void playSwitchAnimation() {
        Context context = getContext();
        Animation delayAnim = AnimationUtils.loadAnimation(context, R.anim.card_switch_delay);
        delayAnim.setAnimationListener(new CardSwitchListener(this));
        startAnimation(delayAnim);
    }

    public final Card getCard() {
        return this.card;
    }

    public final BoardView getHost() {
        return this.host;
    }
}
