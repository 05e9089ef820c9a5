// Stand-in for the device's audio capture: a Visualizer gets what the app's player plays, named in robolectric.properties.
package standin;

import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

import com.welnedor.topfreemusicaudio.music.player.Activity.CooApplication;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric's Visualizer, fed as a phone's audio system feeds it: on the audio session of the
 * playing CooApplication.mediaPlayer the waveform is the song's samples (8-bit unsigned mono WAV,
 * the Visualizer's own format) at the player's position, silence otherwise. While enabled with a
 * listener, captures arrive at the listener's rate on the main looper. Capture size starts at
 * 1024 and the highest rate is 20 a second, as on a device.
 */
@Implements(Visualizer.class)
public class DeviceVisualizer extends ShadowVisualizer {

	private final Handler main = new Handler(Looper.getMainLooper());
	private int session;
	private long period;
	private final Runnable capture = new Runnable() {
		@Override
		public void run() {
			triggerDataCapture();
			main.postDelayed(this, period);
		}
	};

	@Implementation
	protected static int getMaxCaptureRate() {
		return 20000;
	}

	@Implementation
	protected int native_setup(Object visualizer, int audioSession, int[] id, Parcel attribution) {
		session = audioSession;
		native_setCaptureSize(1024);
		setSource(new VisualizerSource() {
			@Override
			public int getWaveForm(byte[] waveform) {
				return play(waveform);
			}
		});
		return Visualizer.SUCCESS;
	}

	@Override
	@Implementation
	protected int setDataCaptureListener(Visualizer.OnDataCaptureListener listener, int rate, boolean waveform, boolean fft) {
		period = listener == null || rate <= 0 ? 0 : 1000000L / rate;
		int result = super.setDataCaptureListener(listener, rate, waveform, fft);
		schedule();
		return result;
	}

	@Override
	@Implementation
	protected int native_setEnabled(boolean enabled) {
		int result = super.native_setEnabled(enabled);
		schedule();
		return result;
	}

	@Override
	@Implementation
	protected void native_release() {
		main.removeCallbacks(capture);
		super.native_release();
	}

	private void schedule() {
		main.removeCallbacks(capture);
		if (native_getEnabled() && period > 0) {
			main.postDelayed(capture, period);
		}
	}

	/** The samples the player is playing, from its position on, read from its WAV file's data chunk. */
	private int play(byte[] waveform) {
		Arrays.fill(waveform, (byte) 128);
		MediaPlayer player = CooApplication.mediaPlayer;
		if (player == null || player.getAudioSessionId() != session || !player.isPlaying()) {
			return Visualizer.SUCCESS;
		}
		String path = ReflectionHelpers.getField(shadowOf(player).getDataSource(), "dataSource");
		try (RandomAccessFile in = new RandomAccessFile(path, "r")) {
			int byteRate = 0;
			for (long at = 12; at < in.length(); ) {
				in.seek(at);
				int id = in.readInt();
				int size = Integer.reverseBytes(in.readInt());
				if (id == 0x666d7420) {
					// "fmt ": byte rate after format, channels and sample rate
					in.skipBytes(8);
					byteRate = Integer.reverseBytes(in.readInt());
				} else if (id == 0x64617461) {
					// "data"
					long from = (long) player.getCurrentPosition() * byteRate / 1000;
					in.seek(at + 8 + from);
					in.readFully(waveform, 0, (int) Math.max(0, Math.min(waveform.length, size - from)));
					break;
				}
				at += 8 + size + (size & 1);
			}
		} catch (IOException e) {
			return Visualizer.ERROR;
		}
		return Visualizer.SUCCESS;
	}
}
