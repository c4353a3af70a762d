/*
 * Picks or shoots an image, checks its pixel size, and hands it to CropActivity with the settings
 * made beforehand through the chained setters. Every step reports back through the caller's
 * onActivityResult, which must pass its arguments to handleResult. A pick or capture result is
 * measured and, if it is large enough, starts the crop. The crop's own result then comes back
 * through handleResult and yields the Uri. outputPath is shared by the capture step and the crop
 * step, so it must be set before takePicture and must not change until the crop returns.
 */
package jalrovio.imagecropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.InputStream;

import tv.galsania.onlinegrading.activity.CropActivity;

/**
 * Gets an image from the album, a file or the camera, then crops it in CropActivity to the aspect
 * and size asked for. handleResult gives the Uri of the finished crop.
 */
public class ImageCropper {

	/**
	 * Distinct codes let handleResult tell which step a result belongs to.
	 */
	public static final int REQUEST_PICK = 9162;
	public static final int REQUEST_CAPTURE = 9163;
	public static final int REQUEST_CROP = 9164;

	/**
	 * resultState holds the outcome of the last size check; a returning crop does not reset it.
	 */
	public static final int STATE_OK = 0;
	public static final int STATE_TOO_SMALL = -1;
	public static final int STATE_UNREADABLE = -2;

	/**
	 * Sizes are in pixels and default to 0, so without setMinSize every readable image passes the
	 * check.
	 */
	private int aspectX, aspectY, outputX, outputY, minWidth, minHeight;
	private String outputPath;
	private int resultState = STATE_OK;

	public ImageCropper setAspectRatio(int x, int y) {
		aspectX = x;
		aspectY = y;
		return this;
	}

	public ImageCropper setOutputSize(int width, int height) {
		outputX = width;
		outputY = height;
		return this;
	}

	public ImageCropper setMinSize(int width, int height) {
		minWidth = width;
		minHeight = height;
		return this;
	}

	public ImageCropper setOutputPath(String path) {
		outputPath = path;
		return this;
	}

	public void pickFromAlbum(Activity activity) {
		activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK);
	}

	public void pickFromFile(Activity activity) {
		activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"),
				REQUEST_PICK);
	}

	/**
	 * The camera writes to a file derived from outputPath; handleResult rebuilds the same path
	 * because the capture result carries no Uri.
	 */
	public void takePicture(Activity activity) {
		activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
				.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getCaptureFile())), REQUEST_CAPTURE);
	}

	/**
	 * The crop's Uri once CropActivity has written it; null for other steps. A picked or taken
	 * image smaller than the minimum size is not cropped, and getResultState turns negative.
	 */
	public Uri handleResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// A cancelled step ends the flow and leaves resultState as it was.
		if (resultCode != Activity.RESULT_OK) {
			return null;
		}
		if (requestCode == REQUEST_CROP) {
			return data == null ? null : data.getData();
		}
		Uri source = requestCode == REQUEST_PICK && data != null ? data.getData()
				: requestCode == REQUEST_CAPTURE ? Uri.fromFile(getCaptureFile()) : null;
		if (source != null) {
			resultState = checkSize(activity, source);
			if (resultState == STATE_OK) {
				// The crop is started from the caller's activity, so its result returns there as
				// REQUEST_CROP.
				activity.startActivityForResult(new Intent(activity, CropActivity.class)
						.setData(source)
						.putExtra(CropActivity.EXTRA_ASPECT_X, aspectX)
						.putExtra(CropActivity.EXTRA_ASPECT_Y, aspectY)
						.putExtra(CropActivity.EXTRA_OUTPUT_X, outputX)
						.putExtra(CropActivity.EXTRA_OUTPUT_Y, outputY)
						.putExtra(CropActivity.EXTRA_OUTPUT, outputPath), REQUEST_CROP);
			}
		}
		return null;
	}

	public int getResultState() {
		return resultState;
	}

	/**
	 * For example, outputPath "/data/avatar.jpg" gives "/data/avatar.jpg.capture.jpg".
	 */
	private File getCaptureFile() {
		return new File(outputPath + ".capture.jpg");
	}

	private int checkSize(Activity activity, Uri source) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the header is read, to get the width and height without allocating pixels.
		options.inJustDecodeBounds = true;
		try {
			InputStream in = activity.getContentResolver().openInputStream(source);
			try {
				BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// A Uri that cannot be opened or read counts as unreadable, not as too small.
			return STATE_UNREADABLE;
		}
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return STATE_UNREADABLE;
		}
		// One short side is enough to fail. With a minimum of 300x300, a 400x250 image gives
		// STATE_TOO_SMALL because of its height.
		return options.outWidth < minWidth || options.outHeight < minHeight ? STATE_TOO_SMALL : STATE_OK;
	}
}
