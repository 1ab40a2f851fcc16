package kr.co.zallelin.zallelin.etc;

import android.webkit.JavascriptInterface;

public abstract class JavaScriptInterface {
    @JavascriptInterface
    abstract public void canGoBack() ;


    abstract public void sns_login(final String pr) ;

    abstract public void openWebBrowser(final String url);

    abstract public void get_regid() ;


    abstract public void closeNewWebView() ;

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
    abstract public void select_single_image(String imagename, int width);

    @JavascriptInterface
    abstract public void select_single_image(String imagename) ;

    @JavascriptInterface
    abstract public void select_single_image_no_gallery(String imagename, int width) ;

    @JavascriptInterface
    abstract public void select_single_image_no_gallery(String imagename) ;

    @JavascriptInterface
    abstract public void select_single_image_native(String name, String param, int width) ;

    @JavascriptInterface
    abstract public void select_single_image_native(String imagename, String param) ;

    abstract public void select_single_image_camera_native(String name, String param, int width) ;

    @JavascriptInterface
    abstract public void select_single_image_no_gallery_native(String name, String param, int width) ;

    @JavascriptInterface
    abstract public void select_single_image_no_gallery_native(String imagename, String param) ;


    abstract public void fun_app_version() ;

    abstract public void fun_app_update(String szVersion) ;


    abstract public void fun_track_event(String category, String label) ;
    abstract public void fun_track_event_fb(String category, String label, String action) ;

    @JavascriptInterface
    abstract public void fun_web_open() ;

    abstract public void fun_exit() ;

    abstract public void ocr_start() ;

}
