/*
 * Base for tasks that fetch one URL through WebHelper.call and turn the text into a T through a
 * subclass's convertResult. The converted object goes to the callback's onSuccess from
 * doInBackground. Any exception is kept in a field and handed to onError in onPostExecute, and
 * start picks how the task is run.
 */
package com.belteto.quit.tasks;

import android.os.AsyncTask;
import android.os.Build;

import com.belteto.quit.helpers.WebHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Executor;

public abstract class CommonHttpAsyncTask<T> extends AsyncTask<String, Void, T> {
	private CommonHttpAsyncTaskCallback<T> mCallback;
	private Exception e;

	public CommonHttpAsyncTask(CommonHttpAsyncTaskCallback<T> callback) {
		mCallback = callback;
	}

	@Override
	protected T doInBackground(String... url) {
		try {
			// Only the first argument is used and a null body is passed; the task's own result is
			// always null.
			String result = WebHelper.call(url[0], null, 0);
			T object = convertResult(result);
			mCallback.onSuccess(object);
		} catch (Exception e) {
			this.e = e;
		}
		return null;
	}

	protected abstract T convertResult(String result) throws Exception;

	@Override
	protected void onPostExecute(T result) {
		super.onPostExecute(result);
		if (e != null) {
			mCallback.onError(e);
		}
	}

	public void start(String... params) {
		// On SDK 10 and lower, plain execute is used.
		if (Build.VERSION.SDK_INT > 10) {
			// Runs the task on the thread pool executor, looked up by reflection
			try {
				Method method = AsyncTask.class.getMethod("executeOnExecutor", Executor.class, Object[].class);
				Object executor = AsyncTask.class.getField("THREAD_POOL_EXECUTOR").get(null);
				method.invoke(this, executor, params);
			} catch (IllegalArgumentException ex) {
				e = ex;
			} catch (IllegalAccessException ex) {
				e = ex;
			} catch (InvocationTargetException ex) {
				e = ex;
			} catch (NoSuchMethodException ex) {
				e = ex;
			} catch (NoSuchFieldException ex) {
				e = ex;
			}
		} else {
			execute(params);
		}
	}
}
