/*
 * Bundles many unrelated start-up actions behind one integer type that every interface method
 * switches on. dispatch(boolean) is the feature-toggle path: type 9 registers handlers for the
 * crash, error and ANR features, and each other type turns on one tracker, settings loader or
 * uploader. Most of those branches run under Guard, so a failure is reported against that class
 * instead of being thrown. createComponent maps types to components from registrars in the
 * Firebase libraries, and apply maps a list. No instance state besides the type is kept;
 * everything else lives in static fields of the classes it touches.
 */
package app.init;

import android.util.Log;

import c2.DatabaseHelper;

import com.google.firebase.abt.component.AbtRegistrar;
import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.google.firebase.sessions.FirebaseSessionsRegistrar;

import h2.Dispatchable;
import h3.DatabaseHolder;
import h4.RequestBuilder;

import i5.AppSettings;
import i5.ComponentFactory;
import i5.Dispatcher;
import i5.Feature;
import i5.FeatureDispatch;
import i5.FeatureManager;
import i5.GraphApi;
import i5.Helpers;
import i5.Registry;
import i5.ReportNameFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import k0.ReportComparator;

import k5.ShieldReport;

import m5.CrashHandler;

import m7.Intrinsics;

import mc.CollectionHelpers;

import n.Mapper;

import n5.Guard;

import o5.ErrorReport;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import q4.BatchTask;
import q4.GraphRequest;
import q4.HttpMethod;
import q4.Initializer;
import q4.LoggingBehavior;
import q4.RequestBatch;
import q4.ResponseCallback;
import q4.Sdk;

import app.push.sync.ActionRunnable;

import r4.Tracker;
import r4.TrackerListener;

import s4.TokenSync;

import t4.SettingsCallback;

import app.holder.ShieldState;
import app.holder.WorkSpec;

import u4.CrashShieldReader;
import u4.ErrorHandler;
import u4.ReportingFlag;

import u9.Lock;
import u9.Registrar;

import v4.CrashTracker;

import v9.NoOp;

import w4.Collector;

import x4.Monitor;
import x4.ReportStore;

import y4.BlocklistSettings;
import y4.ErrorSettings;
import y4.MappingSettings;
import y4.SessionTracker;
import y4.TrackingSettings;

import z4.Constants;

import a5.Scheduler;

import ab.SubscriberRegistry;
import ab.Subscriber;

import c5.Timer;

import ea.ComponentContainer;

import l5.Poller;
import l5.ThreadMonitor;

public final class DispatchTask implements Dispatchable, Mapper, ComponentFactory, Registrar {

    /**
     * The same value means different things in each method, e.g. type 9 registers feature handlers
     * in dispatch but builds a SubscriberRegistry in createComponent.
     */
    public final int type;

    public DispatchTask(int type) {
        this.type = type;
    }

    /**
     * Used by type 27 and does nothing when disabled. The crash handler is installed once per
     * process: a later call only logs a warning. The installed handler is constructed with
     * whichever default handler existed before it.
     */
    private static void setupCrashShield(boolean enabled) {
        if (enabled) {
            // Holding CrashHandler.lock makes the null check and the installation one step, so two
            // concurrent enables cannot both install a handler.
            synchronized (CrashHandler.lock) {
                Sdk sdk = Sdk.instance;
                if (Initializer.isInitialized()) {
                    CrashTracker.enable();
                }
                if (CrashHandler.handler != null) {
                    Log.w("m5.a", "Already enabled!");
                } else {
                    Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
                    CrashHandler.handler = new CrashHandler(defaultUncaughtExceptionHandler);
                    Thread.setDefaultUncaughtExceptionHandler(CrashHandler.handler);
                }
            }
            FeatureManager manager = FeatureManager.INSTANCE;
            // Pending reports are uploaded only when the CrashShield feature is on, the SDK is
            // initialized and test mode is off; Guard.enabled is set whenever the feature is on,
            // even when nothing is uploaded.
            if (FeatureManager.isEnabled(Feature.CrashShield)) {
                ShieldState.active = true;
                if (Initializer.isInitialized() && !Helpers.isTestMode()) {
                    File file = ReportStore.getReportDir();
                    // A missing report directory and a failed listing both become an empty array,
                    // so the loop below simply does nothing.
                    File[] listFiles = file == null ? new File[0] : file.listFiles(new ReportNameFilter(2));
                    if (listFiles == null) {
                        listFiles = new File[0];
                    }
                    ArrayList requests = new ArrayList();
                    for (File reportFile : listFiles) {
                        ShieldReport report = CrashShieldReader.read(reportFile);
                        // Invalid reports are skipped and a report whose payload cannot be built
                        // is dropped without error, so the batch holds one request per valid,
                        // serializable report.
                        if (report.isValid()) {
                            JSONObject payload = new JSONObject();
                            try {
                                payload.put("crash_shield", report.toString());
                                String tag = GraphRequest.TAG;
                                // The request path is the application id followed by /instruments,
                                // e.g. an id of 123 gives 123/instruments.
                                String path = String.format("%s/instruments", Arrays.copyOf(new Object[]{Sdk.getApplicationId()}, 1));
                                Intrinsics.checkNotNullExpressionValue(path, "java.lang.String.format(format, *args)");
                                requests.add(RequestBuilder.newGraphRequest(null, path, payload, new ResponseCallback(3, report)));
                            } catch (JSONException e) {
                            }
                        }
                    }
                    // All requests go out together as one batch on the SDK executor; with no valid
                    // reports no batch is created at all.
                    if (!requests.isEmpty()) {
                        RequestBatch requestBatch = new RequestBatch(requests);
                        String tag = GraphRequest.TAG;
                        Helpers.addRequest(requestBatch);
                        new BatchTask(requestBatch).executeOnExecutor(Sdk.getExecutor(), new Void[0]);
                    }
                }
                Guard.enabled = true;
            }
            FeatureManager manager2 = FeatureManager.INSTANCE;
            FeatureManager.isEnabled(Feature.ThreadCheck);
        }
    }

    /**
     * Does nothing beyond passing both arguments to the non-null checks.
     */
    public static void validateQueryArgs(String sqlQuery, List bindArgs) {
        DatabaseHelper database = DatabaseHolder.database;
        Intrinsics.checkNotNullParameter(sqlQuery, "sqlQuery");
        Intrinsics.checkNotNullParameter(bindArgs, "bindArgs");
    }

    @Override 
    public Object apply(Object object) {
        List from = (List) object;
        int x = WorkSpec.x;
        Iterable iterable = null;
        if (from != null) {
            // The capacity is derived from the input so the result list would not need to grow.
            Iterable arrayList = new ArrayList(CollectionHelpers.capacityOf((Iterable) from));
            Iterator it = ((Iterable) from).iterator();
            if (it.hasNext()) {
                // no element can be cast to the mapped type
                if (it.next() != null) {
                    throw new ClassCastException();
                }
                throw null;
            }
            iterable = arrayList;
        }
        return iterable;
    }

    @Override
    public void dispatch(boolean enabled) {
        Sdk sdk;
        GraphRequest request;
        switch (this.type) {
            case 9:
                sdk = Sdk.instance;
                if (enabled && Initializer.isInitialized()) {
                    FeatureManager manager = FeatureManager.INSTANCE;
                    Feature feature = Feature.CrashReport;
                    // Each feature is paired with a new DispatchTask whose type picks a branch of
                    // this switch: 27 for crash reports, 28 for error reports, and 29 for ANR
                    // reports, which has no case of its own and falls to the default branch.
                    DispatchTask checker = new DispatchTask(27);
                    Dispatcher.register(new FeatureDispatch(checker, feature));
                    Feature feature2 = Feature.ErrorReport;
                    checker = new DispatchTask(28);
                    Dispatcher.register(new FeatureDispatch(checker, feature2));
                    Feature feature3 = Feature.AnrReport;
                    checker = new DispatchTask(29);
                    Dispatcher.register(new FeatureDispatch(checker, feature3));
                    return;
                }
                return;
            case 10:
                sdk = Sdk.instance;
                // Listener registration and flush share one try, so a failure in either is handed
                // to Guard under Tracker.class instead of propagating.
                if (enabled && !Guard.isDisabled(Tracker.class)) {
                    try {
                        TrackerListener trackerListener = new TrackerListener();
                        Registry.listeners.add(trackerListener);
                        Registry.flush();
                        return;
                    } catch (Throwable th) {
                        Guard.handleError(Tracker.class, th);
                        return;
                    }
                }
                return;
            case 11:
                // Types 11 to 13 only ever turn their flag on; passing false does not reset a flag
                // that is already true.
                if (enabled) {
                    Sdk.autoLogEnabled = true;
                    return;
                }
                sdk = Sdk.instance;
                return;
            case 12:
                if (enabled) {
                    Sdk.codelessEnabled = true;
                    return;
                }
                sdk = Sdk.instance;
                return;
            case 13:
                if (enabled) {
                    Sdk.advertisingEnabled = true;
                    return;
                }
                sdk = Sdk.instance;
                return;
            case 14:
            // Also catches every type without its own case, including 29 and 0 to 8.
            default:
                if (!enabled) {
                    return;
                }
                AtomicBoolean atomicBoolean = ThreadMonitor.started;
                synchronized (ThreadMonitor.class) {
                    if (!Guard.isDisabled(ThreadMonitor.class)) {
                        try {
                            // getAndSet lets start-up run only on the first enabled call, however
                            // often this type is dispatched; the class lock additionally
                            // serializes callers.
                            if (!ThreadMonitor.started.getAndSet(true)) {
                                sdk = Sdk.instance;
                                if (Initializer.isInitialized()) {
                                    ThreadMonitor.startMonitoring();
                                }
                                int pollerId = Poller.id;
                                if (!Guard.isDisabled(Poller.class)) {
                                    try {
                                        // The poller task runs at once and then 500 ms after each
                                        // run finishes; a scheduling failure is reported under
                                        // Poller.class but the started flag stays set.
                                        Poller.executor.scheduleWithFixedDelay(Poller.task, 0L, 500, TimeUnit.MILLISECONDS);
                                    } catch (Throwable th) {
                                        Guard.handleError(Poller.class, th);
                                    }
                                }
                            }
                        } catch (Throwable th) {
                            Guard.handleError(ThreadMonitor.class, th);
                        }
                    }
                }
                return;
            case 15:
                if (enabled && !Guard.isDisabled(TokenSync.class)) {
                    try {
                        try {
                            // Exceptions from the executor, such as a rejected task, are swallowed
                            // and the sync is simply skipped; other throwables go to Guard under
                            // TokenSync.class.
                            Sdk.getExecutor().execute(new ActionRunnable(10));
                            return;
                        } catch (Exception e) {
                            sdk = Sdk.instance;
                            return;
                        }
                    } catch (Throwable th) {
                        Guard.handleError(TokenSync.class, th);
                        return;
                    }
                }
                return;
            case 16:
                if (enabled) {
                    LoggingBehavior loggingBehavior = LoggingBehavior.APP_EVENTS;
                    try {
                        // keeps the JSONException handler below legal for the compiler
                        if (false) {
                            throw (JSONException) null;
                        }
                        // Sends a GET for the cloudbridge settings of this application, handled by
                        // SettingsCallback(0), and waits for it on the calling thread, so this
                        // branch blocks until the request completes.
                        SettingsCallback settingsCallback = new SettingsCallback(0);
                        request = new GraphRequest(null, Intrinsics.Y("/cloudbridge_settings", Sdk.getApplicationId()), null, HttpMethod.GET, settingsCallback);
                        ErrorHandler errorHandler = GraphApi.errorHandler;
                        Sdk.addLoggingBehavior(loggingBehavior);
                        request.executeAndWait();
                        return;
                    } catch (JSONException e) {
                        // On a JSON failure the exception is passed on and APP_EVENTS logging is
                        // still added, as on the success path.
                        ErrorHandler errorHandler2 = GraphApi.errorHandler;
                        m7.c1_2.K(e);
                        Sdk.addLoggingBehavior(loggingBehavior);
                        return;
                    }
                }
                return;
            case 17:
                if (enabled) {
                    // Types 17 to 21 share one pattern: skip if Guard has disabled the class, set
                    // its enabled or started flag before starting or loading it, and report any
                    // throwable to Guard under that class.
                    Timer timer = Timer.INSTANCE;
                    if (!Guard.isDisabled(Timer.class)) {
                        try {
                            Timer.started = true;
                            Timer.INSTANCE.start();
                            return;
                        } catch (Throwable th) {
                            Guard.handleError(Timer.class, th);
                            return;
                        }
                    }
                    return;
                }
                return;
            case 18:
                if (enabled) {
                    Scheduler scheduler = Scheduler.INSTANCE;
                    if (!Guard.isDisabled(Scheduler.class)) {
                        try {
                            Helpers.post(new ActionRunnable(16));
                            return;
                        } catch (Throwable th) {
                            Guard.handleError(Scheduler.class, th);
                            return;
                        }
                    }
                    return;
                }
                return;
            case 19:
                if (enabled) {
                    Collector collector = Collector.INSTANCE;
                    if (!Guard.isDisabled(Collector.class)) {
                        try {
                            Collector.enabled = true;
                            Collector.INSTANCE.start();
                            return;
                        } catch (Throwable th) {
                            Guard.handleError(Collector.class, th);
                            return;
                        }
                    }
                    return;
                }
                return;
            case 20:
                if (enabled) {
                    Monitor monitor = Monitor.INSTANCE;
                    if (!Guard.isDisabled(Monitor.class)) {
                        try {
                            Monitor.started.set(true);
                            Monitor.start();
                            return;
                        } catch (Throwable th) {
                            Guard.handleError(Monitor.class, th);
                            return;
                        }
                    }
                    return;
                }
                return;
            case 21:
                if (enabled) {
                    TrackingSettings trackingSettings = TrackingSettings.INSTANCE;
                    if (!Guard.isDisabled(TrackingSettings.class)) {
                        try {
                            TrackingSettings.enabled = true;
                            TrackingSettings.INSTANCE.load();
                            return;
                        } catch (Throwable th) {
                            Guard.handleError(TrackingSettings.class, th);
                            return;
                        }
                    }
                    return;
                }
                return;
            case 22:
                // The settings lookup runs in its own Guard scope keyed by the instance, inside an
                // outer scope keyed by the class, so a failed lookup still lets the enabled check
                // below run.
                if (enabled && !Guard.isDisabled(ErrorSettings.class)) {
                    try {
                        ErrorSettings errorSettings = ErrorSettings.INSTANCE;
                        if (!Guard.isDisabled(errorSettings)) {
                            try {
                                Registry registry = Registry.INSTANCE;
                                AppSettings appSettings = Registry.findSettings(Sdk.getApplicationId(), false);
                                // When no app settings are found the previous
                                // ErrorSettings.settings value is kept, so enabling depends on
                                // whatever was loaded before.
                                if (appSettings != null) {
                                    ErrorSettings.settings = appSettings.errorSettings;
                                }
                            } catch (Throwable th) {
                                Guard.handleError(errorSettings, th);
                            }
                        }
                        if (ErrorSettings.settings != null) {
                            ErrorSettings.enabled = true;
                            return;
                        }
                        return;
                    } catch (Throwable th) {
                        Guard.handleError(ErrorSettings.class, th);
                        return;
                    }
                }
                return;
            case 23:
                if (enabled) {
                    BlocklistSettings blocklistSettings = BlocklistSettings.INSTANCE;
                    if (!Guard.isDisabled(BlocklistSettings.class)) {
                        try {
                            BlocklistSettings blocklistSettings2 = BlocklistSettings.INSTANCE;
                            if (!Guard.isDisabled(blocklistSettings2)) {
                                try {
                                    Registry registry = Registry.INSTANCE;
                                    AppSettings findSettings = Registry.findSettings(Sdk.getApplicationId(), false);
                                    if (findSettings != null) {
                                        // A null conversion leaves the previous blocklist in
                                        // place.
                                        HashSet blocklist = Helpers.toStringSet(findSettings.blocklistRaw);
                                        if (blocklist != null) {
                                            BlocklistSettings.blocklist = blocklist;
                                        }
                                    }
                                } catch (Throwable th) {
                                    Guard.handleError(blocklistSettings2, th);
                                }
                            }
                            HashSet currentBlocklist = BlocklistSettings.blocklist;
                            // Blocklisting is turned on only for a non-empty set; an empty or
                            // missing set leaves the enabled flag unchanged.
                            if (currentBlocklist != null && !currentBlocklist.isEmpty()) {
                                BlocklistSettings.enabled = true;
                                return;
                            }
                            return;
                        } catch (Throwable th) {
                            Guard.handleError(BlocklistSettings.class, th);
                            return;
                        }
                    }
                    return;
                }
                return;
            case 24:
                if (enabled) {
                    SessionTracker sessionTracker = SessionTracker.INSTANCE;
                    if (!Guard.isDisabled(SessionTracker.class)) {
                        try {
                            SessionTracker.INSTANCE.load();
                            // Enabled only when loading left pending entries; otherwise the flag
                            // is left as it was.
                            if (!SessionTracker.pending.isEmpty()) {
                                SessionTracker.enabled = true;
                                return;
                            }
                            return;
                        } catch (Throwable th) {
                            Guard.handleError(SessionTracker.class, th);
                            return;
                        }
                    }
                    return;
                }
                return;
            case 25:
                if (enabled) {
                    MappingSettings mappingSettings = MappingSettings.INSTANCE;
                    if (!Guard.isDisabled(MappingSettings.class)) {
                        try {
                            MappingSettings.INSTANCE.load();
                            HashSet eventNames = MappingSettings.eventNames;
                            // Unlike the other loaders this one also clears its flag: it becomes
                            // true if either event names or parameter mappings are non-empty, e.g.
                            // no event names but one mapping gives true, while both empty or null
                            // gives false.
                            if (eventNames != null && !eventNames.isEmpty()) {
                                MappingSettings.enabled = true;
                                return;
                            }
                            HashMap hashMap = MappingSettings.paramMappings;
                            if (hashMap == null || hashMap.isEmpty()) {
                                MappingSettings.enabled = false;
                                return;
                            } else {
                                MappingSettings.enabled = true;
                                return;
                            }
                        } catch (Throwable th) {
                            Guard.handleError(MappingSettings.class, th);
                            return;
                        }
                    }
                    return;
                }
                return;
            case 26:
                // Disabling goes through the same Guard check as enabling, so a class that Guard
                // has disabled keeps its previous flag value in both directions.
                String tag = Constants.TAG;
                if (enabled) {
                    ReportingFlag reportingFlag = ReportingFlag.INSTANCE;
                    if (!Guard.isDisabled(ReportingFlag.class)) {
                        try {
                            ReportingFlag.enabled.set(true);
                            return;
                        } catch (Throwable th) {
                            Guard.handleError(ReportingFlag.class, th);
                            return;
                        }
                    }
                    return;
                }
                ReportingFlag reportingFlag2 = ReportingFlag.INSTANCE;
                if (!Guard.isDisabled(ReportingFlag.class)) {
                    try {
                        ReportingFlag.enabled.set(false);
                        return;
                    } catch (Throwable th) {
                        Guard.handleError(ReportingFlag.class, th);
                        return;
                    }
                }
                return;
            case 27:
                setupCrashShield(enabled);
                return;
            case 28:
                if (enabled) {
                    sdk = Sdk.instance;
                    if (Initializer.isInitialized() && !Helpers.isTestMode()) {
                        File reportDir = ReportStore.getReportDir();
                        // Only files accepted by ReportNameFilter(4) are read, and a missing
                        // directory yields an empty array.
                        File[] listFiles = reportDir == null ? new File[0] : reportDir.listFiles(new ReportNameFilter(4));
                        Intrinsics.checkNotNullExpressionValue(listFiles, "reportDir.listFiles { dir, name ->\n      " +
                                "name.matches(Regex(String.format(\"^%s[0-9]+.json$\", InstrumentUtility.ERROR_REPORT_PREFIX)))\n    }");
                        ArrayList reports = new ArrayList();
                        for (File file : listFiles) {
                            Intrinsics.checkNotNullParameter(file, "file");
                            ErrorReport errorReport = new ErrorReport();
                            String name = file.getName();
                            Intrinsics.checkNotNullExpressionValue(name, "file.name");
                            errorReport.fileName = name;
                            // A report is kept only if its file was read and has an error_message;
                            // timestamp defaults to 0 once the file is read, so it is null only
                            // when reading failed.
                            JSONObject readReport = ReportStore.readReport(name);
                            if (readReport != null) {
                                errorReport.timestamp = Long.valueOf(readReport.optLong("timestamp", 0L));
                                errorReport.errorMessage = readReport.optString("error_message", null);
                            }
                            if (!(errorReport.errorMessage == null || errorReport.timestamp == null)) {
                                reports.add(errorReport);
                            }
                        }
                        Comparator comparator = new ReportComparator(3);
                        // Reports are sorted with ReportComparator(3) and at most the first 1000
                        // go into the array, e.g. 1200 valid reports send 1000, while the callback
                        // receives the full list.
                        if (reports.size() > 1) {
                            Collections.sort(reports, comparator);
                        }
                        JSONArray reportsArray = new JSONArray();
                        for (int i2 = 0; i2 < reports.size() && i2 < 1000; i2++) {
                            reportsArray.put(reports.get(i2));
                        }
                        ReportStore.writeReports("error_reports", reportsArray, new ResponseCallback(4, reports));
                        return;
                    }
                    return;
                }
                return;
        }
    }

    @Override
    public Object createComponent(ComponentContainer componentContainer) {
        int type = this.type;
        if (type == 0) {
            return AbtRegistrar.a(componentContainer);
        }
        if (type == 1) {
            return (ScheduledExecutorService) ExecutorsRegistrar.a.get();
        }
        if (type == 2) {
            // Type 2 reads field c and type 3 reads field b, so the type order does not follow the
            // field names.
            return (ScheduledExecutorService) ExecutorsRegistrar.c.get();
        }
        if (type == 3) {
            return (ScheduledExecutorService) ExecutorsRegistrar.b.get();
        }
        if (type == 4) {
            Lock lock = ExecutorsRegistrar.a;
            // Type 4 ignores the container and returns the shared NoOp instance.
            return NoOp.INSTANCE;
        } else if (type == 5) {
            return TransportRegistrar.b(componentContainer);
        } else {
            if (type == 6) {
                return TransportRegistrar.c(componentContainer);
            }
            if (type == 7) {
                return TransportRegistrar.a(componentContainer);
            }
            if (type != 8) {
                SubscriberRegistry subscriberRegistry;
                if (type == 9) {
                    Set set = componentContainer.setOf(Subscriber.class);
                    ab.c_2 shared = ab.c_2.INSTANCE;
                    // The shared ab.c_2 instance is created on first use; re-checking inside the
                    // class lock lets only one caller create it, and every registry built here
                    // receives that same instance with the container's Subscriber set.
                    if (shared == null) {
                        synchronized (ab.c_2.class) {
                            shared = ab.c_2.INSTANCE;
                            if (shared == null) {
                                shared = new ab.c_2(0);
                                ab.c_2.INSTANCE = shared;
                            }
                        }
                    }
                    subscriberRegistry = new SubscriberRegistry(set, shared);
                    return subscriberRegistry;
                } else if (type == 10) {
                    return FirebaseSessionsRegistrar.d(componentContainer);
                } else {
                    if (type == 11) {
                        return FirebaseSessionsRegistrar.a(componentContainer);
                    }
                    if (type == 12) {
                        return FirebaseSessionsRegistrar.e(componentContainer);
                    }
                    if (type == 13) {
                        return FirebaseSessionsRegistrar.b(componentContainer);
                    }
                    if (type == 14) {
                        return FirebaseSessionsRegistrar.c(componentContainer);
                    }
                    return FirebaseSessionsRegistrar.f(componentContainer);
                }
            } else {
                return FirebaseInstallationsRegistrar.a(componentContainer);
            }
        }
    }
}
