/*
 * Declares the calls a WebView page makes into the native app: back navigation, SNS login, opening
 * a browser, push registration id, closing a nested web view, SMS verification, GPS checks, cookie
 * clearing, image picking, app version and update, event tracking, exit and OCR. Java does not
 * carry method annotations over to overrides, so on API 17 and up a subclass's implementation must
 * itself carry @JavascriptInterface to be callable from JavaScript. The annotations on these
 * abstract declarations mark only part of the set.
 */
package kr.co.zallelin.zallelin.etc;

import android.webkit.JavascriptInterface;

public abstract class JavaScriptInterface {
    @JavascriptInterface
    abstract public void canGoBack() ;


    abstract public void sns_login(final String type) ;

    abstract public void openWebBrowser(final String url);

    abstract public void get_regid() ;


    abstract public void closeNewWebView() ;

    /**
     * Overload that also receives the name of a JavaScript function and its parameter string, for
     * the page to run after closing.
     */
    abstract public void closeNewWebView(String function, String param) ;

    abstract public void fun_sms_verification(int time) ;

    abstract public void fun_select_phone_number() ;

    abstract public void fun_sms_verification_prepare() ;



    @JavascriptInterface
    abstract public void fun_gps_check() ;

    @JavascriptInterface
    abstract public void fun_gps_enable() ;

    @JavascriptInterface
    abstract public void get_gpsinfo() ;

    abstract public void clearCookie() ;

    // image picker..
    @JavascriptInterface
    abstract public void select_single_image(String type, int size);

    @JavascriptInterface
    abstract public void select_single_image(String type) ;

    @JavascriptInterface
    abstract public void select_single_image_no_gallery(String type, int size) ;

    @JavascriptInterface
    abstract public void select_single_image_no_gallery(String type) ;

    /**
     * paramsJson travels along with the request as a JSON string; what it holds is defined by the
     * page and the implementation.
     */
    @JavascriptInterface
    abstract public void select_single_image_native(String paramsJson, String type, int size) ;

    @JavascriptInterface
    abstract public void select_single_image_native(String paramsJson, String type) ;

    abstract public void select_single_image_camera_native(String paramsJson, String type, int width) ;

    @JavascriptInterface
    abstract public void select_single_image_no_gallery_native(String paramsJson, String type, int size) ;

    @JavascriptInterface
    abstract public void select_single_image_no_gallery_native(String paramsJson, String type) ;


    abstract public void fun_app_version() ;

    abstract public void fun_app_update(String msg) ;


    abstract public void fun_track_event(String eventName, String paramsJson) ;
    abstract public void fun_track_event_fb(String eventName, String valueToSum, String paramsJson) ;

    @JavascriptInterface
    abstract public void fun_web_open() ;

    abstract public void fun_exit() ;

    abstract public void ocr_start() ;

}
