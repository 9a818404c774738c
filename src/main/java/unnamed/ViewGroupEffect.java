/*
 * Subclasses put their effect on the root view group given to apply.
 */
package unnamed;

import android.view.ViewGroup;

/**
 * An effect played on a whole ViewGroup.
 */
public abstract class ViewGroupEffect {
    abstract void apply(ViewGroup mRootView);
}
