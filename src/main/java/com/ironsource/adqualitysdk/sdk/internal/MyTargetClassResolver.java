package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.StringFog;
import com.my.target.ads.BaseInterstitialAd;
import com.my.target.ads.InterstitialAd;
import com.my.target.ads.MyTargetView;
import com.my.target.ads.Reward;
import com.my.target.ads.RewardedAd;
import com.my.target.common.BaseAd;
import com.my.target.common.CustomParams;
import com.my.target.common.MyTargetActivity;
import com.my.target.common.MyTargetConfig;
import com.my.target.common.MyTargetManager;
import com.my.target.common.MyTargetVersion;
import com.my.target.common.models.AudioData;
import com.my.target.common.models.ImageData;
import com.my.target.common.models.VideoData;

import java.util.HashMap;

public final class MyTargetClassResolver extends AdAdapter {
    public static final String myTargetActivityAltKey;
    public static final String myTargetManagerKey;
    public static final String myTargetVersionKey;
    public static final String myTargetActivityKey;
    public static final String activityEngineKey;
    public static final String baseAdKey;
    public static final String videoDataKey;
    public static final String imageDataKey;
    public static final String audioDataKey;
    public static final String baseInterstitialAdKey;
    public static final String interstitialAdKey;
    public static final String interstitialAdListenerKey;
    public static final String rewardKey;
    public static final String rewardedAdKey;
    public static final String rewardedAdListenerKey;
    public static final String customParamsKey;
    public static final String myTargetViewKey;
    public static final String adSizeKey;
    public static final String myTargetViewListenerKey;
    public static final String handlerKey;
    public static final String myTargetConfigKey;

    public MyTargetClassResolver(String str) {
        super(str);
    }

    @Override
    public final String getSdkVersion() {
        String decrypt = StringFog.decrypt("", "");
        String str = null;
        try {
            return (String) MyTargetVersion.class.getDeclaredField(decrypt).get(null);
        } catch (Exception unused) {
            try {
                ReflectionUtils reflectionUtils = ServiceLocator.getInstance().reflectionUtils;
                Class cls = MyTargetVersion.class;
                String fallbackKey = StringFog.decrypt("", "");
                str = reflectionUtils.getStaticFieldValue(null, cls, fallbackKey);
            } catch (Exception unused2) {
            }
            return str;
        }
    }

    @Override
    public final HashMap getHandlerMap() {
        HashMap hashMap = new HashMap();
        hashMap.put(handlerKey, new MyTargetHandler(this));
        return hashMap;
    }

    @Override
    public final Class resolveClass(String str) {
        char c = 65535;
        switch (str.hashCode()) {
            case -2103294848:
                if (str.equals(audioDataKey)) {
                    c = 9;
                    break;
                }
                break;
            case -1850459313:
                if (str.equals(rewardKey)) {
                    c = 13;
                    break;
                }
                break;
            case -1766129765:
                if (str.equals(myTargetVersionKey)) {
                    c = 2;
                    break;
                }
                break;
            case -1282477456:
                if (str.equals(myTargetManagerKey)) {
                    c = 1;
                    break;
                }
                break;
            case -958537051:
                if (str.equals(videoDataKey)) {
                    c = 7;
                    break;
                }
                break;
            case -609786639:
                if (str.equals(rewardedAdKey)) {
                    c = 14;
                    break;
                }
                break;
            case -498709917:
                if (str.equals(interstitialAdListenerKey)) {
                    c = 12;
                    break;
                }
                break;
            case -393802555:
                if (str.equals(rewardedAdListenerKey)) {
                    c = 15;
                    break;
                }
                break;
            case 65555862:
                if (str.equals(myTargetViewListenerKey)) {
                    c = 19;
                    break;
                }
                break;
            case 320151695:
                if (str.equals(interstitialAdKey)) {
                    c = 11;
                    break;
                }
                break;
            case 421929408:
                if (str.equals(baseInterstitialAdKey)) {
                    c = 10;
                    break;
                }
                break;
            case 448638071:
                if (str.equals(customParamsKey)) {
                    c = 16;
                    break;
                }
                break;
            case 487251537:
                if (str.equals(activityEngineKey)) {
                    c = 5;
                    break;
                }
                break;
            case 544598087:
                if (str.equals(myTargetActivityAltKey)) {
                    c = 4;
                    break;
                }
                break;
            case 1125320581:
                if (str.equals(imageDataKey)) {
                    c = 8;
                    break;
                }
                break;
            case 1146816194:
                if (str.equals(myTargetViewKey)) {
                    c = 17;
                    break;
                }
                break;
            case 1413638316:
                if (str.equals(myTargetActivityKey)) {
                    c = 3;
                    break;
                }
                break;
            case 1955824356:
                if (str.equals(adSizeKey)) {
                    c = 18;
                    break;
                }
                break;
            case 1982630644:
                if (str.equals(baseAdKey)) {
                    c = 6;
                    break;
                }
                break;
            case 2040577055:
                if (str.equals(myTargetConfigKey)) {
                    c = 0;
                    break;
                }
                break;
        }
        switch (c) {
            case 0:
                return MyTargetConfig.class;
            case 1:
                return MyTargetManager.class;
            case 2:
                return MyTargetVersion.class;
            case 3:
                break;
            case 4:
                break;
            case 5:
                return MyTargetActivity.ActivityEngine.class;
            case 6:
                return BaseAd.class;
            case 7:
                return VideoData.class;
            case 8:
                return ImageData.class;
            case 9:
                return AudioData.class;
            case 10:
                return BaseInterstitialAd.class;
            case 11:
                return InterstitialAd.class;
            case 12:
                return InterstitialAd.InterstitialAdListener.class;
            case 13:
                return Reward.class;
            case 14:
                return RewardedAd.class;
            case 15:
                return RewardedAd.RewardedAdListener.class;
            case 16:
                return CustomParams.class;
            case 17:
                return MyTargetView.class;
            case 18:
                return MyTargetView.AdSize.class;
            case 19:
                return MyTargetView.MyTargetViewListener.class;
            default:
                return null;
        }
        return MyTargetActivity.class;
    }

    static {
        myTargetConfigKey = StringFog.decrypt("", "");
        myTargetManagerKey = StringFog.decrypt("", "");
        myTargetVersionKey = StringFog.decrypt("", "");
        myTargetActivityKey = StringFog.decrypt("", "");
        myTargetActivityAltKey = StringFog.decrypt("", "");
        activityEngineKey = StringFog.decrypt("", "");
        baseAdKey = StringFog.decrypt("", "");
        videoDataKey = StringFog.decrypt("", "");
        imageDataKey = StringFog.decrypt("", "");
        audioDataKey = StringFog.decrypt("", "");
        baseInterstitialAdKey = StringFog.decrypt("", "");
        interstitialAdKey = StringFog.decrypt("", "");
        interstitialAdListenerKey = StringFog.decrypt("", "");
        rewardKey = StringFog.decrypt("", "");
        rewardedAdKey = StringFog.decrypt("", "");
        rewardedAdListenerKey = StringFog.decrypt("", "");
        customParamsKey = StringFog.decrypt("", "");
        myTargetViewKey = StringFog.decrypt("", "");
        adSizeKey = StringFog.decrypt("", "");
        myTargetViewListenerKey = StringFog.decrypt("", "");
        handlerKey = StringFog.decrypt("", "");
    }
}
