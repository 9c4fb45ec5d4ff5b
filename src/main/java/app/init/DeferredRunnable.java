/*
 * Runs one of two deferred actions chosen by kind, reading up to five untyped slots that callers
 * must fill with the exact types run casts them to. Kind 0 starts a view animation with its
 * callback and then starts a ValueAnimator. Any other kind moves a work item into the foreground.
 * The outcome of that foreground step is reported through a SettableFuture, with null on success
 * or the thrown exception on failure.
 */
package app.init;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;

import ed.StringBuilders;

import java.util.UUID;

import l2.ForegroundInfo;

import m2.ForegroundProcessor;

import t2.ForegroundNotifier;

import app.holder.AnimationCallback;
import app.holder.WorkSpec;

import v2.WorkerHolder;

import w2.Cancelled;
import w2.SettableFuture;

public final class DeferredRunnable implements Runnable {
    /**
     * Any value other than 0 selects the foreground path, so this field acts as a two-way switch.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;

    public DeferredRunnable(Object first, Object second, Object third, Object fourth, Object fifth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    @Override
    public final void run() {
        int i = this.kind;
        switch (i) {
            case 0:
                ViewAnimator.startAnimation((View) this.second, (AnimationCallback) this.fourth);
                ((ValueAnimator) this.fifth).start();
                return;
            default:
                try {
                    // A cancelled future skips all foreground work but still reaches set(null)
                    // below, so the future is completed either way.
                    if (!(((SettableFuture) this.second).state instanceof Cancelled)) {
                        String uuidString = ((UUID) this.third).toString();
                        WorkSpec workSpec = ((WorkerHolder) this.first).workDatabase.getWorkSpec(uuidString);
                        // A missing spec or one already in a finished state is rejected; this
                        // exception, like any other thrown in the block, is caught below and
                        // delivered through the future instead of escaping run.
                        if (workSpec == null || StringBuilders.isFinished(workSpec.state)) {
                            throw new IllegalStateException("Calls to setForegroundAsync() must complete before a ListenableWorker signals " +
                                    "completion of work by returning an instance of Result.");
                        }
                        ((ForegroundProcessor) ((WorkerHolder) this.first).taskExecutor)
                                .startForeground(uuidString, (ForegroundInfo) this.fourth);
                        // The service is started only after the processor has accepted the
                        // foreground request, so a failure there prevents the notifier service
                        // from being started.
                        Context context = (Context) this.fifth;
                        context.startService(ForegroundNotifier.createStartIntent(context, com.bumptech.glide.c_2.f(workSpec),
                                (ForegroundInfo) this.fourth));
                    }
                    ((SettableFuture) this.second).set(null);
                } catch (Throwable th) {
                    ((SettableFuture) this.second).setException(th);
                }
                return;
        }
    }
}
