/*
 * Sets a fixed pair of animation resources for an activity switch through
 * overridePendingTransition: the first resource animates the incoming activity and the second the
 * outgoing one. Android applies the pair only to the transition just started, so each method
 * belongs right after startActivity or finish.
 */
package com.torsarel.android.ecar.util;

import android.app.Activity;

import com.torsarel.android.ecar.R;

public class UIAnimUtils {

	public static void slidRIghtIn(Activity act) {
		act.overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
	}

	public static void slidRightOut(Activity act) {
		act.overridePendingTransition(R.anim.slide_left_out, R.anim.slide_right_out);
	}
	
	public static void slidTopIn(Activity act) {
		act.overridePendingTransition(R.anim.slide_bottom, R.anim.slide_dark);
	}

	public static void slidTopOut(Activity act) {
		act.overridePendingTransition(R.anim.slide_top, R.anim.slide_bright);
	}
	
	public static void slideBottomIn(Activity act) {
		act.overridePendingTransition(R.anim.slide_bottom_in, R.anim.slide_alpha_out);
	}

	public static void slideBottomOut(Activity act) {
		act.overridePendingTransition(R.anim.slide_alpha_in, R.anim.slide_bottom_out);
	}
	
	/**
	 * Uses the same enter animation as slideBottomIn; only the outgoing alpha resource differs.
	 */
	public static void slideBottomInShow(Activity act) {
		act.overridePendingTransition(R.anim.slide_bottom_in, R.anim.slide_alpha_out2);
	}

	public static void slideBottomOutShow(Activity act) {
		act.overridePendingTransition(R.anim.slide_alpha_in2, R.anim.slide_bottom_out);
	}
}
