/*
 * Lets an activity run one ApiAsyncTask request at a time while acting as that task's event
 * listener. Starting a request cancels and drops any earlier task first. onDestroy cancels
 * whatever is still running. The response class from the constructor is handed to every task's
 * execute call.
 */
package com.obdelia.aps.comm.activity;

import com.obdelia.aps.utils.ApiAsyncTask;

public abstract class ApiActivity<T> extends BaseActivity implements
        ApiAsyncTask.OnTaskEventListener<T> {

    private ApiAsyncTask<T> mTask;

    private Class<T> mResponseType;

    public ApiActivity(Class<T> responseType) {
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
        // False before any request has started and after a cancel.
        return mTask != null ? mTask.isExecuting() : false;
    }

    private void cancelTask() {
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
    }

}
