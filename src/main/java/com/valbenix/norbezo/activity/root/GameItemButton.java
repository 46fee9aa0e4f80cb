/*
 * A card-style tile that flips between two faces: the title card for state 0 and a result image
 * for any other state. initViews inflates the layout and starts on the card face. setStateAnimated
 * either swaps the faces at once or spins the tile a full turn around its vertical axis and swaps
 * them when the spin ends.
 */
package com.valbenix.norbezo.activity.root;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.model.DKUserInfo;

public class GameItemButton extends ConstraintLayout {
    public ImageView iconView;
    public TextView labelView;
    public CardView cardView;
    public ImageView resultImage;

    public DKUserInfo userInfo;
    /**
     * Set at the start of setStateAnimated, so during a spin it already holds the new state while
     * the old face is still shown.
     */
    public int state;

    public GameItemButton(@NonNull Context context) {
        super(context);
        initViews();
    }

    public GameItemButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GameItemButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * All three constructors call this, so every instance starts with the card visible and the
     * result image hidden but still taking up its layout space.
     */
    public void initViews() {
        inflate(getContext(), R.layout.game_buttom_item, this);
        iconView = findViewById(R.id.icon);
        cardView = findViewById(R.id.title_container);
        resultImage = findViewById(R.id.open_result_image);
        labelView = findViewById(R.id.title);

        cardView.setVisibility(View.VISIBLE);
        resultImage.setVisibility(View.INVISIBLE);
    }

    public void  setStateAnimated(int state, boolean animated) {
        this.state = state;
        if (animated) {
            // Spinning from 0 to 360 degrees leaves the tile facing front again, and the faces are
            // swapped only in onAnimationEnd, after 1000 ms.
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, "rotationY", 0.0f, 360.0f);
            animator.setInterpolator(new LinearInterpolator());

            animator.setDuration(1000);
            animator.start();
            animator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Reads the state parameter captured for this call, not the field, so each
                    // spin ends on the face it was started with even if another call changed the
                    // field meanwhile.
                    if (state == 0) {
                        resultImage.setVisibility(View.INVISIBLE);
                        cardView.setVisibility(View.VISIBLE);
                    } else {
                        resultImage.setVisibility(View.VISIBLE);
                        cardView.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else {
            // Without animation the faces swap at once by the same rule: 0 shows the card, any
            // other value shows the result image.
            if (state == 0) {
                resultImage.setVisibility(View.INVISIBLE);
                cardView.setVisibility(View.VISIBLE);
            } else {
                resultImage.setVisibility(View.VISIBLE);
                cardView.setVisibility(View.INVISIBLE);
            }
        }

    }
}
