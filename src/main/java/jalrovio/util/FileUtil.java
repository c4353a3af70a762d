package jalrovio.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's folders live under "shmusic", on external storage when asked for and mounted, else in
 * the app's files folder.
 */
public class FileUtil {

	private static final String ROOT = "shmusic";

	private static File getBase(Context context, boolean external) {
		if (external && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory();
		}
		return context.getFilesDir();
	}

	/**
	 * The folder "shmusic/name", made when missing; null when it cannot be made.
	 */
	public static File createDir(Context context, String name, boolean external) {
		File dir = new File(getBase(context, external), ROOT + "/" + name);
		return dir.isDirectory() || dir.mkdirs() ? dir : null;
	}

	public static File getDir(Context context, String name, boolean external) {
		return createDir(context, name, external);
	}

	/**
	 * An existing folder on external storage, e.g. "shmusic/record"; null while it does not exist.
	 */
	public static File getDir(Context context, String path) {
		File dir = new File(getBase(context, true), path);
		return dir.isDirectory() ? dir : null;
	}

	public static File getTempFile(Context context, String name, boolean external) {
		return new File(createDir(context, "", external), name);
	}
}
