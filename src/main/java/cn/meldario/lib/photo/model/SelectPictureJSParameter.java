/*
 * Holds the options a web page sends when it asks to select a picture. Owner type and resource
 * type arrive as integer codes and are turned into enums through fromValue. isValid then requires
 * both enums, a non-empty user id and a business type. The company id may be empty. actionType
 * chooses between the album, the camera and the choice sheet.
 */
package cn.meldario.lib.photo.model;

import android.support.annotation.Keep;

import cn.talrolor.lib.util.text.StringUtils;
import cn.meldario.lib.resource.model.OwnerType;
import cn.meldario.lib.resource.model.ResourceType;

@Keep
public class SelectPictureJSParameter {
    /**
     * These codes are matched in PhotoJSInterface.selectPicture. Because 0 is also an int field's
     * default, a request with no action type shows the choice sheet.
     */
    public final static int TYPE_DEFAULT = 0;
    public final static int TYPE_TAKE_PHOTO = 1;
    public final static int TYPE_SELECT_PHOTO = 2;

    /**
     * 操作类型
     */
    private int actionType;
    /**
     * 所有者类型
     */
    private OwnerType ownerType;
    /**
     * 所有者Id
     */
    private String userId;
    /**
     * 公司Id
     */
    private String companyId;
    /**
     * 业务类型
     */
    private String businessType;
    /**
     * 文件所在的分类
     */
    private ResourceType resourceType;

    /**
     * Checks owner type, user id, business type and resource type in that order. Company id and
     * action type are not checked, so a value such as action type 7 still passes.
     */
    public boolean isValid() {
        //参数检测
        if (ownerType == null) {
            return false;
        }
        if (StringUtils.isEmpty(userId)) {
            return false;
        }
        if (StringUtils.isEmpty(businessType)) {
            return false;
        }
        if (resourceType == null) {
            return false;
        }

        return true;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public OwnerType getOwnerType() {
        return ownerType;
    }

    /**
     * Stores the enum for the integer code. If this leaves ownerType null, isValid rejects the
     * object.
     */
    public void setOwnerType(int ownerType) {
        this.ownerType = OwnerType.fromValue(ownerType);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public ResourceType getResourceType() {
        return resourceType;
    }

    /**
     * Converted in the same way as the owner type. A null result makes isValid return false.
     */
    public void setResourceType(int resourceType) {
        this.resourceType = ResourceType.fromValue(resourceType);
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("SelectPictureJSParameter{");
        sb.append("actionType=").append(actionType);
        sb.append(", ownerType=").append(ownerType);
        sb.append(", userId='").append(userId).append('\'');
        sb.append(", companyId='").append(companyId).append('\'');
        sb.append(", businessType='").append(businessType).append('\'');
        sb.append(", resourceType=").append(resourceType);
        sb.append('}');
        return sb.toString();
    }
}
