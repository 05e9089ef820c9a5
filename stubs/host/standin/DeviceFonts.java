// Stand-in for the device's system fonts: the phone's /system/fonts/ is stubs/fonts/, named in robolectric.properties.
package standin;

import android.graphics.Typeface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowNativeTypeface;

import java.io.File;

/**
 * Robolectric's native Typeface, reading a font file under /system/fonts/ from stubs/fonts/. In
 * legacy graphics mode, where no font file is read, Robolectric's legacy Typeface stays.
 */
@Implements(value = Typeface.class, callNativeMethodsByDefault = true, shadowPicker = DeviceFonts.Picker.class)
public class DeviceFonts extends ShadowNativeTypeface {

	@Implementation
	protected static Typeface createFromFile(String path) {
		return Typeface.createFromFile(new File(path.replaceFirst("^/system/fonts/", "stubs/fonts/")));
	}

	public static class Picker extends GraphicsShadowPicker<Object> {
		public Picker() {
			super(ShadowLegacyTypeface.class, DeviceFonts.class);
		}
	}
}
