/*
 * Supplies ChatViewModel instances built with the current user and the service-side user.
 */
package com.tormelin.component.customservice.view;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.tormelin.component.customservice.model.CustomServiceUser;

public final class ConversationViewModelFactory implements ViewModelProvider.Factory {
    public final CustomServiceUser user;
    public final CustomServiceUser serviceUser;

    public ConversationViewModelFactory(CustomServiceUser user, CustomServiceUser serviceUser) {
        this.user = user;
        this.serviceUser = serviceUser;
    }

    /**
     * The requested class is ignored and a ChatViewModel is always returned, so callers must ask
     * for ChatViewModel or a supertype of it, or the cast fails on their side.
     */
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> aClass) {
        //noinspection unchecked
        return (T) new ChatViewModel(user, serviceUser);
    }
}
