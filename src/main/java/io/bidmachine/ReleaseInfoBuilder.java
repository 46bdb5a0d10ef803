/*
 * Builds a Release message from the app's BuildInfo, with a "debug" or "release" type taken from
 * the debuggable flag plus SHA-1 and SHA-256 signatures when present, and sets it on either the
 * SDK App builder or the adcom App builder. Each fill call reads BuildInfo again and builds a new
 * Release.
 */
package io.bidmachine;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import io.bidmachine.protobuf.sdk.App;

final class ReleaseInfoBuilder {

    public ReleaseInfoBuilder() {
    }

    public void fillRelease(@NonNull Context context, @NonNull App.Builder appBuilder) {
        appBuilder.setRelease(buildRelease(context));
    }

    public void fillAdcomRelease(@NonNull Context context, @NonNull com.explorestack.protobuf.adcom.Context.App.Builder appBuilder) {
        appBuilder.setRelease(buildRelease(context));
    }

    public final String buildType(@NonNull BuildInfo buildInfo) {
        return buildInfo.isDebuggable() ? "debug" : "release";
    }

    @NonNull
    public final com.explorestack.protobuf.adcom.Context.App.Release buildRelease(@NonNull Context context) {
        BuildInfo buildInfo = BuildInfo.obtain(context);
        com.explorestack.protobuf.adcom.Context.App.Release.Builder releaseBuilder = com.explorestack.protobuf.adcom.Context.App.Release.newBuilder();
        releaseBuilder.setType(buildType(buildInfo));

        String sha1Signature = buildInfo.getSha1Signature(context);
        // Null or empty signatures are left unset rather than written as empty strings; the same
        // holds for SHA-256 below.
        if (!TextUtils.isEmpty(sha1Signature)) {
            releaseBuilder.setSignatureSHA1(sha1Signature);
        }

        String sha256Signature = buildInfo.getSha256Signature(context);
        if (!TextUtils.isEmpty(sha256Signature)) {
            releaseBuilder.setSignatureSHA256(sha256Signature);
        }

        return releaseBuilder.build();
    }
}
