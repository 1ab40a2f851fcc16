package io.selvedex.sdk.ui.push.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A local big-picture push, as JSON:
 * {"eventId": 1, "title": "", "contentText": "", "bigContentTitle": "", "summaryText": ""}.
 * eventId is required; the texts may be left out. The picture itself is handed to the builder.
 */
public class BigPicturePushProperties {
    private int eventId;
    private String title;
    private String contentText;
    private String bigContentTitle;
    private String summaryText;

    /**
     * Reads eventId first, so a JSON without it throws before any field changes.
     */
    public BigPicturePushProperties setFromJSONObject(final JSONObject json) throws JSONException {
        // getInt also accepts a numeric string; a missing or non-numeric value throws
        // JSONException.
        eventId = json.getInt("eventId");
        // A missing key gives null, not "".
        title = json.optString("title", null);
        contentText = json.optString("contentText", null);
        bigContentTitle = json.optString("bigContentTitle", null);
        summaryText = json.optString("summaryText", null);
        // Returns this so calls can be chained.
        return this;
    }

    public int getEventId() {
        return eventId;
    }

    public String getTitle() {
        return title;
    }

    public String getContentText() {
        return contentText;
    }

    public String getBigContentTitle() {
        return bigContentTitle;
    }

    public String getSummaryText() {
        return summaryText;
    }
}
