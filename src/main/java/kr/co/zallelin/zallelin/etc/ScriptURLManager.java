/*
 * Builds JavaScript call strings and runs them in a WebView. customJavascript turns a
 * pipe-separated parameter into a quoted argument list, and getScriptUrl builds a call from typed
 * arguments. evaluate posts to the WebView's thread and picks loadUrl or evaluateJavascript
 * depending on the API level and the script length.
 */
package kr.co.zallelin.zallelin.etc;

import android.os.Build;
import android.webkit.WebView;

public class ScriptURLManager {
    static String prevURL      = "javascript:fun_Prev();";
    static String customJS      = "javascript:";

    /**
     * Example: ("f", "a|b") gives "javascript:f('a','b')". A param without "|" is inserted as is,
     * so ("f", "x") gives "javascript:f(x)", and a param of "1|" gives "javascript:f('1')" because
     * split drops trailing empty pieces.
     */
    public static String customJavascript(String function, String param) {
        if (param.contains("|")) {
            String[] array = param.split("\\|");
            String returnValue = "";

            for (int i=0; i<array.length; i++) {
                if (i == array.length -1) {
                    returnValue += "'" + array[i] + "'";
                }
                else {
                    returnValue += "'" + array[i] + "',";
                }

            }

            param = returnValue;
        }
        String url = customJS + function + "(" + param + ")";

        return url;
    }

    /**
     * Strings are wrapped in single quotes and other values appended via toString, with null
     * appearing as null. Example: ("cb", "ok", 3) gives "cb('ok', 3);", with the "javascript:"
     * prefix added only below KitKat.
     */
    public static String getScriptUrl(String function, Object... params) {
        StringBuilder url = new StringBuilder();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            url.append(customJS);
        }

        url.append(function);
        url.append("(");

        for (int i = 0; i < params.length; i++) {
            Object param = params[i];

            if (param instanceof String) {
                url.append("'" + param + "'");
            }
            else {
                url.append(param);
            }

            if (i < params.length - 1) {
                url.append(", ");
            }
        }

        url.append(");");

        return url.toString();
    }


    public static void evaluate(WebView webView, String function, Object... params) {

        final String script = getScriptUrl(function, params);

        // Posting puts the WebView call on the WebView's own thread, whatever thread evaluate was
        // called from.
        webView.post(new Runnable() {
            @Override
            public void run() {
                // Longer scripts are logged as their first 48 characters plus a readable size, so
                // large payloads do not flood the log.
                if (script.length() < 48) {
                    RmLogger.d("script",script);
                }
                else {
                    RmLogger.d("script",script.substring(0, 48) + " ==> " + Utils.humanReadableByteCountSI(script.length()));
                }

                // Scripts of 1024 chars or more also go through loadUrl, so the prefix is added
                // there; loadUrl decodes %XX, so each % is sent as %25.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || script.length() >= 1024) {
                    if (script.startsWith(customJS) == false) {
                        webView.loadUrl(customJS + script.replace("%", "%25"));
                    }
                    else {
                        webView.loadUrl(script.replace("%", "%25"));
                    }
                }
                else {
                    // The null callback discards any value the script returns.
                    webView.evaluateJavascript(script, null);
                }
            }
        });
    }
}
