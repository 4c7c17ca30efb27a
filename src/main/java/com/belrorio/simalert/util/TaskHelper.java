package com.belrorio.simalert.util;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.Executor;

public class TaskHelper {
	
	/**
	 * 
	 * @param task
	 * @param threadName
	 * 
	 * <p>
	 * Lets you choose how you want to execute the original AsyncTask.execute.
	 * 
	 * You can set two different variables:
	 * </p>
	 * 
	 * <pre>
	 * <code>
	 * THREAD_POOL_EXECUTOR
	 * SERIAL_EXECUTOR
	 * </code>
	 * </pre>
	 * 
	 * @uses
	 * 
	 * <pre>
	 * <code>
	 * execute(task, "THREAD_POOL_EXECUTOR");
	 * </code>
	 * </pre>
	 */
	
	public static <P, T extends AsyncTask<P, ?, ?>> void execute(T task, String threadName) {
		// The cast passes a null varargs array, which is the same as passing no params.
		execute(task, threadName, (P[])null);
	}
	
	/**
	 * 
	 * @param task
	 * @param threadName
	 * @param params
	 * 
	 * <p>
	 * Lets you choose how you want to execute the original AsyncTask.execute.
	 * 
	 * You can set two different variables:
	 * </p>
	 * 
	 * <pre>
	 * <code>
	 * THREAD_POOL_EXECUTOR
	 * SERIAL_EXECUTOR
	 * </code>
	 * </pre>
	 * 
	 * @uses
	 * 
	 * <pre>
	 * <code>
	 * execute(task, "SERIAL_EXECUTOR", param);
	 * </code>
	 * </pre>
	 */
	
	@SuppressWarnings("unchecked")
	@SuppressLint("NewApi")
	public static <P, T extends AsyncTask<P, ?, ?>> void execute(T task, String threadName, P... params) {
		// Before Honeycomb, plain execute is used and threadName is ignored.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Executor exec = AsyncTask.THREAD_POOL_EXECUTOR;
			
			// Any other name keeps THREAD_POOL_EXECUTOR. A null name makes the switch throw
			// NullPointerException.
			switch (threadName) {
			case "THREAD_POOL_EXECUTOR":
				exec = AsyncTask.THREAD_POOL_EXECUTOR;
				break;
			case "SERIAL_EXECUTOR":
				exec = AsyncTask.SERIAL_EXECUTOR;
				break;
			}
			
			task.executeOnExecutor(exec, params);
		} else {
			task.execute(params);
		}
	}
}
