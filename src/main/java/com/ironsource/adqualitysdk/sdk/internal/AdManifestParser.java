package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdManifestParser {
    public static final String exportedKey;
    public static final String otherExportedKey;
    public static final String optionsKey;
    public static final String clearedKeysKey;
    public static final String entriesKey;

    public AdSettings options;
    public LinkedHashMap<String, AdEntry> entries;
    public ManifestState state;
    public AdSettings parent;
    public String raw;
    public JSONObject root = new JSONObject();
    public String adId;
    public String adType;
    public String adUrl;
    public String adTitle;
    public String adExtra;

    static {
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
        exportedKey = StringFog.decrypt("", "");
        otherExportedKey = StringFog.decrypt("", "");
        optionsKey = StringFog.decrypt("", "");
        StringFog.decrypt("", "");
        clearedKeysKey = StringFog.decrypt("", "");
        entriesKey = StringFog.decrypt("", "");
        StringFog.decrypt("", "");
    }

    public AdManifestParser(String str, AdSettings adSettings) {
        try {
            this.root = new JSONObject(str);
            this.parent = adSettings;
            this.adId = this.root.optString(StringFog.decrypt("", ""));
            this.adType = this.root.optString(StringFog.decrypt("", ""));
            this.adUrl = this.root.optString(StringFog.decrypt("", ""));
            this.adTitle = this.root.optString(StringFog.decrypt("", ""));
            this.adExtra = this.root.optString(StringFog.decrypt("", ""));
            if (this.root.has(StringFog.decrypt("", ""))) {
                JSONObject settings = this.root.optJSONObject(StringFog.decrypt("", ""));
                Iterator<String> keys = settings.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    this.parent.set(key, settings.opt(key));
                }
            }
        } catch (Throwable th) {
            ErrorReporter.report(this.adId, StringFog.decrypt("", ""), th, null);
        }
    }

    public final AdSettings getOptions() {
        if (this.options == null) {
            this.options = new AdSettings(JsonUtils2.parse(this.root.optJSONObject(optionsKey), new ParentRef(this)), this.parent, true);
            JSONArray array = this.root.optJSONArray(clearedKeysKey);
            ArrayList keys = null;
            if (array != null) {
                keys = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    String key = KeyNames.normalize(array.optString(i));
                    if (key != null) {
                        keys.add(key);
                    }
                }
            }
            if (keys != null) {
                Iterator iterator = keys.iterator();

                // listed keys are stored without a value
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    this.options.values.put(key, null);
                }
            }
        }

        return this.options;
    }

    public final LinkedHashMap<String, AdEntry> getEntries() {
        String key = entriesKey;
        if (this.entries == null) {
            JSONObject entriesObject = this.root.optJSONObject(key);
            if (entriesObject != null) {
                this.entries = new LinkedHashMap();
                Iterator iterator = entriesObject.keys();

                while (iterator.hasNext()) {
                    String name = (String) iterator.next();
                    this.entries.put(name, new AdEntry(this.adId, name, entriesObject.optJSONObject(name)));
                }
            }
        }

        return this.entries;
    }
}
