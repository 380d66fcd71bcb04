// Stand-in for youth banner 1.4 (not served): told which page of a banner was clicked.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
