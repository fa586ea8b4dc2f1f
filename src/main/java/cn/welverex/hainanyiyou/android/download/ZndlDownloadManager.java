/*
 * Process-wide download manager: a lazily created singleton that runs submitted tasks on a
 * two-thread pool and keeps them in a list so they can all be stopped together. shutDown
 * interrupts the pool and clears the singleton, so the next getInstance builds a fresh manager
 * with a new pool.
 */
package cn.welverex.hainanyiyou.android.download;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ZndlDownloadManager {
	private static final Object syncObj = new Object();
	private static volatile ZndlDownloadManager instance = null;
	private ExecutorService executorService;
	
	private ArrayList<ZndlDownloadTask> taskList = new ArrayList<ZndlDownloadTask>();
	
	private ZndlDownloadManager(){
		executorService = Executors.newFixedThreadPool(2);
	}
	
	public static ZndlDownloadManager getInstance() {
		if (instance == null){
			synchronized (syncObj) {
				if (instance == null){
					instance = new ZndlDownloadManager();
				}
			}
			return instance;
		} else {
			return instance;
		}
	}
	
	public void startDownload(ZndlDownloadTask task){
		taskList.add(task);
		executorService.submit(task);
	}
	
	public void stopAllDownloadTask(){
		ZndlDownloadTask task;
		// Tasks leave the list only here, each being told to stop as it is removed.
		while (taskList.size() != 0){
			task = taskList.remove(0);
			task.stopTask();
		}
	}
	
	public void shutDown(){
		executorService.shutdownNow();
		instance = null;
	}
}
