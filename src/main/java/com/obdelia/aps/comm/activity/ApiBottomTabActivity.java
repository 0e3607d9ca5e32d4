/*
 * Gives bottom-tab activities the same single-request handling as ApiActivity: the subclass
 * listens for ApiAsyncTask events, each new request cancels the previous task, and onDestroy
 * cancels the one still running. The response class given to the constructor is passed to each
 * task's execute call.
 */
package com.obdelia.aps.comm.activity;

import com.obdelia.aps.utils.ApiAsyncTask;

public abstract class ApiBottomTabActivity<T> extends BaseBottomTabActivity
        implements ApiAsyncTask.OnTaskEventListener<T> {

    private ApiAsyncTask<T> mTask;

    private Class<T> mResponseType;

    public ApiBottomTabActivity(Class<T> responseType) {
        mResponseType = responseType;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelTask();
    }

    protected void execute() {
        executeWithProgressDialog(null);
    }

    protected void executeWithProgressDialog(int progressMsgRes) {
        executeWithProgressDialog(getString(progressMsgRes));
    }

    protected void executeWithProgressDialog(String progressMsg) {
        cancelTask();
        mTask = new ApiAsyncTask<T>(this, this, progressMsg);
        mTask.execute(mResponseType);
    }

    protected boolean isExecuting() {
        // False when no task exists, so this also covers before the first request.
        return mTask != null ? mTask.isExecuting() : false;
    }

    private void cancelTask() {
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
    }

}
