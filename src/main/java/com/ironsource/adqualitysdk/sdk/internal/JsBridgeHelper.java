package com.ironsource.adqualitysdk.sdk.internal;

import android.app.Activity;
import android.content.Context;

import com.ironsource.adqualitysdk.sdk.ISAdQualityAdType;
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;
import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

public final class JsBridgeHelper extends ListUtils {
   static {
      StringFog.decrypt("", "");
      StringFog.decrypt("", "");
      StringFog.decrypt("", "");
      StringFog.decrypt("", "");
      StringFog.decrypt("", "");
      StringFog.decrypt("", "");
      StringFog.decrypt("", "");
      StringFog.decrypt("", "");
      StringFog.decrypt("", "");
      StringFog.decrypt("", "");
      StringFog.decrypt("", "");
      StringFog.decrypt("", "");
      StringFog.decrypt("", "");
      StringFog.decrypt("", "");
      StringFog.decrypt("", "");
      StringFog.decrypt("", "");
      StringFog.decrypt("", "");
      StringFog.decrypt("", "");
      StringFog.decrypt("", "");
      StringFog.decrypt("", "");
      StringFog.decrypt("", "");
      StringFog.decrypt("", "");
      StringFog.decrypt("", "");
      StringFog.decrypt("", "");
      StringFog.decrypt("", "");
      StringFog.decrypt("", "");
      StringFog.decrypt("", "");
      StringFog.decrypt("", "");
      StringFog.decrypt("", "");
      StringFog.decrypt("", "");
      StringFog.decrypt("", "");
      StringFog.decrypt("", "");
      StringFog.decrypt("", "");
   }

   public static void resolveJson(Dispatcher2 dispatcher, ArrayList args) {
      dispatcher.sendMessage((String)getChecked(args, 0, String.class), (JSONObject)getChecked(args, 1, JSONObject.class));
   }

   public static void addListener(Dispatcher2 dispatcher, AdSettings settings, ArrayList args) {
      Mapper mapper = (Mapper)getChecked(args, 0, Mapper.class);
      if(mapper != null) {
         ListenerBinding binding = new ListenerBinding(mapper, settings, dispatcher);
         SdkSession session = getBridgeState(dispatcher);
         Collection listeners = session.bridge.listeners;
         listeners.add(binding);
      }
   }

   public static MessageBuffer newMessageBuffer() {
      return new MessageBuffer();
   }

   public static SdkSession getBridgeState(Dispatcher2 dispatcher) {
      return dispatcher.session;
   }

   public static String getAdTypeName(ArrayList args) {
      return ISAdQualityAdType.fromInt(((Integer)getChecked(args, 0, Integer.class)).intValue()).name().toLowerCase();
   }

   public static String getAppId(Dispatcher2 dispatcher) {
      return getBridgeState(dispatcher).config.appId;
   }

   public static DeviceInfo newDeviceInfo() {
      return new DeviceInfo();
   }

   public static void logMessage(ArrayList args) {
      String tag = StringFog.decrypt("", "");
      SdkLogger.logInfo(tag, tag, (String)getChecked(args, 0, String.class), true);
   }

   public static Storage newStorage() {
      return new Storage();
   }

   public static Context getContext(Dispatcher2 dispatcher) {
      return getBridgeState(dispatcher).context;
   }

   public static String getSdkKey(Dispatcher2 dispatcher) {
      return getBridgeState(dispatcher).config.sdkKey;
   }

   public static CallbackList newCallbackList() {
      return new CallbackList();
   }

   public static JSONObject getConfig() {
      ConfigSource source = AdapterManager.getInstance();
      JSONObject json;
      synchronized(source) {
         json = source.json;
      }
      return JsonUtils2.copyJson(json, false);
   }

   public static String getUserId(Dispatcher2 dispatcher) {
      return getBridgeState(dispatcher).user.getId();
   }

   public static String getSessionId(Dispatcher2 dispatcher) {
      return getBridgeState(dispatcher).user.getSessionId();
   }

   public static double getSampleRate() {
      ConfigManager manager = (ConfigManager)AdapterManager.getInstance();
      JSONObject json;
      synchronized(manager) {
         json = manager.json;
      }
      return json.optDouble(manager.sampleRateKey, 1.0D);
   }

   public static Activity getCurrentActivity() {
      return TaskManager2.getInstance().getCurrentActivity();
   }

   public static JSONObject getPreferences() {
      ConfigSource adapter = ((ConfigManager)AdapterManager.getInstance()).adapter;
      JSONObject json;
      synchronized(adapter) {
         json = adapter.json;
      }
      return json;
   }

   public static JSONObject getDeviceInfo() {
      TouchState state = TouchState.getInstance();
      TouchInfo info;
      synchronized(state) {
         info = state.touchInfo;
      }
      return JsonUtils2.buildJson(info.touchX, info.pressure, info.timestamp, info.touchY);
   }

   public static long getTimestamp() {
      TouchState state = TouchState.getInstance();
      TouchInfo info;
      synchronized(state) {
         info = state.touchInfo;
      }
      return info.timestamp;
   }

   public static String getCachedToken() {
      ConfigManager manager = (ConfigManager)AdapterManager.getInstance();
      JSONObject json;
      synchronized(manager) {
         json = manager.json;
      }
      if(json.optBoolean(manager.tokenEnabledKey)) {
         TokenInfo tokenInfo = manager.tokenInfo;
         if(tokenInfo != null) {
            return tokenInfo.token;
         }
      }
      return null;
   }

   public static String getSdkVersion() {
      return IronSourceAdQuality.getSDKVersion();
   }

   public static long getCurrentTimeMillis() {
      String tag = ConfigConstants.TAG;
      return Calendar.getInstance().getTimeInMillis();
   }

   public static boolean isDebugEnabled() {
      return ((ConfigManager)AdapterManager.getInstance()).testMode;
   }

   public static void dispatchCallback(ArrayList args) {
      String name = (String)getChecked(args, 0, String.class);
      List list = getList(args, 1);
      LoggerSettings settings = LoggerSettings.getInstance();
      ConnectorManager manager;
      synchronized(settings) {
         manager = settings.connectorManager;
      }
      if(manager != null) {
         manager.loadAdUnits(name, list);
      }

   }

   // Compares the expected client with the currently registered one; a failed check is remembered.
   public static boolean isIntegrityValid() {
      if(!AdapterManager.getInstance().isEnabled()) {
         return true;
      }
      ClientManager manager = ClientManager.instance;
      if(manager.mismatch || manager.expectedClient == null) {
         return false;
      }
      try {
         ClientInfo expected = manager.expectedClient;
         ClientProvider provider = ClientRegistry.instance.provider;
         ClientInfo current;
         if(provider == null) {
            current = null;
         } else {
            current = provider.getClient();
         }
         boolean equals;
         if(expected != null && current != null) {
            equals = current.getId().equals(expected.getId());
         } else {
            equals = false;
         }
         if(!equals) {
            manager.mismatch = true;
         }
         return equals;
      } catch(Exception e) {
         String tag = ClientManager.TAG;
         SdkLogger.logError(tag, tag, StringFog.decrypt("", ""), e, null, false);
         manager.mismatch = true;
         return false;
      }
   }
}
