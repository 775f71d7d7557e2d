/*
 * Request body for asking the server for upload credentials: a company, a resource path, a numeric
 * resource type, and a list of per-file entries added one at a time through addResource.
 */
package cn.meldario.lib.resource.model;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请上传凭证的请求参数
 */
@Keep
public class AccessTokenParameter {
    private String companyId;
    private String resourcePath;
    private int resourceType;
    /**
     * Starts empty, so getResources on a new instance returns an empty list, not null; addResource
     * appends every entry it is given, duplicates included.
     */
    private List<AccessTokenResource> resources = new ArrayList<>();

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public int getResourceType() {
        return resourceType;
    }

    /**
     * 以数值发送给服务器; null 时为 0
     */
    public void setResourceType(ResourceType resourceType) {
        // The enum is stored as its number: PUBLIC_RESOURCE becomes 1, PRIVATE_RESOURCE becomes 2,
        // and null becomes 0.
        this.resourceType = resourceType != null ? resourceType.getValue() : 0;
    }

    public List<AccessTokenResource> getResources() {
        return resources;
    }

    public void addResource(AccessTokenResource resource) {
        resources.add(resource);
    }
}
