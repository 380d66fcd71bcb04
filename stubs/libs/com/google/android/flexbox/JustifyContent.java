// Stand-in for Flexbox's JustifyContent constants (the support-library flexbox is not served).
package com.google.android.flexbox;

/**
 * Lacks SPACE_BETWEEN and SPACE_AROUND, which the flexbox library also defines.
 */
public interface JustifyContent {
    int FLEX_START = 0;
    int FLEX_END = 1;
    int CENTER = 2;
}
