/*
 * Gives a view its own copy of a drawable that may be shared with other views.
 */
package com.lantavel.common.remotemodule.core.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class LocalResUtils {
	/** A mutated copy with the same state; the drawable itself when it has no constant state. */
	public static Drawable cloneDrawableWithState(Context context, Drawable drawable) {
		Drawable.ConstantState cs = drawable.getConstantState();
		if (cs == null) {
			return drawable;
		}
		// mutate() keeps later state or alpha changes on the clone from reaching other drawables
		// made from the same constant state, and setState then carries over the source's current
		// state.
		Drawable clone = cs.newDrawable(context.getResources()).mutate();
		clone.setState(drawable.getState());
		return clone;
	}
}
