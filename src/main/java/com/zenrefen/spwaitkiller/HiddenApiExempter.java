package com.zenrefen.spwaitkiller;

import android.content.Context;

public interface HiddenApiExempter {
    boolean exempt(Context context);
}
