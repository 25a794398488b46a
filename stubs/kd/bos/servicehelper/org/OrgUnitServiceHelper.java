// Stand-in for the Cosmic platform's OrgUnitServiceHelper: the admin org tree, every level, from stored bos_adminorg records (id, number, name, parent); long numbers joined with "!".
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.org.model.OrgSeparation;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.servicehelper.DataStore;

public final class OrgUnitServiceHelper {
    private static final OrgSeparation SEPARATION = new OrgSeparation("!");

    private OrgUnitServiceHelper() {
    }

    public static OrgSeparation getOrgSeparation() {
        return SEPARATION;
    }

    /**
     * The param is ignored: the root is the first org by number whose parent is missing or "0",
     * whereas the platform builds the tree of the org view the param names.
     */
    public static TreeNode getTreeRootNodeById(OrgTreeParam param) {
        return orgs().stream().filter(o -> parentId(o) == null).findFirst().map(o -> node(o, null)).orElse(null);
    }

    public static List<TreeNode> getTreeChildren(OrgTreeParam param) {
        TreeNode root = getTreeRootNodeById(param);
        return root == null ? new ArrayList<>() : children(root, orgs());
    }

    private static List<DynamicObject> orgs() {
        return DataStore.find("bos_adminorg", null, "number");
    }

    private static List<TreeNode> children(TreeNode parent, List<DynamicObject> orgs) {
        List<TreeNode> ret = new ArrayList<>();
        for (DynamicObject o : orgs) {
            if (parent.getId().equals(parentId(o))) {
                TreeNode n = node(o, parent);
                n.setChildren(children(n, orgs));
                ret.add(n);
            }
        }
        return ret;
    }

    private static TreeNode node(DynamicObject o, TreeNode parent) {
        TreeNode n = new TreeNode(parent == null ? null : parent.getId(), String.valueOf(o.getPkValue()), o.getString("name"));
        String number = o.getString("number");
        n.setLongNumber(parent == null ? number : parent.getLongNumber() + SEPARATION.getLongNumberSep() + number);
        return n;
    }

    private static String parentId(DynamicObject o) {
        Object p = o.get("parent");
        p = p instanceof DynamicObject ? ((DynamicObject) p).getPkValue() : p;
        return p == null || "0".equals(p.toString()) ? null : p.toString();
    }
}
