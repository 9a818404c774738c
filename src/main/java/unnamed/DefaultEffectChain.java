/*
 * Collects effects and, when asked to animate, turns each one into its Animator and wraps them all
 * in one AnimatorSet whose play mode comes from order.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The chain's duration covers all its effects: in sequence each gets an equal share of it.
 */
public class DefaultEffectChain implements EffectChain {
    private int order;
    private long duration;
    private final List<Effect> effects = new ArrayList<>();

    @Override
    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public void add(Effect effect) {
        effects.add(effect);
    }

    @Override
    public Animator animate(ViewGroup viewGroup) {
        List<Animator> animators = new ArrayList<>();
        for (Effect effect : effects) {
            animators.add(effect.animate(viewGroup));
        }
        AnimatorSet set = new AnimatorSet();
        if (order == 0) {
            set.playSequentially(animators);
            // AnimatorSet.setDuration gives every child this length, so 900 ms over three effects
            // makes each 300 ms and the whole run 900 ms. Integer division drops the remainder
            // (1000 over 3 gives 333 each), and max(..., 1) keeps an empty chain from dividing by
            // zero.
            set.setDuration(duration / Math.max(effects.size(), 1));
        } else {
            set.playTogether(animators);
            set.setDuration(duration);
        }
        return set;
    }
}
