/*
 * Receives the outcome of a CommonHttpAsyncTask, either the converted result or the exception
 * raised.
 */
package com.belteto.quit.tasks;

public interface CommonHttpAsyncTaskCallback<T> {
	void onError(Exception e);

	void onSuccess(T result);
}
