/*
 * Decides once whether to use home-as-up and returns that stored answer on every later call.
 */
package net.mireria.freequran;

import android.app.Activity;

public final class HomeUpPolicy {
	private boolean homeAsUpResolved;
	private boolean homeAsUpChecked;

	public final boolean shouldUseHomeAsUp(Activity activity, String homeAsUpMode) {
		if (!homeAsUpChecked) {
			// Any mode other than "none", null included, yields true without calling
			// resolveHomeAsUp; after the first call both arguments are ignored.
			homeAsUpResolved = !"none".equals(homeAsUpMode)
					|| ActivityHelper.resolveHomeAsUp(activity) != null;
			homeAsUpChecked = true;
		}
		return homeAsUpResolved;
	}
}
