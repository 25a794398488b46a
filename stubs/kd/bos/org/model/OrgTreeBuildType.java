// Stand-in for the Cosmic platform's OrgTreeBuildType: how deep an org tree is built (all levels below the node).
package kd.bos.org.model;

public enum OrgTreeBuildType {
    FILL_HIDDEN_PARENT_ALL
}
