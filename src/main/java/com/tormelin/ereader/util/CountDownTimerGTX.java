/*
 * A CountDownTimer that holds its target only weakly and forwards each tick and the finish to
 * abstract callbacks with the live target. Once the target has been garbage-collected, the timer
 * cancels itself instead of calling back. onTick and onFinish are final, so subclasses implement
 * only onTickFor and onFinishFor.
 */
package com.tormelin.ereader.util;

import android.os.CountDownTimer;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

public abstract class CountDownTimerGTX<T> extends CountDownTimer {

    /**
     * 弱引用，当callback对象不存在下次闹钟触发，就取消定时器，
     * 避免当Activity销毁后，未来的定时任务还一直执行的情况
     */
    public WeakReference<T> weakTarget;

    /**
     * @param target            第一个位置传入什么类型
     * @param millisInFuture    定时执行的倒计时时间(ms)
     * @param countDownInterval 通知时间(ms)
     */
    public CountDownTimerGTX(T target, long millisInFuture, long countDownInterval) {
        // Only stores the timing values; counting begins when start() is called.
        super(millisInFuture, countDownInterval);
        weakTarget = new WeakReference<>(target);
    }

    public final void cancelTimer() {
        cancel();
    }

    @Override
    public final void onFinish() {
        // A null target means it was collected, so the timer is cancelled and no callback runs.
        T callBack = weakTarget.get();
        if (callBack == null) {
            cancelTimer();
            return;
        }
        onFinishFor(callBack);
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        T callBack = weakTarget.get();
        if (callBack == null) {
            cancelTimer();
            return;
        }
        onTickFor(callBack, millisUntilFinished);
    }

    /**
     * 倒计时回调
     */
    public abstract void onTickFor(@NonNull T callBack, long time);

    /**
     * 完成
     */
    public abstract void onFinishFor(@NonNull T callBack);
}
