package io.selvedex.sdk.resource;

/**
 * Resource kinds a loader URI can name: uriPrefix followed by the resource id.
 */
public enum ResourceType {
    DRAWABLE("drawable://", "drawable");

    public final String uriPrefix;
    public final String typeName;

    ResourceType(final String uriPrefix, final String typeName) {
        this.uriPrefix = uriPrefix;
        this.typeName = typeName;
    }
}
