/*
 * Holds a resource's source, name and numeric id, each unset until its setter is called.
 */
package com.lordavia.watermark.provider;

public class ResourceBase {
    private String source;
    private String name;
    /**
     * Protected so that subclasses can read it directly; ThumbResource builds its thumb URI from
     * it.
     */
    protected long resourceId;

    public ResourceBase() {
    }

    public long getResourceId() {
        return resourceId;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setResourceId(long resourceId) {
        this.resourceId = resourceId;
    }

    public String getSource() {
        return source;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
