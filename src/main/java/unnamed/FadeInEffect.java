/*
 * Supplies one alpha animation for a chain; it sets no duration of its own, so the chain's setting
 * decides its length.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fades the view group in from transparent to opaque.
 */
public class FadeInEffect implements EffectChain.Effect {
    @Override
    public Animator animate(ViewGroup viewGroup) {
        return ObjectAnimator.ofFloat(viewGroup, View.ALPHA, 0f, 1f);
    }
}
