/*
 * Builds the chain's animator for the view group and starts it at once.
 */
package unnamed;

import android.view.ViewGroup;

/**
 * Starts an effect chain on a view group.
 */
public final class EffectRunner {
    private EffectRunner() { }

    public static void run(ViewGroup viewGroup, EffectChain chain) {
        chain.animate(viewGroup).start();
    }
}
