/*
 * Message types carried over the EventBus between the update service, its download thread and the
 * dialogs: check result, install request, show-download, background and cancel requests, and
 * download progress.
 */
package tv.galsania.onlinegrading.update;

import tv.galsania.onlinegrading.struct.base.BaseStruct.ResultCode;

public class UpdateEvents {
	public static class CheckResultEvent{
		public ResultCode resultCode;
		public boolean force;
		
		public CheckResultEvent(ResultCode resultCode, boolean force) {
			this.resultCode = resultCode;
			this.force = force;
		}
	}
	public static class InstallEvent{
		public String apkFileName;
		
		public InstallEvent(String apkFileName) {
			this.apkFileName = apkFileName;
		}
	}
	public static class ShowDownloadEvent{
	}
	public static class BackgroundDownloadEvent{
		public boolean fromBackground;
		
		public BackgroundDownloadEvent(boolean fromBackground){
			this.fromBackground = fromBackground;
		}
	}
	
	public static class CancelDownloadEvent{
		
	}
	
	public enum DownloadState{Downloading,Finish,Fail}
	public static class ProgressEvent{
		public DownloadState state;
		public int progress;
		
		/**
		 * The progress-only constructor always marks the state Downloading.
		 */
		public ProgressEvent(int progress) {
			this.progress = progress;
			this.state = DownloadState.Downloading;
		}
		
		/**
		 * The state-only constructor leaves progress at its int default of 0.
		 */
		public ProgressEvent(DownloadState state) {
			this.state = state;
		}
	}
}
