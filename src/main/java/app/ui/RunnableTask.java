/*
 * Packs many small jobs into one Runnable: kind picks the branch, and first and second carry that
 * branch's two arguments, cast to the types it expects. Branches cover UI work (scrolling the main
 * scroll view to a view, dismissing a dialog with a toast, bringing a field into view), messaging
 * and job-scheduler callbacks, one-time provider wiring, thread setup before a wrapped runnable,
 * and completing a future from a Callable. An argument of the wrong type fails with
 * ClassCastException when run.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.StrictMode;
import android.view.View;
import android.widget.Toast;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.MessagingState;

import ir.qazvinjobs.mobile.MainActivity;

import java.util.concurrent.Callable;

public final class RunnableTask implements Runnable {
    /**
     * Values 0 to 10 select their own branch; every other value runs the Callable branch.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public RunnableTask(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity activity = (MainActivity) this.first;
                View view = (View) this.second;
                try {
                    Rect rect = new Rect();
                    view.getDrawingRect(rect);
                    activity.scrollView.offsetDescendantRectToMyCoords(view, rect);
                    // Scrolls so the view's bottom edge sits at mid-height, clamped at 0: bottom
                    // 1500 in a 1000px-tall scroll view scrolls to 1000, while bottom 300 gives
                    // -200 and scrolls to 0.
                    activity.scrollView.smoothScrollTo(0, Math.max(0, rect.bottom - (activity.scrollView.getHeight() / 2)));
                    return;
                } catch (Exception exception) {
                    return;
                }
            case 1:
                AlertDialog alertDialog = (AlertDialog) this.first;
                Activity hostActivity = (Activity) this.second;
                // The dialog is dismissed first, then a long toast with a fixed failure message is
                // shown on the host activity.
                alertDialog.dismiss();
                Toast.makeText(hostActivity, "ساخت تصویر استوری انجام نشد.", Toast.LENGTH_LONG).show();
                return;
            case 2:
                View focusedField = (View) this.second;
                Context context = (Context) this.first;
                int width = focusedField.getWidth();
                // Asks the parents to bring the field and 72dp below it on screen; true requests
                // an immediate scroll rather than an animated one.
                focusedField.requestRectangleOnScreen(new Rect(0, 0, width, focusedField.getHeight() + ColorPalette.dpToPx(context, 72.0f)), true);
                return;
            case 3:
                MainActivity mainActivity = (MainActivity) this.first;
                androidx.activity.s_2 source = (androidx.activity.s_2) this.second;
                int activityMarker = androidx.activity.l_2.q;
                mainActivity.a_2.a(new androidx.activity.f_2(source, mainActivity));
                return;
            case 4:
                ((com.google.firebase.messaging.l_2) this.first).a((Intent) this.second);
                return;
            case 5:
                FirebaseMessaging firebaseMessaging = (FirebaseMessaging) this.first;
                tasks.CompletionCallback completionCallback = (tasks.CompletionCallback) this.second;
                MessagingState store = FirebaseMessaging.m;
                try {
                    // The call's result, or the exception it throws, settles the completion
                    // callback's task.
                    completionCallback.setResult(firebaseMessaging.a());
                    return;
                } catch (Exception e2) {
                    completionCallback.task.setException(e2);
                    return;
                }
            case 6:
                com.google.firebase.messaging.t_2 messagingTask = (com.google.firebase.messaging.t_2) this.first;
                tasks.CompletionCallback completionCallback2 = (tasks.CompletionCallback) this.second;
                try {
                    completionCallback2.setResult(messagingTask.a());
                    return;
                } catch (Exception e3) {
                    completionCallback2.task.setException(e3);
                    return;
                }
            case 7:
                JobInfoSchedulerService jobInfoSchedulerService = (JobInfoSchedulerService) this.first;
                JobParameters jobParameters = (JobParameters) this.second;
                int schedulerMarker = JobInfoSchedulerService.a_2;
                // false tells the scheduler that the job needs no reschedule.
                jobInfoSchedulerService.jobFinished(jobParameters, false);
                return;
            case 8:
                components.DeferredProvider deferredProvider = (components.DeferredProvider) this.first;
                providers.ValueProvider value = (providers.ValueProvider) this.second;
                // A delegate other than EMPTY means a value was already provided, so a second
                // attempt throws IllegalStateException; the swap of handler and delegate happens
                // under the provider's lock.
                if (deferredProvider.delegate == components.DeferredProvider.EMPTY) {
                    com.google.firebase.messaging.j_2 pendingHandler;
                    synchronized (deferredProvider) {
                        pendingHandler = deferredProvider.pendingHandler;
                        deferredProvider.pendingHandler = null;
                        deferredProvider.delegate = value;
                    }
                    pendingHandler.getClass();
                    return;
                }
                throw new IllegalStateException("provide() can be called only once.");
            case 9:
                components.ProviderSet providerSet = (components.ProviderSet) this.first;
                providers.ValueProvider provider = (providers.ValueProvider) this.second;
                synchronized (providerSet) {
                    // While values is null, providers queue in pending; once it exists, each
                    // provider's value is fetched at once and added, all under the set's lock.
                    if (providerSet.values == null) {
                        providerSet.pending.add(provider);
                    } else {
                        providerSet.values.add(provider.get());
                    }
                }
                return;
            case 10:
                threading.ThreadSettings settings = (threading.ThreadSettings) this.first;
                Runnable runnable = (Runnable) this.second;
                // Priority and the optional StrictMode policy apply to the current thread before
                // the wrapped runnable runs on it.
                android.os.Process.setThreadPriority(settings.priority);
                StrictMode.ThreadPolicy threadPolicy = settings.threadPolicy;
                if (threadPolicy != null) {
                    StrictMode.setThreadPolicy(threadPolicy);
                }
                runnable.run();
                return;
            default:
                Callable callable = (Callable) this.first;
                work.FutureHolder holder = (work.FutureHolder) this.second;
                try {
                    Object call = callable.call();
                    threading.TaskFuture future = (threading.TaskFuture) holder.future;
                    // A null result is replaced by a sentinel so a completed null differs from an
                    // unset value; casValue succeeds only while the future's value is still null,
                    // so an already-set future keeps its value.
                    if (call == null) {
                        call = futures.BaseFuture.NULL_VALUE;
                    }
                    if (futures.BaseFuture.HELPER.casValue(future, null, call)) {
                        futures.BaseFuture.complete(future);
                        return;
                    }
                    return;
                } catch (Exception e4) {
                    // Exceptions from the callable go to the holder's fail method, not to the
                    // future directly.
                    holder.fail(e4);
                    return;
                }
        }
    }

    /**
     * Shortcut for kind 2 that takes the view first but stores it as second, matching that
     * branch's casts.
     */
    public RunnableTask(View view, Context context) {
        this.kind = 2;
        this.second = view;
        this.first = context;
    }
}
