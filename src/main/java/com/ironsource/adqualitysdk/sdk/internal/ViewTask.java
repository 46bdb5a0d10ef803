package com.ironsource.adqualitysdk.sdk.internal;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class ViewTask extends BaseTask {
    public final ViewSpec holder;
    public final Activity activity;
    public final View view;

    public ViewTask(
            final ViewSpec holder,
            final Activity activity,
            final View view
    ) {
        this.holder = holder;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        holder.views.clear();

        final ViewSpec holder = this.holder;
        final Activity activity = this.activity;
        final View view = this.view;
        final Class<? extends View> clazz = holder.viewClass;
        final ViewOptions opts = holder.options;

        final boolean recursive = opts.recursive;
        final List<? extends Predicate<? super View>> includes = opts.includes;
        final List<? extends Predicate<? super View>> excludes = opts.excludes;

        final ArrayList<View> list = holder.views;

        if (view != null) {
            ViewUtils2.collectFromView(
                    view,
                    clazz,
                    null,
                    false,
                    recursive,
                    includes,
                    excludes,
                    list
            );
        } else {
            ViewUtils2.collectFromActivity(
                    activity,
                    clazz,
                    -1,
                    null,
                    false,
                    recursive,
                    includes,
                    excludes,
                    list
            );
        }

        if (ViewUtils2.matchesView(
                this.view,
                this.holder.viewClass,
                null,
                this.holder.options.includes,
                this.holder.options.excludes
        )) {
            this.holder.views.add(this.view);
        }

        final ArrayList<View> snapshot = new ArrayList<>(this.holder.views);

        if (this.holder.options.async) {
            TaskRunner.post(new ViewDispatchTask(this, snapshot));
        } else {
            ViewSpec.dispatch(this.holder, snapshot);
        }
    }
}
