package com.ironsource.adqualitysdk.sdk.internal;

import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;

import java.util.ArrayList;

public final class PricePointsParser implements Invocable {
    public final AdBridge bridge;

    public PricePointsParser(AdBridge adBridge) {
        bridge = adBridge;
    }

    @Override
    public final Object invoke(ArrayList arrayList, CallContext callContext) {
        AdBridge adBridge = bridge;
        DTBAdResponse dTBAdResponse = (DTBAdResponse) arrayList.get(0);
        DTBAdSize dTBAdSize = (DTBAdSize) arrayList.get(1);
        adBridge.getClass();
        return dTBAdResponse.getPricePoints(dTBAdSize);
    }
}
