// Stand-in for the Cosmic platform's OrgTreeParam: an org-tree request (org view, build type); the stand-in has one admin org view and builds every level.
package kd.bos.org.model;

public class OrgTreeParam {
    private String orgViewNumber;
    private OrgTreeBuildType treeBuildType;

    public void setOrgViewNumber(String orgViewNumber) {
        this.orgViewNumber = orgViewNumber;
    }

    public void setTreeBuildType(OrgTreeBuildType treeBuildType) {
        this.treeBuildType = treeBuildType;
    }
}
