package io.selvedex.sdk.request;

import io.selvedex.sdk.container.SdkContainer;

/**
 * A push to be shown: the SDK's container and the name of the drawable file used as its large icon.
 */
public final class PushRequest {
    public final SdkContainer sdkContainer;
    private final String imageResource;

    /**
     * The container's services may be null before the SDK starts.
     */
    public PushRequest(final SdkContainer sdkContainer, final String imageResource) {
        this.sdkContainer = sdkContainer;
        this.imageResource = imageResource;
    }

    /** File name of a drawable (e.g. "icon.png"), or null for none. */
    public String getImageResource() {
        return imageResource;
    }
}
