/*
 * Each instance builds its own chain in the initializer block, with scale added before fade, order
 * 0 and duration 115; apply hands the root view and that chain to EffectRunner.run.
 */
package unnamed;

import android.view.ViewGroup;

/**
 * Applies a preconfigured effect chain to a ViewGroup.
 */
public class OverlayEffect extends ViewGroupEffect {
    private final EffectChain effectChain;
    {
        effectChain = new DefaultEffectChain();
        effectChain.setOrder(0);
        effectChain.setDuration(115L);
        effectChain.add(new ScaleInEffect());
        effectChain.add(new FadeInEffect());
    }
    @Override
    void apply(ViewGroup mRootView) {
        EffectRunner.run(mRootView, effectChain);
    }
}
