// Stand-in for Google Mobile Ads (an ad service): the reward a user earned. No ad is ever shown
// here, so no reward is ever made.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
