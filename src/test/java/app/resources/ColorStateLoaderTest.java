/*
 * Tests ColorStateLoader on both sides of API 23 by overwriting Build.VERSION.SDK_INT through
 * reflection and restoring it after each test. At the running level the list comes straight back.
 * At 21 a selector is inflated and cached until the configuration changes, and a plain colour
 * still resolves to its value.
 */
package app.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;

import com.Torvinix.fakecalling.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ColorStateLoaderTest {
    final Context context = RuntimeEnvironment.getApplication();
    final int sdk = Build.VERSION.SDK_INT;

    @After
    public void restoreSdk() {
        // SDK_INT is a static field, so without this reset the value 21 would leak into later
        // tests in the same JVM.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    /**
     * Checks the pressed state and the default of accept_control, so one helper serves every path
     * that builds the list.
     */
    static void assertAcceptColors(ColorStateList list) {
        assertEquals(0xFF1B5E20, list.getColorForState(new int[]{android.R.attr.state_pressed}, 0));
        assertEquals(0xFF2E7D32, list.getDefaultColor());
    }

    @Test
    public void fromApi23TheFrameworkGivesTheList() {
        assertAcceptColors(ColorStateLoader.getColorStateList(context, R.color.accept_control));
    }

    @Test
    public void below23TheListIsInflatedAndCachedUntilTheConfigurationChanges() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 21);
        ColorStateList list = ColorStateLoader.getColorStateList(context, R.color.accept_control);
        assertAcceptColors(list);
        // Getting the same instance on the second call proves the cache was hit.
        assertSame(list, ColorStateLoader.getColorStateList(context, R.color.accept_control));

        // Adding the landscape qualifier changes the configuration, which must make the loader
        // build a fresh list with the same colours.
        RuntimeEnvironment.setQualifiers("+land");
        ColorStateList again = ColorStateLoader.getColorStateList(context, R.color.accept_control);
        assertNotSame(list, again);
        assertAcceptColors(again);
    }

    @Test
    public void below23APlainColourIsLeftToContextCompat() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 21);
        assertEquals(0xFF000000, ColorStateLoader.getColorStateList(context, android.R.color.black).getDefaultColor());
    }

    @Test
    public void getDrawableLoadsTheResource() {
        assertEquals(R.drawable.famous1,
                shadowOf(ColorStateLoader.getDrawable(context, R.drawable.famous1)).getCreatedFromResId());
    }
}
