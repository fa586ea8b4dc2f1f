package cn.welverex.hainanyiyou.android.app;

import android.os.AsyncTask;

import java.lang.reflect.Method;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.TestLifecycleApplication;

/**
 * Host gap: Robolectric uses this class (named "Test" + the manifest's Application) in place of
 * ZndlApplication. The app's start tasks (AsyncTasks on the framework's pool) may outlive a short
 * test; their result posted after the host's reset would run in the next test's setup, on this
 * finished application. So each test ends once the pool is quiet, before the host's reset.
 */
public class TestZndlApplication extends ZndlApplication implements TestLifecycleApplication {

	@Override
	public void beforeTest(Method method) {
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (int i = 0; i < 100 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
