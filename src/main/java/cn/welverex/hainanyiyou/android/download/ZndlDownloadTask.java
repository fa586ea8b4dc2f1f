/*
 * Download job run by the manager's pool and cancellable through stopTask.
 */
package cn.welverex.hainanyiyou.android.download;

public interface ZndlDownloadTask extends Runnable{
	public void stopTask();
}
