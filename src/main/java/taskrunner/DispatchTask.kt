/*
 * Runs one of many unrelated jobs, chosen by the integer kind, on whatever executor or handler
 * receives it. The payload and context slots are untyped, and run() casts them to the types its
 * branch expects. A kind paired with the wrong argument types therefore fails only when run()
 * executes, with a ClassCastException. The branches cover four areas: task continuation and
 * listener delivery (9 to 15), measurement settings, consent, session and trigger work (0 to 6 and
 * 16), upload component setup (7 and 8), and draining a bounded run queue (18). Any kind without
 * its own branch resumes a coroutine continuation with a failure. Only kind 16 changes toString().
 */
package taskrunner

import android.content.ComponentName
import android.os.RemoteException
import callbacks.EventInterceptor
import callbacks.TriggerCallback
import callbacks.ValueEntry
import com.bumptech.glide.f_2
import com.google.android.gms.internal.measurement.y0_2
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService
import com.google.android.gms.measurement.internal.zznk
import com.google.android.gms.tasks.RuntimeExecutionException
import common.Coroutines
import common.Results
import coroutines.Continuation
import coroutines.EmptyContext
import dispatch.LimitedQueue
import format.ToStringBuilder
import handlers.ItemHandler
import items.Item
import app.holder.Adapter
import tasks.CompletableTask
import tasks.CompleteListener
import tasks.FailureListener
import tasks.ListenerRelay
import tasks.SuccessContinuation
import tasks.SuccessListener
import tasks.Task
import tasks.TaskExecutors
import java.util.ArrayList
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future

class DispatchTask : Runnable {
    /**
     * Selects the branch of run(); it is fixed at construction, so one instance always performs
     * the same job.
     */
    @JvmField
    val kind: Int

    /**
     * Mutable only because kind 18 replaces it with each next task taken from the queue before
     * running it or re-dispatching this object.
     */
    @JvmField
    var payload: Any?

    @JvmField
    val context: Any?

    constructor(payload: Any?, kind: Int, context: Any?) {
        this.kind = kind
        this.payload = payload
        this.context = context
    }

    /**
     * Assigns the same three fields as the other general constructor; only the order of the
     * arguments differs.
     */
    constructor(context: Any?, payload: Any?, kind: Int) {
        this.kind = kind
        this.payload = payload
        this.context = context
    }

    /**
     * Fixes kind 7, which appends the runnable to the holder's pending task list.
     */
    constructor(holder: TaskHolder, runnable: Runnable) {
        this.kind = 7
        this.payload = holder
        this.context = runnable
    }

    /**
     * Kind 11. Reads the completion listener and invokes it while holding the relay's delegate
     * monitor, so reading and calling the listener happen under one lock; a null listener skips
     * delivery.
     */
    private fun deliverResult() {
        synchronized((context as ListenerRelay).delegate) {
            val listener = (context as ListenerRelay).listener as CompleteListener?
            if (listener != null) {
                listener.onComplete(payload as Task)
            }
        }
    }

    /**
     * Kind 12. Takes the failed task's error, passes it to f_2.i, then hands it to the failure
     * listener, all under the same delegate monitor as the other listener deliveries.
     */
    private fun deliverFailure() {
        synchronized((context as ListenerRelay).delegate) {
            val listener = (context as ListenerRelay).listener as FailureListener?
            if (listener != null) {
                val e1 = (payload as Task).error()
                f_2.i(e1)
                listener.onFailure(e1)
            }
        }
    }

    override fun run() {
        when (kind) {
            // Replaces the cached value with the new string and flushes settings only when a
            // previous non-null value differed. Example: "a" to "b" flushes, null to "b" stores
            // without flushing, and "a" to "a" does nothing visible.
            0 -> {
                val op = payload as TypedHolder
                val start = context as String?

                val progress = op.settings()
                val before = progress.cachedValue
                val success = before != null && before != start

                progress.cachedValue = start

                if (success) {
                    op.settings().flush()
                }
            }

            // Installs the event interceptor on the tracker after checking the tracker, the thread
            // and initialization.
            1 -> {
                val interceptor = context as AppMeasurementDynamiteService
                val interceptor1 = interceptor.d.host
                MeasurementHub.checkTracker(interceptor1)

                val host = payload as EventInterceptor?
                interceptor1.checkThread()
                interceptor1.checkInitialized()

                // Only a non-null interceptor that differs from the current one reaches f_2.l,
                // together with whether no interceptor is set yet; a null payload skips this check
                // and clears the field.
                if (host != null) {
                    val current = interceptor1.interceptor
                    if (host !== current) {
                        f_2.l("EventInterceptor already set.", current == null)
                    }
                }

                interceptor1.interceptor = host
            }

            // Works out the session id to report. It is null when analytics storage consent is
            // denied, when the session has timed out at the current wall-clock time, or when the
            // stored id is 0, which counts as no session.
            2 -> {
                val op = payload as TypedHolder
                val op2 = op.sessionState()

                val sessionId: Long?
                if (!op2.prefs().consent().isGranted(ConsentType.ANALYTICS_STORAGE)) {
                    op2
                        .log()
                        .info
                        .log("Analytics storage consent denied; will not get session id")
                    sessionId = null
                } else {
                    val interceptor = op2.prefs()
                    sessionId =
                        if (interceptor.isSessionTimedOut(System.currentTimeMillis()) ||
                            op2.prefs().sessionId.get() == 0L
                        ) {
                            null
                        } else {
                            op2.prefs().sessionId.get()
                        }
                }

                // A known id goes to the sender together with the y0_2 context; otherwise h(null)
                // is called on the context, and a RemoteException from that call is logged instead
                // of propagating.
                if (sessionId != null) {
                    val interceptor1 = (payload as TypedHolder).root as MeasurementHub
                    val sender = interceptor1.sender
                    MeasurementHub.checkSender(sender)
                    val interceptor2 = context as y0_2
                    sender.sendLong(interceptor2, sessionId)
                } else {
                    try {
                        (context as y0_2).h(null)
                    } catch (e: RemoteException) {
                        val logger = ((payload as TypedHolder).root as MeasurementHub).logger
                        MeasurementHub.checkLog(logger)
                        logger.error.log(e, "getSessionId failed with exception")
                    }
                }
            }

            3 -> {
                val inner = payload as TypedHolder
                // Applies the Boolean from context through updateEnabled, with true as the second
                // argument.
                inner.updateEnabled(context as Boolean?, true)
            }

            // Stores proposed DMA consent only when its source may replace the stored source by
            // precedence. Otherwise the stored settings stay and a warning logs the rejected
            // source.
            4 -> {
                val op = payload as TypedHolder
                val op2 = op.prefs()
                val op3 = context as PrefsStore
                op2.checkThread()
                op2.checkThread()

                val interceptor = op2.preferences().getString("dma_consent_settings", null)
                val op4 = PrefsStore.parse(interceptor)
                // The stored string is parsed first so that its source can be compared with the
                // proposed one; the write and the service update below happen only on replacement.
                if (ConsentPrecedence.canReplace(op3.source, op4.source)) {
                    val interceptor1 = op2.preferences().edit()
                    interceptor1.putString("dma_consent_settings", op3.encoded)
                    interceptor1.apply()

                    val op5 = payload as TypedHolder

                    op5
                        .log()
                        .debug
                        .log(
                            context as PrefsStore,
                            "Setting DMA consent(FE)",
                        )

                    val interceptor2 = op5.serviceClient()
                    interceptor2.checkThread()
                    interceptor2.checkInitialized()

                    // Newer services get the consent directly, older remote ones need a refresh
                    if (!interceptor2.isRemoteService() || interceptor2.utils().serviceVersion() >= 241200) {
                        val interceptor3 = op5.serviceClient()
                        interceptor3.checkThread()
                        interceptor3.checkInitialized()
                        // Queues a ServiceTask of kind 1 to run once the service client is
                        // connected, instead of calling the service immediately.
                        interceptor3.runWhenConnected(ServiceTask(interceptor3, 1))
                    } else {
                        op5.serviceClient().refreshConsent(false)
                    }
                } else {
                    val op6 = payload as TypedHolder

                    op6
                        .log()
                        .warn
                        .log(
                            (context as PrefsStore).source,
                            "Lower precedence consent source ignored, proposed source",
                        )
                }
            }

            // Reports the current screen to the connected service. With no service it only logs an
            // error and nothing is retried.
            5 -> {
                val client = context as ServiceClient
                val sender = client.service
                if (sender == null) {
                    client
                        .log()
                        .error
                        .log("Failed to send current screen to service")
                } else {
                    try {
                        val f = payload as ScreenInfo?
                        if (f == null) {
                            // A null ScreenInfo is sent as id 0 with null name and class, still
                            // tagged with the app's package name.
                            sender.sendCurrentScreen(0L, null, null, client.appContext().packageName)
                        } else {
                            sender.sendCurrentScreen(f.screenId, f.screenName, f.screenClass, client.appContext().packageName)
                        }

                        (context as ServiceClient).recordActivity()
                    } catch (e: RemoteException) {
                        (context as ServiceClient).log().error.log(e, "Failed to send current screen to the service")
                    }
                }
            }

            6 -> {
                val cn = payload as ComponentName?
                val client = (context as ConnectionOwner).holder
                client.checkThread()

                // Clearing the service and calling onDisconnected happen only while a service is
                // set, so repeated disconnect events notify only once.
                if (client.service != null) {
                    client.service = null
                    client.log().debug.log(cn, "Disconnected from device MeasurementService")
                    client.checkThread()
                    client.onDisconnected()
                }
            }

            // Appends the runnable to the holder's pending list between beginWork and endWork,
            // creating the list on first use.
            7 -> {
                (payload as TaskHolder).beginWork()
                val inner = payload as TaskHolder
                val runnable = context as Runnable
                inner.worker().checkThread()
                if (inner.pendingTasks == null) {
                    inner.pendingTasks = ArrayList()
                }
                inner.pendingTasks.add(runnable)
                (payload as TaskHolder).endWork()
            }

            // Builds the upload components in a fixed order, and each one is initialized before it
            // is stored on the holder. A count mismatch is logged, but initialized is still set to
            // true.
            8 -> {
                val holder = context as TaskHolder
                holder.worker().checkThread()
                holder.uploadListener = UploadListener(holder)
                val store = DataStore(holder)
                store.initialize()
                holder.store = store

                val op = holder.configuration()
                val interceptor1 = holder.provider
                f_2.i(interceptor1)
                op.provider = interceptor1

                val p = UploadPrefs(holder)
                p.initialize()
                holder.uploadPrefs = p

                val r = UploadScheduler(holder)
                r.initialize()
                holder.scheduler = r

                val interceptor2 = SessionTracker(holder)
                interceptor2.initialize()
                holder.sessionTracker = interceptor2

                val pp = EventReporter(holder)
                pp.initialize()
                holder.reporter = pp

                holder.uploadChecker = UploadChecker(holder)

                if (holder.initializedCount != holder.componentCount) {
                    holder.log().error.log(
                        holder.initializedCount,
                        holder.componentCount,
                        "Not all upload components initialized",
                    )
                }

                holder.initialized = true
                val op2 = context as TaskHolder
                op2.worker().checkThread()
                val interceptor3 = op2.store
                TaskHolder.checkStore(interceptor3)

                // Expired rows are deleted first; the trigger URI cleanup below runs only when the
                // store reports a database.
                interceptor3.deleteExpired()
                val interceptor4 = op2.store
                TaskHolder.checkStore(interceptor4)

                interceptor4.checkThread()
                interceptor4.checkReady()
                if (interceptor4.hasDatabase()) {
                    val interceptor5 = Flags.triggerUriMaxAge
                    // A maximum age of 0 disables the cleanup.
                    if ((interceptor5.get(null) as Long) != 0L) {
                        val interceptor7 = interceptor4.database()
                        // Deletes rows whose timestamp is more than the maximum age away from now
                        // in either direction. Example: now 10000 and max age 3000 delete
                        // timestamp 6000 (difference 4000) and keep 8000 (difference 2000).
                        val op4 =
                            interceptor7.delete(
                                "trigger_uris",
                                "abs(timestamp_millis - ?) > cast(? as integer)",
                                arrayOf<String?>(
                                    System.currentTimeMillis().toString(),
                                    interceptor5.get(null).toString(),
                                ),
                            )

                        if (op4 > 0) {
                            interceptor4.log().debug.log(
                                op4,
                                "Deleted stale trigger uris. rowsDeleted",
                            )
                        }
                    }
                }

                // The start time is written only while it is still 0, so later runs keep the first
                // value; the upload is scheduled in every case.
                if (op2.uploadPrefs.startTime.get() == 0L) {
                    op2.uploadPrefs.startTime.set(System.currentTimeMillis())
                }
                op2.scheduleUpload()
            }

            // Bridges a finished source task to the adapter's result task through the
            // continuation.
            9 -> {
                // A canceled source cancels the result without running the continuation.
                if ((payload as CompletableTask).canceled) {
                    (context as Adapter).resultTask.cancel()
                } else {
                    val result: Any?

                    try {
                        val inner = (context as Adapter).continuation
                        result = inner.then(payload as Task)
                    } catch (e: RuntimeExecutionException) {
                        // A RuntimeExecutionException is unwrapped when its cause is an Exception;
                        // otherwise the wrapper itself becomes the failure. Each catch returns, so
                        // setResult runs only after a normal return from the continuation.
                        if (e.cause is Exception) {
                            (context as Adapter).resultTask.setException(e.cause as Exception)

                            return
                        } else {
                            (context as Adapter).resultTask.setException(e)

                            return
                        }
                    } catch (e: Exception) {
                        (context as Adapter).resultTask.setException(e)

                        return
                    }

                    (context as Adapter).resultTask.setResult(result)
                }
            }

            // The continuation here returns another task, and the adapter's result follows that
            // task.
            10 -> {
                val continuation: Task? =
                    try {
                        val inner = (context as Adapter).continuation
                        inner.then(payload as Task) as Task?
                    } catch (e: RuntimeExecutionException) {
                        if (e.cause is Exception) {
                            (context as Adapter).resultTask.setException(e.cause as Exception)

                            return
                        } else {
                            (context as Adapter).resultTask.setException(e)

                            return
                        }
                    } catch (e: Exception) {
                        (context as Adapter).resultTask.setException(e)

                        return
                    }

                // A null task fails the adapter with a NullPointerException rather than leaving
                // its result unset.
                if (continuation == null) {
                    (context as Adapter).onFailure(NullPointerException("Continuation returned null"))
                } else {
                    val adapter = context as Adapter
                    val backgroundProvider = TaskExecutors.immediate
                    // All three outcomes of the returned task are forwarded to the adapter on the
                    // immediate executor.
                    continuation.addSuccessListener(backgroundProvider, adapter)
                    continuation.addFailureListener(backgroundProvider, context as Adapter)
                    continuation.addCancelListener(backgroundProvider, context as Adapter)
                }
            }

            11 -> {
                deliverResult()
            }

            12 -> {
                deliverFailure()
            }

            // Delivers the task's result to the success listener under the delegate monitor; a
            // null listener skips delivery.
            13 -> {
                synchronized((context as ListenerRelay).delegate) {
                    val listener = (context as ListenerRelay).listener as SuccessListener?
                    if (listener != null) {
                        listener.onSuccess((payload as Task).result())
                    }
                }
            }

            // Runs the success continuation on the source's result and forwards the outcome of the
            // task it returns to the relay.
            14 -> {
                val continuation: CompletableTask? =
                    try {
                        val inner = (context as ListenerRelay).delegate as SuccessContinuation
                        inner.continueWith((payload as Task).result())
                    } catch (e: RuntimeExecutionException) {
                        if ((e.cause) is Exception) {
                            (context as ListenerRelay).onFailure(e.cause as Exception)

                            return
                        } else {
                            (context as ListenerRelay).onFailure(e)

                            return
                        }
                    } catch (e: CancellationException) {
                        (context as ListenerRelay).notifyCanceled()

                        return
                    } catch (e: Exception) {
                        (context as ListenerRelay).onFailure(e)

                        return
                    }

                // A null task from the continuation fails the relay with a NullPointerException;
                // otherwise the relay listens for all three outcomes on the immediate executor.
                if (continuation == null) {
                    (context as ListenerRelay).onFailure(NullPointerException("Continuation returned null"))
                } else {
                    val relay = context as ListenerRelay
                    val backgroundProvider = TaskExecutors.immediate
                    continuation.addSuccessListener(backgroundProvider, relay)
                    continuation.addFailureListener(backgroundProvider, context as ListenerRelay)
                    continuation.addCancelListener(backgroundProvider, context as ListenerRelay)
                }
            }

            // Completes the payload task with the callable's value. An Exception is passed on
            // unchanged, and any other Throwable is wrapped in a RuntimeException first.
            15 -> {
                try {
                    val o2 = (context as Callable<*>).call()

                    (payload as CompletableTask).setResult(o2)
                } catch (e: Exception) {
                    (payload as CompletableTask).setException(e)
                } catch (e: Throwable) {
                    (payload as CompletableTask).setException(RuntimeException(e))
                }
            }

            // Handles the outcome of a trigger URI registration future that Results.getDone reads.
            16 -> {
                val future = payload as Future<*>
                var e: Throwable? = null

                try {
                    // An ExecutionException reports its cause to the callback. A RuntimeException
                    // or Error is kept and reported just below, and either path returns before the
                    // success handling.
                    Results.getDone(future)
                } catch (e2: ExecutionException) {
                    (context as TriggerCallback).onError(e2.cause)

                    return
                } catch (e3: RuntimeException) {
                    e = e3
                } catch (e4: Error) {
                    e = e4
                }

                if (e != null) {
                    (context as TriggerCallback).onError(e)

                    return
                }

                val callback = context as TriggerCallback
                (callback.tracker as TypedHolder).checkThread()
                // When resetTriggerBackoff is on, the backoff is cleared and reset to 1 before the
                // next trigger is registered. Otherwise only the pending flag is cleared and the
                // backoff keeps its value.
                if ((callback.tracker as TypedHolder).config().isEnabled(null, Flags.resetTriggerBackoff)) {
                    callback.clearBackoff()
                    val tracker = callback.tracker as TypedHolder
                    tracker.pendingTrigger = false
                    tracker.triggerBackoff = 1
                    val logger = tracker.log()
                    val uri = (callback.trigger as zznk).X
                    logger.verbose.log(uri, "Successfully registered trigger URI")
                    (callback.tracker as TypedHolder).registerNextTrigger()
                } else {
                    val tracker = callback.tracker as TypedHolder
                    tracker.pendingTrigger = false
                    tracker.registerNextTrigger()
                    val logger = (callback.tracker as TypedHolder).log()
                    val uri = (callback.trigger as zznk).X
                    logger.verbose.log(uri, "registerTriggerAsync ran. uri")
                }
            }

            // Passes the item to the handler through the static ItemHandler.handle.
            17 -> {
                val handler = context as ItemHandler
                val item = payload as Item
                ItemHandler.handle(handler, item)
            }

            18 -> {
                // Run queued tasks; after 16 in a row, hand back to the dispatcher if it asks for it
                var steps = 0
                // A failing task is passed to x_2.f and does not stop the loop.
                do {
                    try {
                        (payload as Runnable).run()
                    } catch (cause: Throwable) {
                        kotlin.jvm.internal.x_2.f(EmptyContext.INSTANCE, cause)
                    }
                    val queue = context as LimitedQueue
                    // An empty queue ends this run without re-dispatching.
                    val runnable = queue.nextTask() ?: return
                    payload = runnable
                } while (++steps < 16 || !(context as LimitedQueue).dispatcher.needsDispatch())

                val queue = context as LimitedQueue
                // Re-dispatches this same object, whose payload already holds the next task, so no
                // task taken from the queue is dropped.
                queue.dispatcher.dispatch(queue, this)
            }

            else -> {
                // Resumes the intercepted continuation with a failure that carries the Exception
                // held in context.
                Coroutines.intercepted(payload as Continuation).resumeWith(Results.failure(context as Exception))
            }
        }
    }

    override fun toString(): String =
        when (kind) {
            // Kind 16 appends a ValueEntry holding the callback to the builder's tail and renders
            // it; every other kind uses the default Object.toString().
            16 -> {
                val d = ToStringBuilder(DispatchTask::class.java.simpleName, 0)
                val callback = context as TriggerCallback
                val op = ValueEntry()

                d.tail.next = op
                d.tail = op
                op.value = callback
                d.toString()
            }

            else -> super.toString()
        }
}
