/*
 * Returns one set that scales X and Y from 0 to 1 together about the view's pivot. How long it
 * runs is left to whatever duration the chain sets.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Grows the view group from nothing to its full size.
 */
public class ScaleInEffect implements EffectChain.Effect {
    @Override
    public Animator animate(ViewGroup viewGroup) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(viewGroup, View.SCALE_X, 0f, 1f),
                ObjectAnimator.ofFloat(viewGroup, View.SCALE_Y, 0f, 1f));
        return set;
    }
}
