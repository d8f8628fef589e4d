// Stand-in for the Google Mobile Ads SDK's OnUserEarnedRewardListener (the ad service is not
// rebuilt): told when a rewarded ad has been watched to the end.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
