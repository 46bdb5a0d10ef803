/*
 * Builds the intent that opens ConversationActivity, carrying a user id, nickname, avatar URL,
 * frame URL and send id as extras.
 */
package com.tormelin.component.customservice.view;

import android.content.Context;
import android.content.Intent;

import com.tormelin.component.customservice.CDCustomService;

public final class ConversationIntentFactory {
    public static Intent createIntent(
            Context context,
            String uid,
            String nickname,
            String headUrl,
            String headFrameUrl,
            String sendId) {
        Intent intent = new Intent(context, ConversationActivity.class);

        // The receiving screen must read these exact string keys; the send id uses the shared
        // constant instead.
        intent.putExtra("uid", uid);
        intent.putExtra("nickname", nickname);
        intent.putExtra("headUrl", headUrl);
        intent.putExtra("headFrameUrl", headFrameUrl);
        intent.putExtra(CDCustomService.INTENT_KEY_SEND_ID, sendId);

        return intent;
    }
}
