/*
 * Lazily created singleton whose only job is to start a GlobalStatisticsTask for a path and leave
 * the result to the caller's callback.
 */
package com.belteto.quit.content;

import com.belteto.quit.bo.GlobalStatisticsModel;
import com.belteto.quit.tasks.CommonHttpAsyncTaskCallback;
import com.belteto.quit.tasks.GlobalStatisticsTask;

/**
 * Starts the server requests whose results the screens show.
 */
public class ContentManager {
    private static ContentManager instance;

    private ContentManager() { }

    /**
     * The shared instance, created on the first call.
     */
    public static synchronized ContentManager getInstance() {
        if (instance == null) {
            instance = new ContentManager();
        }
        return instance;
    }

    /**
     * Fetches the global statistics from the path; the callback gets the model or the error.
     */
    public void getStatisticsResponse(String path, CommonHttpAsyncTaskCallback<GlobalStatisticsModel> callback) {
        // Each call makes a new task, so parallel requests never share one.
        new GlobalStatisticsTask(callback).start(path);
    }
}
