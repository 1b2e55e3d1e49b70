/*
 * Returns a theme-aware ColorStateList for a resource id, and returns drawables through the
 * AppCompat resource manager. On API 23 and up, the platform call handles colour lists. Below
 * that, lists are inflated from XML and cached per Context and per id, each entry with a snapshot
 * of the configuration it was built under. A hit whose configuration no longer matches is dropped
 * and the list is inflated again. When inflation yields null, ContextCompat resolves the colour
 * instead. The cache is guarded by one shared lock, and a thread-local TypedValue is reused for
 * resource type checks.
 */
package app.resources;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;

import androidx.core.content.res.ColorStateListInflaterCompat;

import java.util.WeakHashMap;

@SuppressLint({"RestrictedAPI"})
public final class ColorStateLoader {
    // One TypedValue per thread, so isColorResource can reuse it without taking cacheLock.
    private static final ThreadLocal<TypedValue> typedValueHolder = new ThreadLocal<>();
    // Keys are weak, so a context's cached lists go away once nothing else holds that context.
    // WeakHashMap is not synchronized, so every access goes through cacheLock.
    private static final WeakHashMap<Context, SparseArray<ColorStateEntry>> colorCacheByContext = new WeakHashMap<>(0);
    private static final Object cacheLock = new Object();
    
    // Pairs an inflated list with the configuration it was built under, so getCachedColorStateList
    // can tell when it is stale.
    private static class ColorStateEntry {
        final ColorStateList colorStateList;
        final Configuration configuration;

        ColorStateEntry(ColorStateList colorStateList, Configuration configuration) {
            this.colorStateList = colorStateList;
            this.configuration = configuration;
        }
    }

    // The order is cache, then inflate, then fallback. A null inflation is never cached, so a
    // plain colour resource repeats the type check and the ContextCompat lookup on each call.
    public static ColorStateList getColorStateList(Context context, int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColorStateList(resId);
        }
        ColorStateList cachedColorStateList = getCachedColorStateList(context, resId);
        if (cachedColorStateList != null) {
            return cachedColorStateList;
        }
        ColorStateList inflated = inflateColorStateList(context, resId);
        if (inflated == null) {
            return ContextCompat.getColorStateList(context, resId);
        }
        cacheColorStateList(context, resId, inflated);
        return inflated;
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ResourceManagerInternal.get().getDrawable(context, resId);
    }

    // Returns null in two cases, which sends the caller to ContextCompat: the id holds a plain
    // colour value rather than XML, or parsing throws. The parser is closed on every path.
    private static ColorStateList inflateColorStateList(Context context, int resId) {
        if (isColorResource(context, resId)) {
            return null;
        }
        Resources resources = context.getResources();
        XmlResourceParser xml = resources.getXml(resId);
        try {
            return ColorStateListInflaterCompat.createFromXml(resources, xml, context.getTheme());
        } catch (Exception e) {
            Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
            return null;
        } finally {
            xml.close();
        }
    }

    // Returns null on a miss. An entry built under a different configuration, for example before
    // an orientation change, is removed so the following inflate and cache replace it.
    private static ColorStateList getCachedColorStateList(Context context, int resId) {
        synchronized (cacheLock) {
            SparseArray<ColorStateEntry> sparseArray = colorCacheByContext.get(context);
            if (sparseArray != null && sparseArray.size() > 0) {
                ColorStateEntry entry = sparseArray.get(resId);
                if (entry != null) {
                    if (entry.configuration.equals(context.getResources().getConfiguration())) {
                        return entry.colorStateList;
                    }
                    sparseArray.remove(resId);
                }
            }
            return null;
        }
    }

    private static void cacheColorStateList(Context context, int resId, ColorStateList colorStateList) {
        synchronized (cacheLock) {
            SparseArray<ColorStateEntry> sparseArray = colorCacheByContext.get(context);
            if (sparseArray == null) {
                sparseArray = new SparseArray<>();
                colorCacheByContext.put(context, sparseArray);
            }
            // If the id is at or below the last key, append acts like put and replaces any
            // existing entry.
            // A copy: the resources' own configuration object is updated in place when it changes.
            sparseArray.append(resId, new ColorStateEntry(colorStateList, new Configuration(context.getResources().getConfiguration())));
        }
    }

    private static boolean isColorResource(Context context, int resId) {
        Resources resources = context.getResources();
        TypedValue typedValue = getTypedValue();
        // The true argument resolves references, so an id that points to a colour value is judged
        // by the final value's type.
        resources.getValue(resId, typedValue, true);
        return typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT;
    }

    // Creates the TypedValue lazily on each thread's first call.
    private static TypedValue getTypedValue() {
        TypedValue typedValue = typedValueHolder.get();
        if (typedValue != null) {
            return typedValue;
        }
        typedValue = new TypedValue();
        typedValueHolder.set(typedValue);
        return typedValue;
    }
}
