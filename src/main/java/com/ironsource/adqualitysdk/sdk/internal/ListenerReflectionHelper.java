package com.ironsource.adqualitysdk.sdk.internal;

import android.media.MediaPlayer;
import android.view.View;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ListenerReflectionHelper {

    public static final String LOG_TAG = StringFog.decrypt("",
            "");

    public static final String clickListenerFieldName = StringFog.decrypt("",
            "");
    public static final String touchListenerFieldName = StringFog.decrypt("",
            "");
    public static final String listFieldName = StringFog.decrypt("",
            "");
    public static final String listenerInfoFieldName = StringFog.decrypt("",
            "");
    public static final String helperMethodName = StringFog.decrypt("",
            "");
    public static final String mediaViewFieldName = StringFog.decrypt("",
            "");
    public static final String infoListenerFieldName = StringFog.decrypt("",
            "");
    public static final String completionListenerFieldName = StringFog.decrypt("",
            "");

    public static final String preparedListenerFieldName = StringFog.decrypt("",
            "");

    public static final String seekListenerFieldName = StringFog.decrypt("",
            "");

    public static final String viewListenerFieldName = StringFog.decrypt("", "");

    public static Class helperClass;
    public static Object helperInstance;

    public static Field touchListenerField;
    public static Field clickListenerField;

    public static Field listenerInfoField;
    public static Field listField;

    public static void wrapCompletionListener(MediaPlayer mediaPlayer, CompletionCallback callback) {
        try {

            final Field currentListener =
                    findField(MediaPlayer.class, completionListenerFieldName);
            final MediaPlayer.OnCompletionListener completionListener =
                    (MediaPlayer.OnCompletionListener) currentListener.get(mediaPlayer);
            if (!(completionListener instanceof CompletionListenerWrapper)) {
                currentListener.set(mediaPlayer, new CompletionListenerWrapper(completionListener, callback));
            }

        } catch (Exception e) {
            ErrorReporter2.report(
                    LOG_TAG,
                    StringFog.decrypt("",
                            ""),
                    e,
                    false
            );
        }
    }

    public static void wrapInfoListener(MediaPlayer mediaPlayer, InfoCallback callback) {
        try {

            final Field currentListener =
                    findField(MediaPlayer.class, infoListenerFieldName);
            final MediaPlayer.OnInfoListener infoListener =
                    (MediaPlayer.OnInfoListener) currentListener.get(mediaPlayer);
            if (!(infoListener instanceof InfoListenerWrapper)) {
                currentListener.set(mediaPlayer, new InfoListenerWrapper(infoListener, callback));
            }

        } catch (Exception e) {
            ErrorReporter2.report(
                    LOG_TAG,
                    StringFog.decrypt("",
                            ""),
                    e,
                    false
            );
        }
    }

    public static void wrapPreparedListener(MediaPlayer mediaPlayer, PlayerListener callback) {
        try {

            final Field currentListener =
                    findField(MediaPlayer.class, preparedListenerFieldName);
            final MediaPlayer.OnPreparedListener preparedListener =
                    (MediaPlayer.OnPreparedListener) currentListener.get(mediaPlayer);
            if (!(preparedListener instanceof PlayerErrorInfo)) {
                currentListener.set(mediaPlayer, new PlayerErrorInfo(preparedListener, callback));
            }

        } catch (Exception e) {
            ErrorReporter2.report(
                    LOG_TAG,
                    StringFog.decrypt("",
                            ""),
                    e,
                    false
            );
        }
    }

    public static void wrapSeekCompleteListener(MediaPlayer mediaPlayer, MediaPlayerCallback callback) {
        try {

            final Field currentListener =
                    findField(MediaPlayer.class, seekListenerFieldName);
            final MediaPlayer.OnSeekCompleteListener seekListener =
                    (MediaPlayer.OnSeekCompleteListener) currentListener.get(mediaPlayer);
            if (!(seekListener instanceof SeekListenerWrapper)) {
                currentListener.set(mediaPlayer, new SeekListenerWrapper(seekListener, callback));
            }

        } catch (Exception e) {
            ErrorReporter2.report(
                    LOG_TAG,
                    StringFog.decrypt("",
                            ""),
                    e, false
            );
        }
    }

    public static ArrayList getViewList() {
        try {
            if (helperClass == null || helperInstance == null) {
                helperClass = Class.forName(StringFog.decrypt("",
                        ""));
                Method helperMethod = helperClass.getMethod(helperMethodName, null);
                helperInstance = helperMethod.invoke(null, null);
            }

            if (listField == null) {
                listField = helperClass.getDeclaredField(listFieldName);
                listField.setAccessible(true);
            }

            final Object mList = listField.get(helperInstance);

            if (mList instanceof List)
                return new ArrayList((List<?>) mList);

            if (mList instanceof View[])
                return new ArrayList<>(Arrays.asList((View[]) mList));

            return new ArrayList<>();

        } catch (Throwable e) {
            SdkLogger.logError2(
                    LOG_TAG,
                    StringFog.decrypt("", "")
                            + e.getLocalizedMessage()
            );
            return new ArrayList<>();
        }
    }

    public static Field findField(final Class target, final String name) {
        try {
            final Field field = target.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (Exception e) {
            ErrorReporter2.report(
                    LOG_TAG,
                    StringFog.decrypt("",
                            ""),
                    e, false);
        }

        return null;
    }

    public static Object getListenerInfo(final View view) {
        try {
            synchronized (ConfigConstants.class) {
                if (listenerInfoField == null) {
                    listenerInfoField = findField(View.class, listenerInfoFieldName);
                }
            }

            return listenerInfoField.get(view);

        } catch (Exception e) {
            return null;
        }
    }

    public static View.OnClickListener getOnClickListener(final View view) {
        try {

            final Object listenerInfo = getListenerInfo(view);
            if (listenerInfo != null) {
                final Class infoClass = listenerInfo.getClass();

                synchronized (ConfigConstants.class) {
                    if (clickListenerField == null) {
                        clickListenerField = findField(infoClass, clickListenerFieldName);
                    }
                }

                return (View.OnClickListener) clickListenerField.get(listenerInfo);
            }

            return null;

        } catch (Exception e) {
            return null;
        }
    }

    public static View.OnTouchListener getOnTouchListener(final View view) {
        try {

            final Object touchInfo = getListenerInfo(view);
            if (touchInfo != null) {
                final Class infoClass = touchInfo.getClass();

                synchronized (ConfigConstants.class) {
                    if (touchListenerField == null) {
                        touchListenerField = findField(infoClass, touchListenerFieldName);
                    }
                }

                return (View.OnTouchListener) touchListenerField.get(touchInfo);
            }

            return null;

        } catch (Exception e) {
            return null;
        }
    }

}
