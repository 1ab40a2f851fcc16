package io.selvedex.sdk.ui.push.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A local big-text push, as JSON:
 * {"eventId": 1, "title": "", "contentText": "", "bigContentTitle": "", "bigText": "", "summaryText": ""}.
 * eventId is required; the texts may be left out.
 */
public final class BigTextPushProperties extends BigPicturePushProperties {
    private String bigText;

    /**
     * Reads eventId first, so a JSON without it throws before any field changes.
     */
    @Override
    public BigTextPushProperties setFromJSONObject(final JSONObject json) throws JSONException {
        // Parent fields are set first. If the parent throws, bigText keeps its earlier value.
        super.setFromJSONObject(json);
        // A missing key gives null.
        bigText = json.optString("bigText", null);
        return this;
    }

    public String getBigText() {
        return bigText;
    }
}
