// Stand-in for the RapidDecoder library's BitmapDecoder: decodes a file through BitmapFactory.
package rapid.decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapDecoder {

	private final String path;

	private BitmapDecoder(String path) {
		this.path = path;
	}

	public static BitmapDecoder from(String path) {
		return new BitmapDecoder(path);
	}

	/**
	 * Null when the file is missing or no picture.
	 */
	public Bitmap decode() {
		try (InputStream in = new FileInputStream(path)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
	}
}
