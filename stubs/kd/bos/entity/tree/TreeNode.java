// Stand-in for the Cosmic platform's TreeNode: a tree node (id, parent id, text, long number); a leaf has no children.
package kd.bos.entity.tree;

import java.util.List;

public class TreeNode {
    private final String parentid;
    private final String id;
    private final String text;
    private String longNumber;
    private List<TreeNode> children;

    public TreeNode(String parentid, String id, String text) {
        this.parentid = parentid;
        this.id = id;
        this.text = text;
    }

    public String getParentid() {
        return parentid;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getLongNumber() {
        return longNumber;
    }

    public void setLongNumber(String longNumber) {
        this.longNumber = longNumber;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }

    public boolean isLeaf() {
        return children == null || children.isEmpty();
    }
}
