/*
 * Attribute-id arrays for reading transition styles with obtainStyledAttributes. Each array's
 * order fixes the index, for example duration at index 1 of transitionAttrs. Lint's newer-API
 * warning is suppressed here.
 */
package app.auth;

import android.annotation.SuppressLint;

@SuppressLint("InlinedApi")
final class TransitionAttrs {
    final static int[] transitionAttrs = {android.R.attr.interpolator, android.R.attr.duration, android.R.attr.startDelay, android.R.attr.matchOrder};
    final static int[] resizeClipAttrs = {android.R.attr.resizeClip};
    final static int[] transitionVisibilityAttrs = {android.R.attr.transitionVisibilityMode};
    final static int[] fadingModeAttrs = {android.R.attr.fadingMode};
    final static int[] transitionOrderingAttrs = {android.R.attr.transitionOrdering};
}
