/*
 * Keeps a default text, resource id and system type, and resolves the localized text through
 * ResManager only when loadKDString runs, with no format arguments.
 */
package kd.bos.nocode.constant;

import kd.bos.dataentity.resource.ResManager;

/**
 * 多语言枚举桥：保存文本、资源ID和系统标识，按需加载多语言文本
 */
public class MultiLangEnumBridge {

    private final String description;

    private final String resourceID;

    private final String systemType;

    public MultiLangEnumBridge(String description, String resourceID, String systemType) {
        this.description = description;
        this.resourceID = resourceID;
        this.systemType = systemType;
    }

    public String loadKDString() {
        return ResManager.loadKDString(this.description, this.resourceID, this.systemType, new Object[0]);
    }
}
