/*
 * Stand-in for the afinal library (net.tsz.afinal), which no registry serves: the callbacks of a
 * download; FinalHttp calls them on the main thread.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    /**
     * @param count   total bytes, or -1 when the server sends no length
     * @param current bytes received so far
     */
    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    /**
     * @param errorNo the HTTP status code, or 0 when no response was read
     */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
