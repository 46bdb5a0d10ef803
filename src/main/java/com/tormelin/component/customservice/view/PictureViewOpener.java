/*
 * Opens ViewPictureActivity for a picture path supplied by the conversation screen.
 */
package com.tormelin.component.customservice.view;

import android.content.Context;
import android.content.Intent;

import kotlin.text.StringsKt;

public final class PictureViewOpener {
    public final ConversationActivity activity;

    public PictureViewOpener(ConversationActivity activity) {
        this.activity = activity;
    }

    public final void openPicture(String filePath) {
        // Empty or whitespace-only paths are ignored; any other path is passed on under the
        // pictureUrl extra.
        if (!StringsKt.isBlank(filePath)) {
            Context context = activity;
            Intent intent = new Intent(context, ViewPictureActivity.class);
            intent.putExtra("pictureUrl", filePath);
            context.startActivity(intent);
        }
    }
}
