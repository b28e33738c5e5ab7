// Stand-in for the xUtils HTTP helper: its callback.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/** Stand-in for the xUtils HTTP helper's callback; both methods run on the main thread. */
public abstract class RequestCallBack<T> {
    /**
     * Only two abstract methods; xUtils' RequestCallBack also offers onStart, onLoading and
     * onCancelled.
     */
    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
