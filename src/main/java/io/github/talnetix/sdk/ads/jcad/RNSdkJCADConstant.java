package io.github.talnetix.sdk.ads.jcad;

import android.content.Context;

import com.ads.androidinterface.AdsImpressionData;

public class RNSdkJCADConstant {

    // The rewarded video unit ids, A then B, from res/values.
    public static String[] GetRewardVideoIdxAds(Context context) {
        return context.getResources().getStringArray(R.array.jcad_reward_video_ids);
    }

    public static String GetGroupNameFrom(AdsImpressionData data) {
        return data.getAdGroupName();
    }
}
