package io.selvedex.sdk.container;

/**
 * Holds the SDK's services for the objects it hands out (push requests read them from here).
 */
public final class SdkContainer {
    /** Null while the SDK has not been started. */
    public final SdkServices services;

    public SdkContainer(final SdkServices services) {
        // May be null; the field is final, so this container never gains services later.
        this.services = services;
    }
}
