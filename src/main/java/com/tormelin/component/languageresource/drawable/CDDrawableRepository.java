/*
 * Replaces app drawables with files from a directory on disk, looked up by the resource entry name
 * of the requested id. A name first resolves to drawableDir/drawable/<name>.xml, which is parsed
 * as a selector into a StateListDrawable whose items recurse back into the name lookup. Otherwise
 * it resolves to a PNG or JPG in a density folder such as drawable-xhdpi, closest density first.
 * Results, including misses, are cached per resource id until clearCache() is called, and each
 * failure yields null so callers can fall back to the normal Resources.
 */
package com.tormelin.component.languageresource.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.NinePatch;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.SparseArray;
import android.util.StateSet;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CDDrawableRepository {
    private static final String TAG = "DrawableRepository";
    /**
     * Cache keyed by resource id; each entry holds either a loaded drawable or NO_FOUND.
     */
    SparseArray<Drawable> drawableSparseArray = new SparseArray<>();
    /**
     * Sentinel stored for ids with no file on disk, so later lookups skip the file probing;
     * getDrawable(int, Theme) maps it to null, so it is never handed to callers.
     */
    Drawable NO_FOUND = new Drawable() {
        @Override
        public void draw(@NonNull Canvas canvas) {

        }

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            return PixelFormat.UNKNOWN;
        }
    };

    private String drawableDir;
    private Resources originResource;
    /**
     * Maps density dpi to folder suffix. SparseArray keeps keys sorted ascending (120 up to 640),
     * and the descending loops in getPictureDrawable rely on that order.
     */
    SparseArray<String> densityMap = new SparseArray<>();

    public CDDrawableRepository(@NonNull Resources originResource, @NonNull String drawableDir) {
        this.originResource = originResource;
        this.drawableDir = drawableDir;
        densityMap.put(640,"-xxxhdpi");
        densityMap.put(480,"-xxhdpi");
        densityMap.put(320,"-xhdpi");
        densityMap.put(240,"-hdpi");
        densityMap.put(160,"-mdpi");
        densityMap.put(120,"-ldpi");
    }

    public void updateLocal(Locale locale) {

    }


    /**
     * Drops cached drawables and NO_FOUND markers alike, so the next lookup of any id reads the
     * files again.
     */
    public void clearCache() {
        drawableSparseArray.clear();
    }


    public Drawable getDrawable(@DrawableRes int id, Resources.Theme theme) {
        // Id 0 is never a valid resource, so it returns before getResourceTypeName is called.
        if (id == 0) return null;
        Drawable drawable = null;
        String name = originResource.getResourceTypeName(id);
        // Only ids of type drawable are replaced; other types such as mipmap or color end in null
        // and go back to the caller's original lookup.
        if (name.equals("drawable")) {
            drawable = drawableSparseArray.get(id);
            if (drawable == null) {
                String name1 = originResource.getResourceEntryName(id);
                drawable = getDrawable(name1);
                if (drawable == null)
                    drawable = NO_FOUND;
                // Misses are cached as NO_FOUND, so a missing file is probed only once per id
                // until clearCache().
                drawableSparseArray.put(id, drawable);
            }
        }
        if (drawable == null) return null;
        if (drawable == NO_FOUND) return null;
        return drawable;
    }

    public Drawable getDrawable(String name) {
        // The XML selector takes precedence: for example, name btn_bg checks
        // <drawableDir>/drawable/btn_bg.xml before any density folder image.
        String xml = drawableDir + File.separator + "drawable" + File.separator + name + ".xml";
        File file = new File(xml);
        if (file.exists()) {
            return getDrawableFromXML(xml);
        } else {
            return getPictureDrawable(name);
        }
    }

    public Drawable getDrawableFromXML(String xmlPath) {
        StateListDrawable stateListDrawable = null;
        FileInputStream in = null;
        try {
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            // Namespace processing makes getAttributeName return local names, so android:drawable
            // is matched as plain drawable below.
            pullParserFactory.setNamespaceAware(true);
            XmlPullParser parser = pullParserFactory.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            in = new FileInputStream(xmlPath);
            parser.setInput(in, null);
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String nodeName;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        nodeName = parser.getName();
                        // A selector tag starts a new StateListDrawable; item tags seen before it
                        // are ignored because the list is still null.
                        if ("selector".equals(nodeName)) {
                            stateListDrawable = new StateListDrawable();
                        }
                        if ("item".equals(nodeName) && stateListDrawable != null) {
                            Drawable drawable = null;
                            List<Integer> state = null;
                            int count = parser.getAttributeCount();
                            for (int i = 0; i < count; i++) {
                                String name = parser.getAttributeName(i);
                                String value = parser.getAttributeValue(i);
                                if ("drawable".equals(name)) {
                                    // Drops the first ten characters and resolves the rest by
                                    // name, so "@drawable/btn_pressed" becomes btn_pressed. A
                                    // value shorter than ten characters throws, and the catch
                                    // turns that into a null result for the whole file.
                                    drawable = getDrawable(value.substring(10));
                                }
                                // Only state_ attributes set to true count, and only the four
                                // mapped below add a state. Any other one creates the list without
                                // adding to it, so that item ends up as a wildcard entry.
                                if (name.startsWith("state_") && value.equals("true")) {
                                    if (state == null) {
                                        state = new ArrayList<>();
                                    }
                                    switch (name) {
                                        case "state_pressed":
                                            state.add(android.R.attr.state_pressed);
                                            break;
                                        case "state_focused":
                                            state.add(android.R.attr.state_focused);
                                            break;
                                        case "state_selected":
                                            state.add(android.R.attr.state_selected);
                                            break;
                                        case "state_enabled":
                                            state.add(android.R.attr.state_enabled);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                            // Items whose drawable did not resolve are skipped. With states, such
                            // as state_pressed="true", the item matches only when pressed; with
                            // none it matches any state, and since StateListDrawable picks the
                            // first matching entry, a wildcard item shadows every item after it.
                            if (drawable != null) {
                                if (state != null && state.size() > 0) {
                                    int[] stateArray = new int[state.size()];
                                    for (int i = 0; i < stateArray.length; i++) {
                                        stateArray[i] = state.get(i);
                                    }
                                    stateListDrawable.addState(stateArray, drawable);
                                } else {
                                    stateListDrawable.addState(StateSet.WILD_CARD, drawable);
                                }

                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        nodeName = parser.getName();
                        break;
                    case XmlPullParser.TEXT:
                        parser.getText();
                        break;
                }
                eventType = parser.next();
            }
        } catch (Throwable e) {
            e.getLocalizedMessage();
            return null;
        } finally {
            // The stream is closed on every path, including the early null return from the catch.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // A well-formed file without a selector tag yields null, which the name lookup passes on
        // as a miss.
        if(stateListDrawable != null){
            return stateListDrawable;
        }

        return  null;
    }

    public Drawable getPictureDrawable(String name) {
        int densityDpi = originResource.getDisplayMetrics().densityDpi;
        Drawable drawable = null;
        int mayerRootDensity = -1;
        // Picks the largest bucket not above the screen density, scanning keys from 640 downwards:
        // a 420 dpi screen stops at 320 (-xhdpi), while a 100 dpi screen matches none and leaves
        // -1.
        for (int i = densityMap.size() - 1; i >= 0; i--) {
            int mapDensity = densityMap.keyAt(i);
            if (densityDpi >= mapDensity) {
                mayerRootDensity = mapDensity;
                break;
            }
        }
        if (mayerRootDensity != -1) {
            drawable = readDrawableFromDensity(mayerRootDensity, name);
        }
        // 对应密度没有时,依次尝试其他密度目录
        if (drawable == null) {
            int size = densityMap.size();
            // Runs from the highest density down, skipping the bucket already tried; for 420 dpi
            // the order is 640, 480, 240, 160, 120, and the first hit wins.
            for (int i = densityMap.size() - 1; i >= 0; i--) {
                int mapDensity = densityMap.keyAt(i);
                if (mapDensity == mayerRootDensity) {
                    continue;
                }
                drawable = readDrawableFromDensity(mapDensity, name);
                if (drawable != null) {
                    return drawable;
                }
            }
        }
        return drawable;
    }

    /**
     * 从对应密度的 drawable 目录尝试提取资源(先 png 后 jpg)
     * 不存在就返回为null
     */
    private Drawable readDrawableFromDensity(int density, String name) {
        String value = "";
        String filePath;
        value = densityMap.get(density);
        if (value == null) {
            return null;
        }
        // Builds a path such as <drawableDir>/drawable-xhdpi/icon, then tries icon.png before
        // icon.jpg.
        filePath = drawableDir + File.separator + "drawable" + value + File.separator;
        String startPath = filePath + name;
        Drawable drawable;
        drawable = readFromPicture(startPath + ".png", density);
        if (drawable == null) {
            drawable = readFromPicture(startPath + ".jpg", density);
        }
        return drawable;
    }

    private Drawable readFromPicture(String path, int tarDensity) {
        Drawable retDrawable = null;
        File file = new File(path);
        // A missing file is an ordinary miss rather than an error.
        if (!file.exists()) return null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
            Bitmap bitmap = BitmapFactory.decodeStream(fis);
            // decodeStream returns null for data it cannot decode, such as a file that is not an
            // image.
            if (bitmap == null) return null;
            // Tagging the bitmap with its folder density lets the drawable scale it to the screen
            // density: a 48 px image from drawable-mdpi (160) gets a 96 px intrinsic size on a 320
            // dpi screen.
            bitmap.setDensity(tarDensity);
            byte[] chunk = bitmap.getNinePatchChunk();
            // isNinePatchChunk is false for a null chunk, so plain images take the BitmapDrawable
            // branch; nine-patch images get an empty padding Rect.
            if (NinePatch.isNinePatchChunk(chunk)) {
                retDrawable = new NinePatchDrawable(originResource, bitmap, chunk, new Rect(), null);
            } else {
                retDrawable = new BitmapDrawable(originResource, bitmap);
            }
        } catch (Throwable ex) {
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return retDrawable;
    }

}
