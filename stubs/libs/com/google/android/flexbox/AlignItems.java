// Stand-in for Flexbox's AlignItems constants (the support-library flexbox is not served).
package com.google.android.flexbox;

public interface AlignItems {
    int FLEX_START = 0;
    int FLEX_END = 1;
    int CENTER = 2;
}
