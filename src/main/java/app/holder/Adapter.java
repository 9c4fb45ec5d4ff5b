/*
 * Serves as one holder class for many unrelated roles. Each instance keeps a kind code and two
 * untyped slots, first and second, and each method casts those slots to the types its role needs.
 * The roles shown include a bitmap pool keyed by size and config, a cache of digest strings,
 * queries on work dependencies, emoji support for an EditText, window-inset padding for a bottom
 * sheet, retry handling after a failed trigger registration, JSON response conversion, and
 * credential or sign-in requests sent over parcels. The constructor picks which methods can be
 * used, because a method called on an instance built for another role fails its cast.
 */
package app.holder;

import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import androidx.recyclerview.widget.m0_2;

import com.google.android.gms.auth.api.identity.GetSignInIntentRequest;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialCreationOptions;
import com.google.android.gms.internal.measurement.c0_2;
import com.google.android.gms.measurement.internal.zznk;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonIOException;
import com.google.gson.w_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Reader;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

import api.ServiceCall;

import app.init.InsetsImpl;
import app.init.InsetsListener;
import app.init.OperationState;
import app.init.WindowInsetsState;

import bitmap.BytePool;
import bitmap.KeyQueue;
import bitmap.PoolStrategy;
import bitmap.PooledKey;
import bitmap.SizeConfigKey;

import cache.DigestHolder;

import callbacks.Callback;

import client.ClientHandle;
import client.ServiceClient;

import common.CoreUtils;
import common.CredentialClient;
import common.CredentialService;
import common.ParcelSupport;
import common.RtlUtils;

import config.ConfigSource;

import app.net.suspend.ConverterFactory;

import crash.ReportController;

import database.AppDatabase;
import database.QueryStatement;

import decoder.HeaderListener;

import dispatch.StatusRunnable;

import emoji.EmojiHelper;

import encoding.FieldInfo;

import factory.PoolFactory;

import fido.CredentialCallback;

import font.FontResult;
import font.ResultRunnable;

import future.ResultFuture;

import graphics.EdgeInsets;

import identity.ParcelHelper;
import identity.RemoteProxy;
import identity.SignInCallback;
import identity.SignInClient;
import identity.SignInService;

import image.PooledInputStream;
import image.ResourceHolder;

import jobs.LoadCallable;

import json.JsonTokenReader;

import keystore.KeyStoreSupport;

import load.CacheKey;
import load.DecodeOptions;
import load.HeaderParser;
import load.HeaderReader;

import loader.BackgroundExecutor;
import loader.LoadRequest;

import messaging.DirectExecutor;
import messaging.ResponseMapper;
import messaging.RpcClient;

import okhttp3.ResponseBody;

import pool.ObjectPool;

import proto.ProtoTag;
import proto.ProtoTagValue;

import res.Styleables;

import settings.AppSettings;

import state.Holder;

import taskrunner.FeatureFlags;
import taskrunner.Logger;
import taskrunner.RetryTask;
import taskrunner.ServiceHost;
import taskrunner.TriggerRegistrar;

import tasks.AsyncResult;
import tasks.ResultContinuation;
import tasks.ResultSource;
import tasks.SuccessStep;
import tasks.TaskResult;

import text.EmojiSupport;

import util.ImageUtils;
import util.LruMap;

import work.FailureState;
import work.SuccessState;
import work.WorkOperation;

public final class Adapter implements WorkOperation, HeaderReader, PoolStrategy, ResultContinuation, ServiceCall, c0_2,
        InsetsListener, SuccessStep, com.google.gson.internal.m_2, ConverterFactory
{
    // Selects which role this instance plays; each constructor sets its own value.
    public final int kind;
    /**
     * Primary slot whose type depends on the role: the KeyQueue for the bitmap pool, the LruMap
     * for digests, the AppDatabase for queries, the EditText for emoji support.
     */
    public Object first;
    /**
     * Secondary slot, not final, because putListener creates a map here on first use and the
     * keystore constructor fills it after loading.
     */
    public Object second;

    /**
     * Stores the slots as given. Note the argument order differs from the (second, first, kind)
     * constructor, so swapping the arguments puts each object in the wrong slot.
     */
    public Adapter(final Object first, final int kind, final Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Decodes through ImageDecoder, passing a HeaderListener that carries the target size and
     * options. Only an AnimatedImageDrawable is accepted, and it is wrapped in a ResourceHolder of
     * type 2; any other drawable raises an IOException that names it.
     */
    public static ResourceHolder decodeAnimatedWebp(ImageDecoder.Source source, int i, int i2, DecodeOptions l2) throws IOException {
        Drawable decodeDrawable = ImageDecoder.decodeDrawable(source, new HeaderListener(i, i2, l2));
        if (decodeDrawable instanceof AnimatedImageDrawable) {
            return new ResourceHolder(2, (AnimatedImageDrawable)decodeDrawable);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Received unexpected drawable type for animated webp, failing: ");
        sb.append(decodeDrawable);
        throw new IOException(sb.toString());
    }

    /**
     * Formats a pool key as "[WxH], config", so 100, 50, ARGB_8888 gives "[100x50], ARGB_8888".
     * Both getBitmapKey and describeBitmapKey use it, so a request and a stored bitmap describe
     * themselves the same way.
     */
    public static String describeBitmap(final int width, final int height, final Bitmap.Config config) {
        final StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(width);
        sb.append("x");
        sb.append(height);
        sb.append("], ");
        sb.append(config);
        return sb.toString();
    }

    /**
     * Returns null when no connection is given, touching the helper only through getClass.
     * Otherwise the emoji support wraps the connection together with the editor info.
     */
    public final InputConnection createInputConnection(final InputConnection inputConnection, final EditorInfo editorInfo) {
        final EmojiHelper helper = (EmojiHelper)this.second;
        InputConnection wrapped = null;
        if (inputConnection == null) {
            helper.getClass();
        }
        else {
            wrapped = ((EmojiSupport)helper.impl).wrapInputConnection(inputConnection, editorInfo);
        }
        return wrapped;
    }

    /**
     * Handles a failed registration of the trigger held in first, using the registrar in second.
     * The registrar's registering flag is cleared first. If the retry flag is off, the failure is
     * logged and the next trigger starts at once; otherwise the throwable is classified and
     * handled by the switch below.
     */
    public final void handleTriggerFailure(final Throwable t) {
        ((TriggerRegistrar)this.second).checkThread();
        final TriggerRegistrar registrar = (TriggerRegistrar)this.second;
        registrar.registering = false;
        if (!registrar.getConfig().isEnabled(null, FeatureFlags.TRIGGER_RETRY)) {
            ((TriggerRegistrar)this.second).registerNextTrigger();
            ((TriggerRegistrar)this.second).getLogger().error.logOneArg(t, "registerTriggerAsync failed with throwable");
            return;
        }
        // 1: retry soon, 2: retry with growing delay, 3: drop the trigger
        int errorKind;
        // Classification runs only when its flag is on; otherwise every failure falls into backoff
        // (kind 2).
        if (((TriggerRegistrar)this.second).getConfig().isEnabled(null, FeatureFlags.CLASSIFY_ERRORS)) {
            final TriggerRegistrar current = (TriggerRegistrar)this.second;
            final String message = t.getMessage();
            // Reset on each failure, so a background-restriction mark from an earlier error does
            // not carry over to a different one.
            current.backgroundRestricted = false;
            if (message != null) {
                // An IllegalStateException, a garbage-collected message or a
                // ServiceUnavailableException counts as kind 1. A message containing "Background"
                // also marks the registrar as background restricted.
                if (t instanceof IllegalStateException || message.contains("garbage collected") || t.getClass().getSimpleName().equals("ServiceUnavailableException")) {
                    if (message.contains("Background")) {
                        current.backgroundRestricted = true;
                    }
                    errorKind = 1;
                }
                else if (t instanceof SecurityException && !message.endsWith("READ_DEVICE_CONFIG")) {
                    errorKind = 3;
                }
                else {
                    errorKind = 2;
                }
            }
            else {
                // A throwable with no message cannot be classified by text, so it gets backoff.
                errorKind = 2;
            }
        }
        else {
            errorKind = 2;
        }
        // Shifts kinds 1..3 to cases 0..2: case 2 drops the trigger, case 1 backs off, case 0
        // requeues without a timer.
        switch (errorKind - 1) {
            case 2: {
                final Logger logger = ((TriggerRegistrar)this.second).getLogger();
                logger.error.logTwoArgs(Logger.wrap(((TriggerRegistrar)this.second).getAppInfo().getAppId()), t, "registerTriggerAsync failed. Dropping URI. App ID, Throwable");
                // Writes this trigger's entry into the stored states before moving on, so the
                // dropped trigger is recorded.
                this.saveSparseArray();
                final TriggerRegistrar dropped = (TriggerRegistrar)this.second;
                // Resets the backoff, so the next trigger starts again from one second.
                dropped.retryDelaySeconds = 1;
                dropped.registerNextTrigger();
                break;
            }
            case 1: {
                ((TriggerRegistrar)this.second).getPendingTriggers().add((zznk)this.first);
                final TriggerRegistrar retrying = (TriggerRegistrar)this.second;
                // The delay runs 1, 2, 4, 8, 16 and 32 seconds. After 32 it has doubled to 64, so
                // the next failure resets it to 1, logs a warning and schedules no retry task.
                if (retrying.retryDelaySeconds > 32) {
                    retrying.retryDelaySeconds = 1;
                    final Logger logger = retrying.getLogger();
                    logger.warning.logTwoArgs(Logger.wrap(((TriggerRegistrar)this.second).getAppInfo().getAppId()), Logger.wrap(t.toString()), "registerTriggerAsync failed. May try later. App ID, throwable");
                }
                else {
                    final Logger logger = retrying.getLogger();
                    logger.warning.logThreeArgs("registerTriggerAsync failed. App ID, delay in seconds, throwable", Logger.wrap(((TriggerRegistrar)this.second).getAppInfo().getAppId()), Logger.wrap(String.valueOf(((TriggerRegistrar)this.second).retryDelaySeconds)), Logger.wrap(t.toString()));
                    final TriggerRegistrar scheduler = (TriggerRegistrar)this.second;
                    final int delay = scheduler.retryDelaySeconds;
                    // The retry task is created once and reused on later failures.
                    if (scheduler.retryTask == null) {
                        scheduler.retryTask = new RetryTask(scheduler, (ServiceHost)scheduler.host, 0);
                    }
                    // The schedule is in milliseconds and the delay doubles afterwards: a 4 s
                    // retry now means 8 s after the next failure.
                    scheduler.retryTask.schedule(delay * 1000);
                    ((TriggerRegistrar)this.second).retryDelaySeconds <<= 1;
                }
                break;
            }
            case 0: {
                final Logger logger = ((TriggerRegistrar)this.second).getLogger();
                logger.warning.logTwoArgs(Logger.wrap(((TriggerRegistrar)this.second).getAppInfo().getAppId()), Logger.wrap(t.toString()), "registerTriggerAsync failed with retriable error. Will try later. App ID, throwable");
                final TriggerRegistrar requeued = (TriggerRegistrar)this.second;
                // Kind 1 resets the backoff and requeues without scheduling a retry task.
                requeued.retryDelaySeconds = 1;
                requeued.getPendingTriggers().add((zznk)this.first);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Posts to the handler in second. Status 0 delivers the value to the callback in first; any
     * other status is delivered as a status report.
     */
    public final void postResult(final FontResult result) {
        final int status = result.status;
        if (status == 0) {
            ((Handler)this.second).post(new ResultRunnable(0, this, (Callback)this.first, result.value));
        }
        else {
            ((Handler)this.second).post(new StatusRunnable(this, (Callback)this.first, status, 3));
        }
    }

    /**
     * Creates the map on first use and stores the value under the ProtoTag class key, so a later
     * call replaces the earlier value.
     */
    public final void putListener(final ProtoTagValue tagValue) {
        if (this.second == null) {
            this.second = new HashMap();
        }
        ((Map)this.second).put(ProtoTag.class, tagValue);
    }

    /**
     * Reads the stored SparseArray of trigger states, puts the trigger's Y under its Z, and writes
     * the whole array back.
     */
    public final void saveSparseArray() {
        final SparseArray states = ((TriggerRegistrar)this.second).getStore().getTriggerStates();
        states.put(((zznk)this.first).Z, ((zznk)this.first).Y);
        ((TriggerRegistrar)this.second).getStore().saveTriggerStates(states);
    }

    /**
     * Takes a key object from the queue, or creates one if it is empty, fills it with the
     * requested size and config, and looks up the grouped store. Only an exact match on width,
     * height and config shares a key.
     */
    @Override
    public final Bitmap getBitmap(final int width, final int height, final Bitmap.Config config) {
        final KeyQueue keyQueue = (KeyQueue)this.first;
        PooledKey pooledKey;
        if ((pooledKey = (PooledKey)((Queue)keyQueue.queue).poll()) == null) {
            pooledKey = keyQueue.create();
        }
        final SizeConfigKey sizeKey = (SizeConfigKey)pooledKey;
        sizeKey.width = width;
        sizeKey.height = height;
        sizeKey.config = config;
        return (Bitmap)((DownloadHost)this.second).get(sizeKey);
    }

    /**
     * Builds the key from the bitmap's own width, height and config, just as getBitmap does, so a
     * later request for that exact triple reaches this entry.
     */
    @Override
    public final void putBitmap(final Bitmap bitmap) {
        final KeyQueue keyQueue = (KeyQueue)this.first;
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final Bitmap.Config config = bitmap.getConfig();
        PooledKey pooledKey;
        if ((pooledKey = (PooledKey)((Queue)keyQueue.queue).poll()) == null) {
            pooledKey = keyQueue.create();
        }
        final SizeConfigKey sizeKey = (SizeConfigKey)pooledKey;
        sizeKey.width = width;
        sizeKey.height = height;
        sizeKey.config = config;
        ((DownloadHost)this.second).put(sizeKey, bitmap);
    }

    @Override
    public final String getBitmapKey(final int width, final int height, final Bitmap.Config config) {
        return describeBitmap(width, height, config);
    }

    /**
     * Opens a stream on the file descriptor from first, backed by the byte pool in second, and
     * lets the parser read the type. The stream is released on both the success path and the
     * failure path, so its pooled buffer goes back to the pool before any exception is rethrown.
     */
    @Override
    public final int getImageType(final HeaderParser parser) throws IOException {
        PooledInputStream stream = null;
        int result;
        try {
            stream = new PooledInputStream(new FileInputStream(((com.bumptech.glide.load.data.n_2)this.first).b().getFileDescriptor()), (BytePool)this.second);
            result = parser.parse(stream, (BytePool)this.second);
        }
        catch (Throwable e) {
            if (stream != null) {
                stream.release();
            }
            ((com.bumptech.glide.load.data.n_2)this.first).b();
            throw e;
        }
        stream.release();
        ((com.bumptech.glide.load.data.n_2)this.first).b();
        return result;
    }

    /**
     * Parses the body's character stream with the adapter in second, using the strictness taken
     * from the Gson instance in first.
     */
    @Override
    public final Object convertResponseBody(final Object o) {
        final ResponseBody responseBody = (ResponseBody)o;
        final com.google.gson.j_2 gson = (com.google.gson.j_2)this.first;
        final Reader charStream = responseBody.charStream();
        gson.getClass();
        final JsonTokenReader reader = new JsonTokenReader(charStream);
        reader.strictness = gson.k;
        try {
            final Object result = ((w_2)this.second).b(reader);
            // 10 is the token reported once the whole document has been read
            if (reader.peekToken() == 10) {
                return result;
            }
            throw new JsonIOException("JSON document was not fully consumed.");
        }
        finally {
            responseBody.close();
        }
    }

    @Override
    public final int getBitmapSize(final Bitmap bitmap) {
        return ImageUtils.sizeOf(bitmap);
    }

    /**
     * Returns the task unchanged unless it succeeded with a non-null bundle that holds
     * "google.messenger". In that case the request bundle in second is sent again, and that new
     * task, mapped by ResponseMapper through DirectExecutor, is returned.
     */
    @Override
    public final Object processResult(final AsyncResult task) {
        final RpcClient client = (RpcClient)this.first;
        final Bundle bundle = (Bundle)this.second;
        client.getClass();
        AsyncResult result = task;
        if (task.isSuccessful()) {
            final Bundle response = (Bundle)task.getResult();
            if (response != null) {
                if (response.containsKey("google.messenger")) {
                    result = client.send(bundle).continueWith(DirectExecutor.INSTANCE, ResponseMapper.INSTANCE);
                }
            }
        }
        return result;
    }

    /**
     * Applies system insets to the bottom sheet view. Padding is built from the saved initial
     * padding in second (start, end, bottom) plus the insets, not from the current padding, so
     * repeated inset passes do not pile up. Each flag on the behavior opts one side into padding
     * or margin handling.
     */
    @Override
    public final WindowInsetsState onApplyWindowInsets(final View view, final WindowInsetsState insets) {
        final com.android.billingclient.api.a0_2 sheetConfig = (com.android.billingclient.api.a0_2)this.first;
        final m0_2 initialPadding = (m0_2)this.second;
        final int start = initialPadding.a;
        final int end = initialPadding.c;
        final int bottom = initialPadding.d;
        sheetConfig.getClass();
        final InsetsImpl impl = insets.impl;
        // The 7 set supplies the top, left and right values used below; the 32 set is used only
        // for its bottom, and only when gesture handling is on.
        final EdgeInsets systemInsets = impl.getInsets(7);
        final EdgeInsets gestureInsets = impl.getInsets(32);
        final BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior)sheetConfig.b;
        bottomSheetBehavior.w = systemInsets.top;
        final boolean rtl = RtlUtils.isRtl(view);
        int paddingBottom = view.getPaddingBottom();
        int paddingLeft = view.getPaddingLeft();
        int paddingRight = view.getPaddingRight();
        if (bottomSheetBehavior.o) {
            // Saves the system bottom inset on the behavior and pads by it plus the initial
            // bottom, so an inset of 48 with an initial 16 gives 64.
            paddingBottom = (bottomSheetBehavior.v = insets.systemBottom()) + bottom;
        }
        if (bottomSheetBehavior.p) {
            // In RTL the saved end padding lies on the left, so start and end swap.
            paddingLeft = (rtl ? end : start) + systemInsets.left;
        }
        if (bottomSheetBehavior.q) {
            paddingRight = (rtl ? start : end) + systemInsets.right;
        }
        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
        boolean marginsChanged = false;
        if (bottomSheetBehavior.s && layoutParams.leftMargin != systemInsets.left) {
            layoutParams.leftMargin = systemInsets.left;
            marginsChanged = true;
        }
        if (bottomSheetBehavior.t && layoutParams.rightMargin != systemInsets.right) {
            layoutParams.rightMargin = systemInsets.right;
            marginsChanged = true;
        }
        // A top-margin change applies the layout params on its own. Otherwise they are applied
        // only when a left or right margin changed, so each pass calls setLayoutParams at most
        // once.
        if (bottomSheetBehavior.u && layoutParams.topMargin != systemInsets.top) {
            layoutParams.topMargin = systemInsets.top;
            view.setLayoutParams(layoutParams);
        }
        else if (marginsChanged) {
            view.setLayoutParams(layoutParams);
        }
        view.setPadding(paddingLeft, view.getPaddingTop(), paddingRight, paddingBottom);
        final boolean gestureInsetEnabled = sheetConfig.a;
        if (gestureInsetEnabled) {
            bottomSheetBehavior.m = gestureInsets.bottom;
        }
        // The behavior recomputes only when bottom padding or gesture insets may have changed.
        if (bottomSheetBehavior.o || gestureInsetEnabled) {
            bottomSheetBehavior.J();
        }
        return insets;
    }

    /**
     * Returns whatever the grouped store's removeLast yields, cast to Bitmap.
     */
    @Override
    public final Bitmap takeBitmap() {
        return (Bitmap)((DownloadHost)this.second).removeLast();
    }

    @Override
    public final String describeBitmapKey(final Bitmap bitmap) {
        return describeBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
    }

    /**
     * Kind 13 sends a credential-creation request and every other kind sends a sign-in intent
     * request. Both write a callback binder wrapping the result source first, then the request,
     * then call the remote proxy with code 1 or 3.
     */
    @Override
    public final void doCredentialRequest(final ClientHandle handle, final Object o) {
        switch (this.kind) {
            case 13: {
                final ServiceClient client = (CredentialClient)handle;
                final ResultSource source = (ResultSource)o;
                final CredentialCallback callback = new CredentialCallback(source);
                final RemoteProxy proxy = (CredentialService)client.getService();
                final PublicKeyCredentialCreationOptions publicKeyCredentialCreationOptions = (PublicKeyCredentialCreationOptions)this.second;
                final Parcel parcel = proxy.newRequestParcel();
                final int token = ParcelSupport.token;
                parcel.writeStrongBinder(callback);
                // A presence marker of 0 or 1 comes before the options, so the receiver knows
                // whether a parcelable follows.
                if (publicKeyCredentialCreationOptions == null) {
                    parcel.writeInt(0);
                }
                else {
                    parcel.writeInt(1);
                    publicKeyCredentialCreationOptions.writeToParcel(parcel, 0);
                }
                proxy.call(parcel, 1);
                return;
            }
            default: {
                final ServiceClient client = (SignInClient)handle;
                final ResultSource source = (ResultSource)o;
                final SignInCallback callback = new SignInCallback(source);
                final RemoteProxy proxy = (SignInService)client.getService();
                final GetSignInIntentRequest getSignInIntentRequest = (GetSignInIntentRequest)this.second;
                com.bumptech.glide.f_2.i(getSignInIntentRequest);
                final Parcel parcel = proxy.newParcel();
                final int token = ParcelHelper.token;
                parcel.writeStrongBinder(callback);
                ParcelHelper.writeParcelable(parcel, getSignInIntentRequest);
                proxy.invoke(parcel, 3);
                return;
            }
        }
    }

    /**
     * Creates a child of the scope in first, declares the name from second with the given value,
     * and also sets that name to TRUE in the child's declaredNames map.
     */
    @Override
    public final Scope l(final com.google.android.gms.internal.measurement.n_2 value) {
        final Scope child = ((Scope)this.first).createChild();
        final String s = (String)this.second;
        child.declare(s, value);
        ((Map)child.declaredNames).put(s, Boolean.TRUE);
        return child;
    }

    /**
     * With null settings it logs a warning; otherwise it prepares the report controller, completes
     * reportsReady through the executor in first and completes reportsSent directly. Both branches
     * return a result already completed with null.
     */
    @Override
    public final TaskResult sendCachedReports(final Object o) {
        final AppSettings settings = (AppSettings)o;
        TaskResult result;
        if (settings == null) {
            Log.w("FirebaseCrashlytics", "Received null app settings at app startup. Cannot send cached reports", null);
            result = CoreUtils.forResult(null);
        }
        else {
            ReportController.prepare((ReportController)((DownloadHost)((Holder)this.second).target).controller);
            ((ReportController)((DownloadHost)((Holder)this.second).target).controller).reportsReady.setResultOn(null, (Executor)this.first);
            ((ReportController)((DownloadHost)((Holder)this.second).target).controller).reportsSent.setResult(null);
            result = CoreUtils.forResult(null);
        }
        return result;
    }

    /**
     * Always throws, with the message stored in first.
     */
    @Override
    public final Object n() {
        throw new JsonIOException((String)this.first);
    }

    /**
     * Copies the map in second into an unmodifiable map, so later putListener calls do not change
     * a FieldInfo already built. A null map becomes an empty one.
     */
    public final FieldInfo buildHeaders() {
        return new FieldInfo((String)this.first, (Map)((this.second == null) ? Collections.emptyMap() : Collections.unmodifiableMap(new HashMap((Map)this.second))));
    }

    /**
     * Borrows a digest holder from the pool in second, feeds the key into it, and turns each
     * digest byte into two hex characters, high nibble first. For example, 0xA5 writes the digits
     * for 10 and then 5.
     */
    public final String computeDigest(final CacheKey key) {
        final Object acquired = ((ObjectPool)this.second).acquire();
        com.bumptech.glide.e_2.h(acquired);
        final DigestHolder holder = (DigestHolder)acquired;
        // The holder goes back to the pool in the finally block, even when hashing throws.
        try {
            key.updateDigest(holder.digest);
            final byte[] digest = holder.digest.digest();
            final char[] chars = ImageUtils.digestChars;
            // Every caller writes into the same shared char array, so it stays locked while it is
            // filled and copied into the new String.
            synchronized (chars) {
                for (int i = 0; i < digest.length; ++i) {
                    final byte value = digest[i];
                    final int index = i * 2;
                    final char[] hexDigits = ImageUtils.HEX_DIGITS;
                    chars[index] = hexDigits[(value & 0xFF) >>> 4];
                    chars[index + 1] = hexDigits[value & 0xF];
                }
                return new String(chars);
            }
        }
        finally {
            ((ObjectPool)this.second).release(holder);
        }
    }

    /**
     * Returns the ids of work specs that depend on the given prerequisite, in cursor order. A null
     * id is bound as SQL NULL, and an = comparison with NULL matches no row, so the list is then
     * empty.
     */
    public final ArrayList getDependentWorkIds(final String s) {
        final QueryStatement statement = QueryStatement.acquire(1, "SELECT work_spec_id FROM dependency WHERE prerequisite_id=?");
        if (s == null) {
            statement.bindNull(1);
        }
        else {
            statement.bindString(1, s);
        }
        ((AppDatabase)this.first).checkNotSuspended();
        final Cursor cursor = com.google.crypto.tink.internal.t_2.y((AppDatabase)this.first, statement);
        try {
            // Sized to the row count up front; null columns are kept as null entries.
            final ArrayList list = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                String string;
                if (cursor.isNull(0)) {
                    string = null;
                }
                else {
                    string = cursor.getString(0);
                }
                list.add(string);
            }
            return list;
        }
        finally {
            // The cursor and statement are released in finally, even when reading fails.
            cursor.close();
            statement.release();
        }
    }

    /**
     * Only the bitmap-pool role (kind 7) has its own description, which prints the grouped store
     * in second.
     */
    @Override
    public final String toString() {
        final int kind = this.kind;
        if (kind != 7) {
            return super.toString();
        }
        final StringBuilder sb = new StringBuilder();
        sb.append("AttributeStrategy:\n  ");
        sb.append((DownloadHost)this.second);
        return sb.toString();
    }

    /**
     * Number key listeners are returned unchanged; any other listener is wrapped by the emoji
     * support.
     */
    public final KeyListener filterKeyListener(final KeyListener keyListener) {
        if (!(keyListener instanceof NumberKeyListener)) {
            return ((EmojiSupport)((EmojiHelper)this.second).impl).wrapKeyListener(keyListener);
        }
        return keyListener;
    }

    /**
     * Looks up the key in the LRU map and computes the digest on a miss. The lock is held for the
     * lookup and for the store but not while hashing, so two threads can compute the same digest,
     * and both get the same string. put runs on hits too.
     */
    public final String getOrComputeDigest(final CacheKey key) {
        String s;
        synchronized ((LruMap)this.first) {
            s = (String)((LruMap)this.first).get(key);
        }
        if (s == null) {
            s = this.computeDigest(key);
        }
        synchronized ((LruMap)this.first) {
            ((LruMap)this.first).put(key, s);
            return s;
        }
    }

    /**
     * The query counts prerequisites of the given work spec whose state is not 2 and tests that
     * count for zero. A spec with no dependencies therefore gives true, and an empty cursor gives
     * false.
     */
    public final boolean areDependenciesFinished(final String s) {
        final QueryStatement statement = QueryStatement.acquire(1, "SELECT COUNT(*)=0 FROM dependency WHERE work_spec_id=? AND prerequisite_id IN (SELECT id FROM workspec WHERE state!=2)");
        if (s == null) {
            statement.bindNull(1);
        }
        else {
            statement.bindString(1, s);
        }
        ((AppDatabase)this.first).checkNotSuspended();
        final Cursor cursor = com.google.crypto.tink.internal.t_2.y((AppDatabase)this.first, statement);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(0) != 0;
            }
            return false;
        }
        finally {
            // The cursor and statement are released even when the read throws.
            cursor.close();
            statement.release();
        }
    }

    /**
     * Reads index 14 of the text styleable and treats support as enabled when it is absent, then
     * sets emoji support to match.
     */
    public final void applyAttributes(final AttributeSet set, final int defStyleAttr) {
        final EditText editText = (EditText)this.first;
        final TypedArray obtainStyledAttributes = editText.getContext().obtainStyledAttributes(set, Styleables.TEXT_ATTRS, defStyleAttr, 0);
        boolean z = true;
        try {
            if (obtainStyledAttributes.hasValue(14)) {
                z = obtainStyledAttributes.getBoolean(14, true);
            }
        }
        finally {
            // The TypedArray is recycled before the flag is applied, even if reading throws.
            obtainStyledAttributes.recycle();
        }
        ((EmojiSupport)((EmojiHelper)this.second).impl).setEnabled(z);
    }

    /**
     * Passes the state to the object in first, then completes the future in second on success or
     * on failure. Any other state, such as in-progress, leaves the future pending.
     */
    public final void dispatchLifecycleEvent(final OperationState operationState) {
        ((androidx.lifecycle.f0_2)this.first).k(operationState);
        if (operationState instanceof SuccessState) {
            ((ResultFuture)this.second).set((SuccessState)operationState);
        }
        else if (operationState instanceof FailureState) {
            final FailureState failureState = (FailureState)operationState;
            ((ResultFuture)this.second).setException(failureState.throwable);
        }
    }

    /**
     * Takes second before first, the reverse of the three-argument constructor above.
     */
    public Adapter(final Object second, final Object first, final int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Kind 0 puts the database in first and, in second, an insertion adapter built against this
     * instance and the database.
     */
    public Adapter(final AppDatabase database) {
        this.kind = 0;
        this.first = database;
        this.second = new InsertionAdapter(this, database, 0);
    }

    /**
     * Kind 10 sets second to a one-count latch before submitting the task, so the latch exists
     * before the task, which receives this instance, can run. The load runs as a FutureTask on the
     * background executor, and first is left null.
     */
    public Adapter(final LoadRequest request) {
        this.kind = 10;
        this.second = new CountDownLatch(1);
        BackgroundExecutor.get().execute(new FutureTask<>(new LoadCallable(this, 0, request)));
    }

    /**
     * Kinds 5 and 11 leave both slots null. Kind 19 loads the Android keystore into second, kind 7
     * builds the bitmap pool, and kind 8 builds the digest cache with a pool of 10 holders. Any
     * other kind gets a lifecycle object and a future, reported in progress at once.
     */
    public Adapter(final int kind) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        this.kind = kind;
        if (kind != 5) {
            if (kind != 11) {
                if (kind != 19) {
                    if (kind != 7) {
                        if (kind != 8) {
                            this.first = new androidx.lifecycle.f0_2();
                            this.second = new ResultFuture();
                            this.dispatchLifecycleEvent(WorkOperation.IN_PROGRESS);
                            return;
                        }
                        this.first = new LruMap(1000L);
                        this.second = PoolFactory.create(10, new Callback(28, this));
                        return;
                    }
                    this.first = new KeyQueue(0);
                    this.second = new DownloadHost(8);
                    return;
                }
                this.first = null;
                this.second = null;
                final Object lock = KeyStoreSupport.LOCK;
                try {
                    final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                    this.second = keyStore;
                    // The keystore must be loaded with a null parameter before it can be read. Any
                    // failure is rethrown unchecked as an IllegalStateException.
                    keyStore.load(null);
                    return;
                }
                catch (GeneralSecurityException | IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            return;
        }
        // Kind 5, the root check, moved to AttestationStatus.
    }

    /**
     * Kind 1 pairs the EditText with an emoji helper built on the same view; the key-listener,
     * input-connection and attribute methods use this pair.
     */
    public Adapter(final EditText text) {
        this.kind = 1;
        this.first = text;
        this.second = new EmojiHelper(text);
    }

    /**
     * Kind 23 keeps the source in first and a synchronized map in second, so calls from several
     * threads each lock the map.
     */
    public Adapter(final ConfigSource source) {
        this.kind = 23;
        this.second = Collections.synchronizedMap(new HashMap<>());
        this.first = source;
    }

    /**
     * Kind 22 keeps the string in first, used by n and buildHeaders. second starts null until
     * putListener creates the map.
     */
    public Adapter(final String s) {
        this.kind = 22;
        this.second = null;
        this.first = s;
    }
}
