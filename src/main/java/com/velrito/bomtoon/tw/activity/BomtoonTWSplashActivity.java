/*
 * Runs the app's splash screen. onCreate inflates the layout, checks that every expected view is
 * present and builds the binding from five of them. If a network is active it starts a
 * SplashStartTask on the IO dispatcher; otherwise the activity finishes. checkRootAndLoad looks
 * for signs of a rooted device. If it finds any, it logs an analytics event and shows a blocking
 * alert; if not, it loads the animated splash GIF with Glide, keyed by app version and night mode.
 * initialize launches a LoadInfoTask, stores the app's private preferences in GlobalData, and then
 * either shows the permission panel on first start or calls navigateToMain. The shared dialog
 * field holds the most recent dialog shown so that onDestroy can dismiss it.
 */
package com.velrito.bomtoon.tw.activity;

import analytics.AnalyticsProvider;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import base.ActivityRequestListener;
import base.BaseActivity;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.signature.ObjectKey;
import com.bumptech.glide.util.Util;

import com.velrito.bomtoon.tw.plus.R;
import com.velrito.lib.data.Common;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import databinding.ActivitySplashBinding;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import androidx.lifecycle.ViewModelProvider;

import security.TokenGenerator;

import splash.PermissionHandler;
import splash.SplashClickListener;
import splash.SplashDialogListener;
import splash.SplashStartTask;

import util.CommonUtil;
import util.GlobalData;
import util.LoadInfoTask;

import viewmodel.SplashViewModel;

import viewutil.ViewFinder;

/**
 * The activity draws its own splash screen, so the lint check for custom splash screens is
 * suppressed here.
 */
@SuppressLint("CustomSplashScreen")
public final class BomtoonTWSplashActivity extends BaseActivity {
    /**
     * Set only in onCreate once every required view is found, and null before that. initialize and
     * checkRootAndLoad dereference it, so they need onCreate to have completed.
     */
    public ActivitySplashBinding binding;
    /**
     * Assigned in onCreate only when a network is active. checkRootAndLoad fetches it itself if it
     * is still null.
     */
    public FirebaseAnalytics firebaseAnalytics;
    public final PermissionHandler permissionChecker = new PermissionHandler(this);
    /**
     * Below API 33 (TIRAMISU) these are the external storage read and write permissions. From API
     * 33 they are the media-images and notification-posting permissions, which only exist from
     * that level.
     */
    public final String[] permissions = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ? new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"} : new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.POST_NOTIFICATIONS"};
    /**
     * The latest dialog shown by checkRootAndLoad or navigateToMain. It is kept so onDestroy can
     * dismiss it, because a dialog still showing when its activity is destroyed leaks its window.
     */
    public Dialog dialog;
    /**
     * Created once per activity instance, so every LoadInfoTask launched from initialize or
     * onResume gets the same session id, tag and user token.
     */
    public final String sessionId = TokenGenerator.createSessionId();
    public final String appTag = "BOMTOON_TW";
    public final String userToken = new TokenGenerator(9).createUserToken();
    /**
     * Assigned in the constructor rather than inline because the constructor declares throws
     * Exception, so any failure while creating the token escapes the instantiation.
     */
    public final String authToken;


    public static final int NO_FLAGS = 0;
    /** The app version key of each package, shared by every splash load of this process. */
    private static final ConcurrentHashMap<String, Key> VERSION_KEYS = new ConcurrentHashMap<>();

    public BomtoonTWSplashActivity() throws Exception {
        authToken = new TokenGenerator(9).createAuthToken();
    }

    /**
     * Requires binding to be set. The LoadInfoTask is launched on the IO dispatcher and is not
     * awaited, so the preference check and navigation below run while it may still be loading.
     */
    public static final void initialize(final BomtoonTWSplashActivity context) {
        SplashViewModel viewModel = new ViewModelProvider(context).get(SplashViewModel.class);
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LoadInfoTask(viewModel, context.sessionId, context.appTag, context.userToken));

        // The preferences file is named after the package and opened in private mode. It is
        // published through GlobalData.preferences before anything reads the first-start flag.
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        GlobalData.preferences = preferences;

        // A missing key reads as false, so a fresh install shows the permission panel. The OK
        // button's click is handled by SplashClickListener with code 0, and navigation waits until
        // then.
        if (!preferences.getBoolean("is_not_first_start", false)) {
            context.binding.rlPermission.setVisibility(View.VISIBLE);

            context.binding.llPermissionOk.setOnClickListener(
                new SplashClickListener(0, context)
            );
        } else
            context.navigateToMain();
    }

    /**
     * Root 검사하고, 이미지 로드하는거..
     */

    public static final void checkRootAndLoad(BomtoonTWSplashActivity context) {
        // Root 존재 여부 판별
        boolean rootDetection = false, isDeviceRooted = false, isSuExist = false;

        // testkey-signed binary files
        String tags = Build.TAGS;
        // Build.TAGS can be null, hence the check. "test-keys" means the system image was signed
        // with test keys rather than release keys.
        if (tags != null && tags.contains("test-keys"))
            isDeviceRooted = true;

        // check if busybox or superuser binary files installed
        if (CommonUtil.hasBinary("busybox") || CommonUtil.hasBinary("su") || CommonUtil.hasBinary("magisk") || CommonUtil.hasBinary("Superuser.apk"))
            isDeviceRooted = true;

        // check if executing command 'su' is available
        Process process = null;
        try {
            // Success only shows that a process named su could be started, meaning an su binary
            // can be resolved. An IOException means it could not, and leaves isSuExist false.
            process = Runtime.getRuntime().exec("su");
            isSuExist = true;
        } catch (IOException ignored) {}

        if (process != null) {
            try {
                // Only the ability to start su matters, so the process is destroyed straight away
                // instead of being left running.
                process.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Any one of the three signals (test keys, a known binary, or a startable su) counts as
        // root.
        if (isSuExist || isDeviceRooted) {
            rootDetection = true;
        }

        if (rootDetection) {
            String packageName = context.getPackageName();

            Bundle bundle = new Bundle();
            bundle.putString("rooting_platform", packageName);
            //월별 루팅 접근 수
            String monthDate = (new SimpleDateFormat("M월", Locale.getDefault()).format(new Date()));
            bundle.putString("rooting_month", monthDate);

            // Fetched here when it is not yet set, so the event below still has an analytics
            // instance to log through.
            if (context.firebaseAnalytics == null) {
                context.firebaseAnalytics = AnalyticsProvider.getInstance();
            }
            context.firebaseAnalytics.logEvent("rootDetection", bundle);


            // The alert is made non-cancelable, so back or an outside tap cannot close it. Its
            // button goes to SplashDialogListener with code 0, and the GIF is never loaded in this
            // branch.
            Dialog dialog = CommonUtil.createAlertDialog("This app cannot be used on rooted devices.", context, new SplashDialogListener(context, 0));
            context.dialog = dialog;
            if (dialog != null) {
                dialog.setCancelable(false);
                dialog.show();
                CommonUtil.adjustDialog(dialog);
            }
        } else {
            // Skips the Glide load when the activity is already finishing, so no request is
            // started for a screen that is going away.
            if (!context.isFinishing()) {
                ImageView ivSplash = context.binding.ivSplash;                             // 스플래시 이미지 바인딩
                RequestManager requestManager = Glide.with(context); // requestManager 생성 및 초기화 - Glide 라이브러리

                RequestBuilder<GifDrawable> gifBuilder = requestManager.asGif(); // gifBuilder 초기화 및 상태 변경 - Glide 라이브러리
                RequestBuilder<GifDrawable> splashBuilder = gifBuilder.load(R.drawable.splash);                 // Glide 이미지 로드 - Glide 라이브러리
                Context appContext = context.getApplicationContext();
                String packageName = appContext.getPackageName();
                // Builds a per-package version key and caches it for the process, so the package
                // lookup runs once per package and every later splash load reuses the same key.
                Key signatureKey = VERSION_KEYS.get(packageName);
                //Tag - AppVersionSignature, 캐시된 서명
                if (signatureKey == null) {
                    PackageInfo packageInfo;
                    try {
                        packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.e("AppVersionSignature", "Cannot resolve info for" + appContext.getPackageName(), e);
                        packageInfo = null;
                    }
                    // If the package info lookup fails, a random UUID is used. The cached GIF then
                    // never matches a key from another process and is decoded again. With
                    // versionCode 42 the version is "42".
                    String version = packageInfo != null ? String.valueOf(packageInfo.versionCode) : UUID.randomUUID().toString();
                    ObjectKey versionKey = new ObjectKey(version);
                    // putIfAbsent returns the value another thread stored first, or null when this
                    // thread's key won. Either way all callers end up sharing a single key.
                    signatureKey = VERSION_KEYS.putIfAbsent(packageName, versionKey);
                    if (signatureKey == null) {
                        signatureKey = versionKey;
                    }
                }

                // The splash drawable can resolve differently per ui mode, so the night-mode bits
                // are part of the cache key and each mode gets its own entry.
                int uiMode = (appContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
                // The night bits are 0x20 for night, 0x10 for day and 0 when undefined. In night
                // mode the key is therefore "32:" followed by the string form of signatureKey.
                ObjectKey cacheKey = new ObjectKey(uiMode + ":" + signatureKey);

                // Using the key as the request signature means a changed app version or ui mode
                // misses the cache instead of reusing the old GIF.
                RequestOptions loadOptions = new RequestOptions().signature(cacheKey);

                // ActivityRequestListener with code 0 receives this load's success and failure
                // callbacks.
                RequestBuilder<GifDrawable> requestBuilder = splashBuilder.apply(loadOptions).listener(new ActivityRequestListener(context, 0));

                // Glide's into() must run on the main thread, and this throws otherwise. So the
                // whole method, including the su check above, has to be called from the main
                // thread.
                Util.assertMainThread();

                // ImageView 의 scaleType 에 맞는 변환 적용
                BaseRequestOptions<?> options;
                // When a transformation is already set, transformations are disallowed, or the
                // view has no scale type, the request is used unchanged and the view's scale type
                // adds nothing.
                if (requestBuilder.isTransformationSet() || !requestBuilder.isTransformationAllowed() || ivSplash.getScaleType() == null) {
                    options = requestBuilder;
                } else {
                    // Maps the ImageView's scale type to a matching downsampling transform, so the
                    // GIF is decoded at a size suited to how the view will show it.
                    switch (ivSplash.getScaleType()) {
                        case CENTER_CROP:
                            // The scale-type transform goes on a clone; requestBuilder itself is
                            // still the one loaded into the target, with the clone applied as its options.
                            options = requestBuilder.clone().optionalCenterCrop();
                            break;
                        // CENTER_INSIDE shrinks the image to fit within the view and never
                        // enlarges it.
                        case CENTER_INSIDE:
                            options = requestBuilder.clone().optionalCenterInside();
                            break;
                        case FIT_CENTER:
                        case FIT_START:
                        case FIT_END:
                            // The optional variants apply the transform only to resource types
                            // that have one registered, and skip it rather than fail for the
                            // others. All three FIT modes share fit-center sizing.
                            options = requestBuilder.clone().optionalFitCenter();
                            break;
                        case FIT_XY:
                            // FIT_XY is decoded with center-inside, and the view's own FIT_XY
                            // matrix then stretches the result to its bounds.
                            options = requestBuilder.clone().optionalCenterInside();
                            break;
                        default:
                            // CENTER, MATRIX and any other scale type leave the request
                            // untransformed.
                            options = requestBuilder;
                            break;
                    }

                }

                // GifDrawable is not Bitmap but is a Drawable, so a DrawableImageViewTarget is
                // chosen. The exception is only reached for a class that is neither.
                Class transcodeClass = GifDrawable.class;
                ImageViewTarget target;
                if (Bitmap.class.equals(transcodeClass)) {
                    target = new BitmapImageViewTarget(ivSplash);
                } else {
                    if (!Drawable.class.isAssignableFrom(transcodeClass)) {
                        throw new IllegalArgumentException("Unhandled class: " + transcodeClass
                                + ", try .as*(Class).transcode(ResourceTranscoder)");
                    }
                    target = new DrawableImageViewTarget(ivSplash);
                }
                // The chosen options (the transformed clone or the builder itself) are applied
                // back onto requestBuilder before the load starts. Loading into the target
                // replaces any earlier request on ivSplash.
                requestBuilder.apply(options).into(target);
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // The superclass setup must run before the layout is inflated and set.
        super.onCreate(bundle);
        // Every view is looked up only to prove the layout has it; the first missing one is put
        // in missingId and reported by the exception at the end, and only five views go into the
        // binding.
        View rootView = getLayoutInflater().inflate(R.layout.activity_splash, null, false);
        // Starts at the first lookup's id, so if ivSplash is missing the exception already names
        // the right view.
        int missingId = R.id.iv_splash;
        ImageView ivSplash = (ImageView) ViewFinder.findChildViewById(rootView, R.id.iv_splash);
        if (ivSplash != null) {
            LinearLayout llPermissionBody = (LinearLayout) ViewFinder.findChildViewById(rootView, R.id.ll_permission_body);
            if (llPermissionBody != null) {
                LinearLayout llPermissionFooter = (LinearLayout) ViewFinder.findChildViewById(rootView, R.id.ll_permission_footer);
                if (llPermissionFooter != null) {
                    LinearLayout llPermissionHeader = (LinearLayout) ViewFinder.findChildViewById(rootView, R.id.ll_permission_header);
                    if (llPermissionHeader != null) {
                        LinearLayout llPermissionOk = (LinearLayout) ViewFinder.findChildViewById(rootView, R.id.ll_permission_ok);
                        if (llPermissionOk != null) {
                            RelativeLayout rlPermission = (RelativeLayout) ViewFinder.findChildViewById(rootView, R.id.rl_permission);
                            if (rlPermission != null) {
                                TextView tvPermissionNotification = (TextView) ViewFinder.findChildViewById(rootView, R.id.tv_permission_notification);
                                if (tvPermissionNotification != null) {
                                    TextView tvPermissionNotificationDetail = (TextView) ViewFinder.findChildViewById(rootView, R.id.tv_permission_notification_detail);
                                    if (tvPermissionNotificationDetail != null) {
                                        TextView tvPermissionOk = (TextView) ViewFinder.findChildViewById(rootView, R.id.tv_permission_ok);
                                        if (tvPermissionOk != null) {
                                            TextView tvPermissionPageTitle = (TextView) ViewFinder.findChildViewById(rootView, R.id.tv_permission_page_title);
                                            if (tvPermissionPageTitle != null) {
                                                TextView tvPermissionPicturesAndVideos = (TextView) ViewFinder.findChildViewById(rootView, R.id.tv_permission_pictures_and_videos);
                                                if (tvPermissionPicturesAndVideos != null) {
                                                    TextView tvPermissionPicturesAndVideosDetail = (TextView) ViewFinder.findChildViewById(rootView, R.id.tv_permission_pictures_and_videos_detail);
                                                    if (tvPermissionPicturesAndVideosDetail != null) {
                                                        TextView tvPermissionReferenceRequire = (TextView) ViewFinder.findChildViewById(rootView, R.id.tv_permission_reference_require);
                                                        if (tvPermissionReferenceRequire != null) {
                                                            TextView tvPermissionRequireContent = (TextView) ViewFinder.findChildViewById(rootView, R.id.tv_permission_require_content);
                                                            if (tvPermissionRequireContent != null) {
                                                                ProgressBar updateProgress = (ProgressBar) ViewFinder.findChildViewById(rootView, R.id.update_progress);
                                                                if (updateProgress != null) {
                                                                    // The cast relies on the layout's root being a
                                                                    // ConstraintLayout, and throws ClassCastException
                                                                    // otherwise.
                                                                    ConstraintLayout root = (ConstraintLayout) rootView;
                                                                    this.binding = new ActivitySplashBinding(root, ivSplash, llPermissionOk, rlPermission, updateProgress);
                                                                    // The layout is shown before the network check, so
                                                                    // the screen is set even on the path that finishes
                                                                    // at once.
                                                                    setContentView(root);
                                                                    // 네트워크 연결이 없으면 종료
                                                                    if (getSystemService(ConnectivityManager.class).getActiveNetwork() != null) {
                                                                        firebaseAnalytics = AnalyticsProvider.getInstance();
                                                                        // The task runs in a new scope on the IO dispatcher
                                                                        // that is not tied to this activity's lifecycle, so
                                                                        // destroying the activity does not cancel it.
                                                                        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SplashStartTask(this));
                                                                        return;
                                                                    }
                                                                    finish();
                                                                    return;
                                                                } else {
                                                                    // Each else branch records the id whose lookup just
                                                                    // failed, so missingId ends up as the first missing
                                                                    // view in lookup order.
                                                                    missingId = R.id.update_progress;
                                                                }
                                                            } else {
                                                                missingId = R.id.tv_permission_require_content;
                                                            }
                                                        } else {
                                                            missingId = R.id.tv_permission_reference_require;
                                                        }
                                                    } else {
                                                        missingId = R.id.tv_permission_pictures_and_videos_detail;
                                                    }
                                                } else {
                                                    missingId = R.id.tv_permission_pictures_and_videos;
                                                }
                                            } else {
                                                missingId = R.id.tv_permission_page_title;
                                            }
                                        } else {
                                            missingId = R.id.tv_permission_ok;
                                        }
                                    } else {
                                        missingId = R.id.tv_permission_notification_detail;
                                    }
                                } else {
                                    missingId = R.id.tv_permission_notification;
                                }
                            } else {
                                missingId = R.id.rl_permission;
                            }
                        } else {
                            missingId = R.id.ll_permission_ok;
                        }
                    } else {
                        missingId = R.id.ll_permission_header;
                    }
                } else {
                    missingId = R.id.ll_permission_footer;
                }
            } else {
                missingId = R.id.ll_permission_body;
            }
        }
        // Reached only when a required view was missing; missingId holds the id of the first one
        // not found.
        String resourceName = rootView.getResources().getResourceName(missingId);
        // getResourceName gives "package:type/entry", so a missing permission panel is reported as
        // "Missing required view with ID: <package>:id/rl_permission".
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Forwards the notification extras to the main activity, or shows a crash-message dialog
     * instead of navigating when one was passed in.
     */
    public final void navigateToMain() {
        BaseBundle extras = getIntent().getExtras();

        Intent intent = new Intent(this, BomtoonTWMainActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the task, so pressing back from the main
        // screen does not return to the splash.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // With no extras at all, the method goes straight to startActivity and finish.
        if (extras != null) {
            // A string under "InflateException" turns this call into a dialog-only path, and the
            // notification extras are not copied.
            String crashMessage = extras.getString("InflateException");
            Common common = GlobalData.common;

            // The default label is used when GlobalData.common is null or returns a null confirm
            // text.
            String buttonText = "確認";
            if (common != null) {
                String label = common.getConfirmText();
                if (label != null)
                    buttonText = label;
            }
            if (crashMessage != null) {
                String appName = getString(R.string.app_name);

                Dialog dialog = CommonUtil.createConfirmDialog(this, appName, crashMessage, buttonText, new SplashDialogListener(this, 1));
                this.dialog = dialog;
                // When the dialog is shown the method returns without starting main, and
                // SplashDialogListener with code 1 handles its button. If the dialog is null, it
                // falls through and starts main with no notification extras.
                if (dialog != null) {
                    dialog.show();
                    CommonUtil.adjustDialog(dialog);
                    return;
                }
            } else {
                // All four keys are copied whether present or not. A missing one is put as a null
                // string extra.
                intent.putExtra("noti_params", extras.getString("noti_params"));
                intent.putExtra("noti_sub_target", extras.getString("noti_sub_target"));
                intent.putExtra("noti_target", extras.getString("noti_target"));
                intent.putExtra("noti_push_id", extras.getString("noti_push_id"));
            }
        }

        // Finishing removes the splash, so it does not stay under the new task.
        startActivity(intent);
        finish();
    }

    @Override
    public final void onDestroy() {
        // The field is read once into a local, and the dismiss call uses that same reference.
        Dialog dialog = this.dialog;
        if (dialog != null)
            dialog.dismiss();
        // The dialog is dismissed before the superclass runs its own destroy handling.
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // While GlobalData.appInfo is still null, each resume launches another LoadInfoTask with
        // this instance's sessionId, appTag and userToken, alongside the one started in
        // initialize.
        if (GlobalData.appInfo == null) {
            SplashViewModel viewModel = new ViewModelProvider(this).get(SplashViewModel.class);
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LoadInfoTask(viewModel, this.sessionId, this.appTag, this.userToken));
        }
    }
}
