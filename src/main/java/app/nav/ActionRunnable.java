package app.nav;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;

import com.lanrorix.inregata.Forker;
import com.lanrorix.inregata.GPSservice;

import app.base.ActionBarHelper;
import app.base.BaseActivity;
import app.common.DispatchRunnable;
import app.common.FontResult;
import app.fontprovider.FontLoaderHelper;
import app.io.FileMapper;
import app.listener.CompletionListener;
import app.model.MetadataLoader;
import app.model.MetadataRepository;
import app.motion.MotionTask;
import app.recreate.ActivityRestarter;
import app.recreate.RecreateCallbacks;
import app.support.FontCallback;
import app.tone.HandlerTimerTask;
import app.tone.TonePlayer;
import app.trace.TraceState;
import app.trace.Tracer;
import app.typeface.TypefaceSupport;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;

public final class ActionRunnable implements Runnable {
    public final Object target;
    public final int mode;

    public ActionRunnable(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                WeakReference reference = Forker.activeInstance;
                ((Forker) target).sendRequest("sta", "", false);
                break;
            }
            case 1: {
                ServiceTimerTask task = (ServiceTimerTask) target;
                long elapsedRealtime = SystemClock.elapsedRealtime();
                GPSservice service = task.service;
                // Re-request GPS updates when no fix arrived within the timeout
                if (elapsedRealtime - service.lastFixTime > service.fixTimeoutMs) {
                    service.lastFixTime = SystemClock.elapsedRealtime();
                    GPSservice.broadcastState(service, 1);
                    service.locationManager.requestLocationUpdates("gps", service.updateIntervalMs, service.updateDistance, service.locationListener);
                }
                break;
            }
            case 2: {
                QuavoviaController quavoviaController = (QuavoviaController) target;
                quavoviaController.host.settings.saveSetting("sumsound", 1, 0);
                quavoviaController.beeper.stopTone();
                quavoviaController.beeper.release();
                try {
                    quavoviaController.setSendStatus(0);
                    quavoviaController.ensureSessionHelper();
                } catch (Exception ignored) {

                }
                break;
            }
            case 3: {
                TonePlayer tonePlayer = (TonePlayer) ((HandlerTimerTask) target).payload;
                tonePlayer.playing = true;
                tonePlayer.toneGenerator.startTone(tonePlayer.toneType, tonePlayer.durationMs);
                break;
            }
            case 4:
                ((BaseActivity) target).invalidateOptionsMenu();
                break;
            case 5:
                ActionBarHelper.refresh((ActionBarHelper) target);
                break;
            case 6:
                ((androidx.activity.l_2) target).b();
                break;
            case 7: {
                androidx.emoji2.text.p_2 loader = (androidx.emoji2.text.p_2) target;
                synchronized (loader.d) {
                    if (loader.h == null) {
                        return;
                    }
                }
                try {
                    FontResult font = loader.b();
                    int resultCode = font.resultCode;
                    if (resultCode == 2) {
                        synchronized (loader.d) {
                        }
                    }
                    if (resultCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }
                    MetadataRepository repository;
                    int traceLevel = TraceState.level;
                    Tracer.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                    try {
                        FontLoaderHelper helper = loader.c;
                        Context context = loader.a;
                        helper.getClass();
                        FontResult[] fonts = {font};
                        Typeface typeface = TypefaceSupport.impl.createTypeface(context, fonts, 0);
                        MappedByteBuffer buffer = FileMapper.map(loader.a, font.uri);
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        Tracer.beginSection("EmojiCompat.MetadataRepo.create");
                        try {
                            repository = new MetadataRepository(typeface, MetadataLoader.parse(buffer));
                        } finally {
                            Tracer.endSection();
                        }
                    } finally {
                        Tracer.endSection();
                    }
                    synchronized (loader.d) {
                        MetadataLoader callback = loader.h;
                        if (callback != null) {
                            callback.onLoaded(repository);
                        }
                    }
                    loader.a();
                } catch (Throwable error) {
                    synchronized (loader.d) {
                        MetadataLoader callback = loader.h;
                        if (callback != null) {
                            callback.onFailed(error);
                        }
                    }
                    loader.a();
                }
                break;
            }
            case 8: {
                MotionTask motionTask = (MotionTask) ((HandlerTimerTask) target).payload;
                if (motionTask.running) {
                    motionTask.finish();
                    CompletionListener listener = (CompletionListener) motionTask.listener;
                    if (listener != null) {
                        listener.onComplete(motionTask);
                    }
                }
                break;
            }
            case 9: {
                Activity activity = (Activity) target;
                if (!activity.isFinishing()) {
                    int sdkInt = Build.VERSION.SDK_INT;
                    if (sdkInt >= 28) {
                        Class threadClass = ActivityRestarter.activityThreadClass;
                        activity.recreate();
                    } else {
                        Class threadClass = ActivityRestarter.activityThreadClass;
                        // API 26 and 27 need an explicit relaunch through the main thread
                        boolean needsRelaunch = sdkInt == 26 || sdkInt == 27;
                        Method relaunchMethod = ActivityRestarter.relaunchMethod;
                        if ((!needsRelaunch || relaunchMethod != null)
                                && (ActivityRestarter.stopMethodLong != null || ActivityRestarter.stopMethodShort != null)) {
                            try {
                                Object token = ActivityRestarter.tokenField.get(activity);
                                if (token != null) {
                                    Object mainThread = ActivityRestarter.mainThreadField.get(activity);
                                    if (mainThread != null) {
                                        Application application = activity.getApplication();
                                        RecreateCallbacks callbacks = new RecreateCallbacks(activity);
                                        application.registerActivityLifecycleCallbacks(callbacks);
                                        Handler handler = ActivityRestarter.mainHandler;
                                        handler.post(new DispatchRunnable(callbacks, 3, token));
                                        try {
                                            if (needsRelaunch) {
                                                relaunchMethod.invoke(mainThread, token, null, null, 0, Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE);
                                            } else {
                                                activity.recreate();
                                            }
                                        } finally {
                                            handler.post(new DispatchRunnable(application, 4, callbacks));
                                        }
                                        return;
                                    }
                                }
                            } catch (Throwable ignored) {
                            }
                        }
                        activity.recreate();
                    }
                }
                break;
            }
            default:
                ((FontCallback) target).getClass();
                break;
        }
    }
}
