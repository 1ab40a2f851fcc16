/*
 * Holds the data registry that stored SDK settings are read from.
 */
package io.selvedex.sdk.container;

public final class SdkServices {
    public final DataRegistry dataRegistry;

    public SdkServices(final DataRegistry dataRegistry) {
        this.dataRegistry = dataRegistry;
    }
}
