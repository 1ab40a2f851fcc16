// Stand-in for Braze's BrazeConfig: the settings handed to Braze.configure.
package com.braze.configuration;

public class BrazeConfig {
    private final boolean handlePushDeepLinksAutomatically;

    private BrazeConfig(boolean handlePushDeepLinksAutomatically) {
        this.handlePushDeepLinksAutomatically = handlePushDeepLinksAutomatically;
    }

    @Override
    public String toString() {
        return "BrazeConfig{handlePushDeepLinksAutomatically=" + handlePushDeepLinksAutomatically + "}";
    }

    public static class Builder {
        private boolean handlePushDeepLinksAutomatically;

        public Builder setHandlePushDeepLinksAutomatically(boolean handle) {
            handlePushDeepLinksAutomatically = handle;
            return this;
        }

        public BrazeConfig build() {
            return new BrazeConfig(handlePushDeepLinksAutomatically);
        }
    }
}
