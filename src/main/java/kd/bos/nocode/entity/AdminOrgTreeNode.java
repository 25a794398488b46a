/*
 * Serializable bean for one organization tree node: id, number and name, the parent's id and name,
 * a leaf flag, a flag for a filter hit, and the child nodes. It holds no logic. Nodes are linked
 * both through the children list and through the parentId text, and nothing keeps the two in step.
 */
package kd.bos.nocode.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 组织树节点
 */
public class AdminOrgTreeNode implements Serializable {

    private String id;

    private String number;

    private String name;

    private String parentId;

    private String parentName;

    /**
     * 是否叶子节点
     */
    private Boolean leaf;

    /**
     * 过滤时是否命中
     */
    private Boolean walked;

    /**
     * 子节点，初始即为空列表
     */
    private List<AdminOrgTreeNode> children = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    /**
     * leaf and walked are Boolean objects and stay null until set.
     */
    public Boolean getLeaf() {
        return leaf;
    }

    public void setLeaf(Boolean leaf) {
        this.leaf = leaf;
    }

    public Boolean getWalked() {
        return walked;
    }

    public void setWalked(Boolean walked) {
        this.walked = walked;
    }

    public List<AdminOrgTreeNode> getChildren() {
        return children;
    }

    /**
     * Stores the list as given; passing null replaces the empty default, and getChildren then
     * returns null.
     */
    public void setChildren(List<AdminOrgTreeNode> children) {
        this.children = children;
    }
}
