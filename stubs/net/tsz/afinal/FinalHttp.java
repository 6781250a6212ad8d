/*
 * Stand-in for the afinal library (net.tsz.afinal), which no registry serves: downloads a URL to a
 * file over HttpURLConnection on a background thread; callbacks arrive on the main thread.
 */
package net.tsz.afinal;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import java.io.File;

public class FinalHttp {

    public HttpHandler<File> download(String url, String target, AjaxCallBack<File> callBack) {
        HttpHandler<File> handler = new HttpHandler<>(url, new File(target), callBack);
        new Thread(handler, "FinalHttp-download").start();
        return handler;
    }
}
