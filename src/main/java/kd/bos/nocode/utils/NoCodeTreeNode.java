/*
 * Generic tree node with a display label, a lookup value, a parent id and a child list, plus a
 * selectable flag and a free-form parameter map. Trees are built with addChild or the full
 * constructor and searched downward with getTreeNode. parentId is stored as given and is not tied
 * to the node's real parent.
 */
package kd.bos.nocode.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 无代码树节点（表单选择、OpenAPI 选择等树形数据）。
 */
public class NoCodeTreeNode implements Serializable {

    private String label;
    private String value;
    private String parentId;
    private List<NoCodeTreeNode> children;
    /**
     * A node is selectable unless set otherwise.
     */
    private boolean selectable = true;
    /**
     * Final and never null, and callers put entries straight into the returned map.
     */
    private final Map<String, Object> customParams = new HashMap<>();

    public NoCodeTreeNode() {
    }

    public NoCodeTreeNode(String label, String value, String parentId, List<NoCodeTreeNode> children) {
        this.label = label;
        this.value = value;
        this.parentId = parentId;
        this.children = children;
    }

    public void addChild(NoCodeTreeNode child) {
        // The no-arg constructor, the full constructor or setChildren can leave children null, so
        // the list is created on the first add.
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(child);
    }

    /**
     * 在下级节点中（至多 depth 层）查找值为 value 的节点。
     */
    public NoCodeTreeNode getTreeNode(String value, int depth) {
        // depth counts levels below this node: 1 searches only direct children, 0 or less finds
        // nothing, and the node itself is never compared.
        if (children == null || depth <= 0) {
            return null;
        }
        // All direct children are checked before any deeper node. Below that, each child's subtree
        // is searched fully in turn, so with depth 3 a great-grandchild under the first child is
        // returned before a grandchild under the second.
        for (NoCodeTreeNode child : children) {
            // A null value never matches.
            if (value != null && value.equals(child.getValue())) {
                return child;
            }
        }
        for (NoCodeTreeNode child : children) {
            NoCodeTreeNode node = child.getTreeNode(value, depth - 1);
            if (node != null) {
                return node;
            }
        }
        return null;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public List<NoCodeTreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<NoCodeTreeNode> children) {
        this.children = children;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }
}
