/*
 * Contract for building one animation out of several effects: callers add effects and set the
 * order and duration, then call animate for a single Animator that covers them all.
 */
package unnamed;

import android.animation.Animator;
import android.view.ViewGroup;

/**
 * Effects played on one ViewGroup over a shared duration.
 */
public interface EffectChain {
    /**
     * One effect of a chain: its animation of the view group.
     */
    interface Effect {
        Animator animate(ViewGroup viewGroup);
    }

    /**
     * 0 plays the effects one after another in the order they were added; any other order plays
     * them together.
     */
    void setOrder(int order);

    void setDuration(long duration);

    void add(Effect effect);

    Animator animate(ViewGroup viewGroup);
}
