/*
 * Builds the administrative organization tree for the no-code platform from organization view
 * "01". It converts platform TreeNode objects into AdminOrgTreeNode objects and adds two synthetic
 * children under the root: an unassigned-department leaf and an external-user-type branch. When
 * filtering is requested and the user is not a manager, three passes run in this order over the
 * same mutable tree: nodeWalk marks nodes in the permitted set, pruning drops subtrees with no
 * marked node, and nodePick collects the topmost marked nodes. Other helpers return the root id
 * and number, or look up an org id by its number.
 */
package kd.bos.nocode.utils;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.tree.TreeNode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.nocode.entity.AdminOrgTreeNode;
import kd.bos.org.model.OrgTreeBuildType;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.permission.nocode.NoCodePermissionServiceHelper;

import org.apache.commons.collections4.CollectionUtils;

public final class NoCodeOrgServiceHelper {

    private static final Log log = LogFactory.getLog(NoCodeOrgServiceHelper.class);

    public static final String NO_ORG = "noOrg";
    /**
     * Localized display name for the synthetic NO_ORG node that the root gets in
     * wrapAdminOrgTreeNode.
     */
    private static final String NODE_NAME_UNKNOWN = ResManager.loadKDString("未分配部门",
            "NoCodeOrgServiceHelper_0", "BOS_NOCODE");

    /**
     * 外部用户类型
     */
    public static final String NODE_ID_EXTERNAL_USER_TYPE = "externalUserType";
    /**
     * 外部用户名称
     */
    private static final String NODE_ID_EXTERNAL_USER_TYPE_NAME = ResManager.loadKDString("商务伙伴人员",
            "NoCodeOrgServiceHelper_1", "BOS_NOCODE");

    private NoCodeOrgServiceHelper() {

    }

    /**
     * 获取默认euc组织id
     *
     * @return 默认euc组织id
     */
    public static long getRootOrgId() {
        TreeNode rootNode = getRootNode();
        String id = rootNode.getId();
        // The root id is parsed as a long, so a non-numeric id throws NumberFormatException.
        return Long.parseLong(id);
    }

    /**
     * 获取默认euc组织number
     *
     * @return 默认euc组织number
     */
    public static String getRootOrgNumber() {
        TreeNode rootNode = getRootNode();
        return rootNode.getLongNumber();
    }

    /**
     * 获取默认euc组织编码后缀匹配符
     *
     * @return number like表达式
     */
    public static String getRootNumberSuffixLike() {
        // For example, root long number "X" with separator "." gives "X.%", which matches
        // descendants' long numbers but not the root's own.
        String suffixLike = getRootOrgNumber() + OrgUnitServiceHelper.getOrgSeparation().getLongNumberSep() + "%";
        log.debug(ResManager.loadKDString("组织的后缀匹配符：%s", "NoCodeOrgServiceHelper_2", "BOS_NOCODE", suffixLike));
        return suffixLike;
    }

    /**
     * 获取默认的根节点
     */
    public static TreeNode getRootNode() {
        OrgTreeParam param = new OrgTreeParam();
        // getRootChildren uses the same view number, so the children it returns belong to this
        // root.
        param.setOrgViewNumber("01");
        return OrgUnitServiceHelper.getTreeRootNodeById(param);
    }

    /**
     * 获取根节点的子节点
     */
    public static List<TreeNode> getRootChildren() {
        OrgTreeParam param = new OrgTreeParam();
        param.setOrgViewNumber("01");
        param.setTreeBuildType(OrgTreeBuildType.FILL_HIDDEN_PARENT_ALL);
        return OrgUnitServiceHelper.getTreeChildren(param);
    }

    /**
     * 获取组织树
     *
     * @return 组织树
     */
    public static List<AdminOrgTreeNode> getOrgTreeFromCosmic(boolean filter) {
        String sep = OrgUnitServiceHelper.getOrgSeparation().getLongNumberSep();

        TreeNode rootNode = getRootNode();
        // Children are attached before wrapping so the recursive conversion can descend into them.
        rootNode.setChildren(NoCodeOrgServiceHelper.getRootChildren());
        // A null parent marks this as the root, which is what makes wrapAdminOrgTreeNode append
        // the synthetic nodes.
        AdminOrgTreeNode adminOrgTreeNode = wrapAdminOrgTreeNode(rootNode, null, sep);

        ArrayList<AdminOrgTreeNode> adminOrgTreeNodes = Lists.newArrayList(adminOrgTreeNode);

        if (filter) {
            // filterNodes mutates these wrapped nodes, setting walked flags and removing children,
            // rather than copying them.
            return filterNodes(adminOrgTreeNodes);
        }

        return adminOrgTreeNodes;
    }

    /*
     * 过滤器
     */
    private static List<AdminOrgTreeNode> filterNodes(ArrayList<AdminOrgTreeNode> nodes) {
        // Managers get the whole tree and skip all the database work below.
        boolean manage = NoCodePermHelper.checkUserPlatManageInNoCode();
        if (manage) {//平台管理员或者授权管理员不用过滤
            return nodes;
        }
        long uid = RequestContext.get().getCurrUserId();

        // May return null, in which case scope starts empty and the stream filter below treats no
        // department as permitted.
        Set<Long> oids = NoCodePermissionServiceHelper.getSystemRoleOrgIds(uid, true);

        Set<String> scope;
        if (oids == null) {
            scope = new HashSet<>();
        } else {
            // Ids become strings because nodeWalk compares them with AdminOrgTreeNode ids.
            scope = oids.stream().map(String::valueOf).collect(Collectors.toSet());
        }

        // 自定义角色分配的bos用户
        //查询自定义角色分配的bos用户，实际为系统角色分配的用户
        QFilter userFilter = NoCodePermissionServiceHelper.getSystemRoleUserFilter(uid, false);
        DynamicObject[] load = BusinessDataServiceHelper.load("bos_user", "id,dpt", new QFilter[]{userFilter});// 自定义角色分配的用户
        // Keeps only users none of whose department entries is already permitted, then adds all
        // their departments. Example: oids {30} and a user in departments 10 and 20 adds both 10
        // and 20. With oids {10}, that user is skipped, so 20 is not added.
        Set<String> userOids = Arrays.stream(load).filter(dy -> //自定义角色中分配的组织没有给用户的主属部门，但是它的用户是包含的
                        dy.getDynamicObjectCollection("entryentity").stream().map(d -> d.getLong("dpt.id")).noneMatch(oid -> oids != null && oids.contains(oid))
                ).flatMap(dy -> dy.getDynamicObjectCollection("entryentity").stream())
                .map(dy -> dy.getString("dpt.id"))
                .collect(Collectors.toSet());

        scope.addAll(userOids);

        ArrayList<AdminOrgTreeNode> ret = new ArrayList<>();

        // Marking must finish before pruning, which keeps only marked nodes and their ancestors.
        nodes.forEach(node -> nodeWalk(node, scope));

        //pruning
        nodes.forEach(NoCodeOrgServiceHelper::pruning);

        // Example: root unmarked, child A marked, child B unmarked with marked child C gives [A,
        // C]. Unmarked ancestors are dropped, so the result can hold several roots.
        nodes.forEach(n -> nodePick(n, ret));

        return ret;
    }

    /*
     * 树剪枝 remove not walked leaf trim
     */
    private static boolean pruning(AdminOrgTreeNode root) {
        // A null child reports false and is removed by its parent's removeIf.
        if (root == null) {
            return false;
        }

        //去除子节点
        if (root.getChildren() != null) {
            root.getChildren().removeIf(n -> !pruning(n));
        }
        // Only a walked value identical to Boolean.TRUE counts; null or false means unmarked.
        if (root.getWalked() == Boolean.TRUE) {
            //当前节点可用
            return true;
        }
        if (root.getChildren() != null && !root.getChildren().isEmpty()) {
            //子节点中还有可用节点，当前节点也可用
            return true;
        }

        //当前节点非可用节点且无可用子节点则其需要被剪掉
        return false;
    }

    /*
     * 遍历树
     */
    private static void nodePick(AdminOrgTreeNode node, List<AdminOrgTreeNode> list) {
        if (node == null) {
            return;
        }
        // A marked node is taken with its whole remaining subtree, so its marked descendants are
        // not added again separately.
        if (node.getWalked() == Boolean.TRUE) {
            list.add(node);
            return;
        }
        if (node.getChildren() != null) {
            node.getChildren().forEach(n -> nodePick(n, list));
        }
    }

    /*
     * 标记满足条件的树节点
     */
    private static void nodeWalk(AdminOrgTreeNode node, Set<String> oids) {
        if (node == null) {
            return;
        }
        // Every node whose id is in the set is marked, including nested ones; nodePick later keeps
        // only the topmost of them.
        if (oids.contains(node.getId())) {
            node.setWalked(true);
        }
        if (node.getChildren() != null) {
            node.getChildren().forEach(n -> nodeWalk(n, oids));
        }
    }

    /**
     * 封装组织树节点
     *
     * @param treeNode 树节点
     * @param parent   父级树节点
     * @param sep      分级字符串
     * @return 组织树节点
     */
    private static AdminOrgTreeNode wrapAdminOrgTreeNode(TreeNode treeNode, TreeNode parent, String sep) {

        AdminOrgTreeNode adminOrgTreeNode = new AdminOrgTreeNode();
        adminOrgTreeNode.setId(treeNode.getId());
        adminOrgTreeNode.setNumber(getNumber(treeNode.getLongNumber(), sep));
        adminOrgTreeNode.setName(treeNode.getText());
        adminOrgTreeNode.setParentId(treeNode.getParentid());
        adminOrgTreeNode.setParentName(Objects.isNull(parent) ? "" : parent.getText());
        adminOrgTreeNode.setLeaf(treeNode.isLeaf());

        List<TreeNode> children = treeNode.getChildren();
        // Children are converted only for non-leaf nodes with a non-empty list, recursing with
        // this node as parent so each child gets its parent's display name.
        if (!treeNode.isLeaf() && CollectionUtils.isNotEmpty(children)) {
            List<AdminOrgTreeNode> wrappedChildren = children.stream().map(e -> {
                return wrapAdminOrgTreeNode(e, treeNode, sep);
            }).collect(Collectors.toList());
            adminOrgTreeNode.setChildren(wrappedChildren);
        }

        // Only the root gets the synthetic nodes, appended after its real children.
        if (Objects.isNull(parent)) {
            adminOrgTreeNode.getChildren().add(getNoOrgNode(treeNode));
            adminOrgTreeNode.getChildren().add(getExternalUserType(treeNode));
        }
        return adminOrgTreeNode;
    }

    /**
     * Leaf under the root whose id and number are both NO_ORG.
     */
    private static AdminOrgTreeNode getNoOrgNode(TreeNode rootNode){
        AdminOrgTreeNode adminOrgTreeNode = new AdminOrgTreeNode();
        adminOrgTreeNode.setId(NO_ORG);
        adminOrgTreeNode.setNumber(NO_ORG);
        adminOrgTreeNode.setName(NODE_NAME_UNKNOWN);
        adminOrgTreeNode.setParentId(rootNode.getId());
        adminOrgTreeNode.setParentName(rootNode.getText());
        adminOrgTreeNode.setLeaf(Boolean.TRUE);
        return adminOrgTreeNode;
    }

    /**
     * Non-leaf branch under the root whose children are the external user types from
     * getOtherUserTypeNode.
     */
    private static AdminOrgTreeNode getExternalUserType(TreeNode rootNode){
        AdminOrgTreeNode adminOrgTreeNode = new AdminOrgTreeNode();

        adminOrgTreeNode.setId(NODE_ID_EXTERNAL_USER_TYPE);
        adminOrgTreeNode.setNumber(NODE_ID_EXTERNAL_USER_TYPE);
        adminOrgTreeNode.setName(NODE_ID_EXTERNAL_USER_TYPE_NAME);
        adminOrgTreeNode.setParentId(rootNode.getId());
        adminOrgTreeNode.setParentName(rootNode.getText());
        adminOrgTreeNode.setLeaf(Boolean.FALSE);

        adminOrgTreeNode.setChildren(getOtherUserTypeNode());
        return adminOrgTreeNode;
    }

    private static List<AdminOrgTreeNode> getOtherUserTypeNode() {
        QFilter externalUserTypeFilter = getExternalUserTypeFilter();
        QFilter enableFilter = new QFilter("enable", "=", Boolean.TRUE);
        QFilter visibleFilter = new QFilter("isvisible", "=", Boolean.TRUE);
        QFilter[] filters = {enableFilter, visibleFilter, externalUserTypeFilter};
        // Results come from the cache keyed by number; the children follow the map's iteration
        // order.
        Map<Object, DynamicObject> typeMap = BusinessDataServiceHelper.loadFromCache("bos_usertype", "id,number,name", filters, "number");
        if (typeMap.isEmpty()) {
            // With no matching user types, the external branch keeps an empty, non-null child
            // list.
            return Lists.newArrayList();
        }
        List<AdminOrgTreeNode> adminOrgTreeNodes = Lists.newArrayListWithCapacity(typeMap.size());
        for (DynamicObject typeObj : typeMap.values()) {
            AdminOrgTreeNode adminOrgTreeNode = new AdminOrgTreeNode();
            // Prefixing keeps type ids apart from org ids. For example, type id 5 becomes
            // "externalUserType5", and its parentId is the branch's own id.
            adminOrgTreeNode.setId(NODE_ID_EXTERNAL_USER_TYPE + typeObj.getString("id"));
            adminOrgTreeNode.setNumber(NODE_ID_EXTERNAL_USER_TYPE + typeObj.getString("id"));
            adminOrgTreeNode.setName(typeObj.getString("name"));
            adminOrgTreeNode.setParentId(NODE_ID_EXTERNAL_USER_TYPE);
            adminOrgTreeNode.setParentName(NODE_ID_EXTERNAL_USER_TYPE_NAME);
            adminOrgTreeNode.setLeaf(Boolean.TRUE);

            adminOrgTreeNodes.add(adminOrgTreeNode);
        }
        return adminOrgTreeNodes;
    }
    private static QFilter getExternalUserTypeFilter() {
        return new QFilter("category", "=", "2");
    }

    /**
     * Returns the segment after the last separator. For example, "A.B.C" with "." gives "C", and a
     * string with no separator is returned whole.
     */
    private static String getNumber(String longNumber, String sep) {
        // 取最后一个分隔符之后的部分
        int lastIndex = longNumber.lastIndexOf(sep);
        return lastIndex == -1 ? longNumber : longNumber.substring(lastIndex + 1);
    }

    public static long getOrgIdByOrgNumber(String orgNumber) {
        // 根据组织编码获取组织id
        QFilter filter = new QFilter("number", "=", orgNumber);
        // Loads only the id of the first admin org with this exact number.
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("bos_adminorg", "id", filter.toArray());
        if (Objects.nonNull(dynamicObject)) {
            return dynamicObject.getLong("id");
        }
        // -1 signals that no organization has that number.
        return -1L;
    }
}
