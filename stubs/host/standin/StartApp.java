// The start: runs the app on Robolectric, the stand-in for a phone (mvn test -Dtest=StartApp).
package standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.welnedor.topfreemusicaudio.music.player.Activity.CooApplication;
import com.welnedor.topfreemusicaudio.music.player.Activity.MainActivity;
import com.welnedor.topfreemusicaudio.music.player.R;
import com.welnedor.topfreemusicaudio.music.player.entity.Music;
import com.welnedor.topfreemusicaudio.music.player.entity.SongList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Launches the app from its launcher Intent, prints what the main screen shows and writes a
 * picture of it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws IOException {
		MainActivity main = HostApplication.launch().get();
		System.out.println("Songs: " + CooApplication.totalMusicSize);
		for (Music m : CooApplication.allMusicList) {
			System.out.println("  " + m.getTitle() + " - " + m.getArtist() + " (" + m.getDuration() / 1000 + " s)");
		}
		System.out.println("Current song: " + ((TextView) main.findViewById(R.id.songName)).getText()
				+ " - " + ((TextView) main.findViewById(R.id.artistName)).getText());
		System.out.println("Playlists:");
		for (SongList s : CooApplication.songLists) {
			System.out.println("  " + s.getTitle() + " (" + s.getSongCounts() + ")");
		}
		View screen = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen: target/start.png");
	}
}
