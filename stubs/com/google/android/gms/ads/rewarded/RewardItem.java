// Stand-in for the Google Mobile Ads SDK's RewardItem (the ad service is not rebuilt): the reward
// earned, which the app only receives.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
