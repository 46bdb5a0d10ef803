package com.ironsource.adqualitysdk.sdk.internal;

import android.app.Activity;
import android.os.Bundle;

public final class ActivityLifecycleHandler extends LifecycleCallbacksBase {
   public final DialogState owner;

   public ActivityLifecycleHandler(DialogState owner) {
      this.owner = owner;
   }

   @Override
   public final void onActivityCreated(Activity activity, Bundle bundle) {
      this.owner.handler.removeCallbacksAndMessages(null);
   }

   @Override
   public final void onActivityDestroyed(Activity activity) {
      this.owner.handler.removeCallbacksAndMessages(null);
   }

   @Override
   public final void onActivityPaused(Activity activity) {
      DialogState state = this.owner;
      ActivityTask task = new ActivityTask(state, activity);
      state.handler.postDelayed(task, 500L);
   }

   @Override
   public final void onActivityResumed(Activity activity) {
      DialogState state = this.owner;
      if(state.waitingForResume) {
         state.waitingForResume = false;
         state.presenter.show(activity);
      }

      state.handler.removeCallbacksAndMessages(null);
   }

   @Override
   public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
      this.owner.handler.removeCallbacksAndMessages(null);
   }

   @Override
   public final void onActivityStarted(Activity activity) {
      this.owner.handler.removeCallbacksAndMessages(null);
   }

   @Override
   public final void onActivityStopped(Activity activity) {
      this.owner.handler.removeCallbacksAndMessages(null);
   }
}
