/*
 * Gives Java access to the native library loaded as "upload" when the class is first initialized.
 * init takes a user id, and uploads are started, polled and stopped by local file path.
 * getUploadStatus fills a caller-supplied UploadStatusInfo and returns a boolean that PollHandler
 * treats as whether the fields are current.
 */
package tv.galsania.onlinegrading.upload;

public class UploadInterface {

	public static native boolean init(long uid);
	
	public static native void uninit();
	
	public static native boolean startUploadFile(String localpath);
	
	public static native boolean getUploadStatus(String localpath, UploadStatusInfo info);
	
	public static native boolean stopUploadFile(String localpath);
	
	static {
		System.loadLibrary("upload");
	}
	
	public static class UploadStatusInfo {
		public int status;

		public float progress;

		public int speed;

		public String errmsg;
		
		public long uploadId;

		public void setStatus(int status) {
			this.status = status;
		}

		public void setProgress(float progress) {
			this.progress = progress;
		}

		public void setSpeed(int speed) {
			this.speed = speed;
		}

		public void setErrmsg(String errmsg) {
			this.errmsg = errmsg;
		}

		public void setUploadId(long uploadId) {
			this.uploadId = uploadId;
		}
		
	}
	
}
