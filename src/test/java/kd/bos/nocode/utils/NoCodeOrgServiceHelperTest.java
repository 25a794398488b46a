/*
 * Tests NoCodeOrgServiceHelper against records in the in-memory DataStore, which every test
 * rebuilds. The data is a four-node department tree and three user types. Root lookups and long
 * numbers are checked. So is the full tree built by getOrgTreeFromCosmic(false), with its extra
 * no-department and external-type nodes. The tree for getOrgTreeFromCosmic(true) is checked for a
 * user limited by a system-role scope and for an admin user.
 */
package kd.bos.nocode.utils;

import static kd.bos.nocode.utils.StoredRecords.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.tree.TreeNode;
import kd.bos.nocode.entity.AdminOrgTreeNode;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.permission.nocode.NoCodePermissionServiceHelper;

class NoCodeOrgServiceHelperTest {
    /**
     * 研发部 (id 3), kept so a test can link a user's department row to it.
     */
    private DynamicObject rd;

    @BeforeEach
    void setUp() {
        // DataStore is shared, so it is cleared before the same records are saved again.
        DataStore.clear();
        // Tree: 集团 (1, "01") has 销售部 (2, "0101") and 研发部 (3, "0102"), and 销售部 has 一组 (4,
        // "010101").
        DynamicObject root = save("bos_adminorg", "id", 1L, "number", "01", "name", "集团");
        DynamicObject sales = save("bos_adminorg", "id", 2L, "number", "0101", "name", "销售部", "parent", root);
        rd = save("bos_adminorg", "id", 3L, "number", "0102", "name", "研发部", "parent", root);
        save("bos_adminorg", "id", 4L, "number", "010101", "name", "一组", "parent", sales);
        // User types 91 and 93 share category "2", but 93 is disabled; 92 is category "1". Only 91
        // turns up under externalUserType in the full tree.
        save("bos_usertype", "id", 91L, "number", "t1", "name", "伙伴", "category", "2", "enable", true, "isvisible", true);
        save("bos_usertype", "id", 92L, "number", "t2", "name", "员工", "category", "1", "enable", true, "isvisible", true);
        save("bos_usertype", "id", 93L, "number", "t3", "name", "停用", "category", "2", "enable", false, "isvisible", true);
    }


    private static List<String> ids(List<AdminOrgTreeNode> nodes) {
        return nodes.stream().map(AdminOrgTreeNode::getId).collect(Collectors.toList());
    }

    @Test
    void rootAndLookups() {
        assertEquals(1L, NoCodeOrgServiceHelper.getRootOrgId());
        assertEquals("01", NoCodeOrgServiceHelper.getRootOrgNumber());
        // This is the root number followed by "!%", a LIKE pattern in the same "!"-joined form as
        // the long numbers.
        assertEquals("01!%", NoCodeOrgServiceHelper.getRootNumberSuffixLike());
        List<TreeNode> children = NoCodeOrgServiceHelper.getRootChildren();
        assertEquals(Arrays.asList("2", "3"), children.stream().map(TreeNode::getId).collect(Collectors.toList()));
        // Long numbers join the numbers from the root down with "!", so 一组 is "01!0101!010101".
        assertEquals("01!0101!010101", children.get(0).getChildren().get(0).getLongNumber());
        assertEquals(3L, NoCodeOrgServiceHelper.getOrgIdByOrgNumber("0102"));
        // An unknown number gives -1, not null or an exception.
        assertEquals(-1L, NoCodeOrgServiceHelper.getOrgIdByOrgNumber("09"));
    }

    @Test
    void wholeTreeWithNoOrgAndExternalTypes() {
        List<AdminOrgTreeNode> tree = NoCodeOrgServiceHelper.getOrgTreeFromCosmic(false);
        assertEquals(1, tree.size());
        AdminOrgTreeNode root = tree.get(0);
        // After the real departments come the extra nodes "noOrg" and "externalUserType", in that
        // order.
        assertEquals(Arrays.asList("2", "3", "noOrg", "externalUserType"), ids(root.getChildren()));
        AdminOrgTreeNode teamNode = root.getChildren().get(0).getChildren().get(0);
        assertEquals(Arrays.asList("010101", "销售部", true), Arrays.asList(teamNode.getNumber(), teamNode.getParentName(), teamNode.getLeaf()));
        assertEquals("未分配部门", root.getChildren().get(2).getName());
        // External type nodes take the id "externalUserType" plus the user type id.
        assertEquals(Arrays.asList("externalUserType91"), ids(root.getChildren().get(3).getChildren()));
    }

    @Test
    void filteredTreeKeepsSystemRoleScope() {
        // User 801 gets one entry row whose dpt is 研发部, which is how that user belongs to
        // department 3.
        DynamicObject member = save("bos_user", "id", 801L);
        DynamicObject row = new DynamicObject(new DynamicObjectType("entryentity"));
        row.set("dpt", rd);
        member.getDynamicObjectCollection("entryentity").add(row);
        RequestContext.get().setCurrUserId(9101L);
        // User 9101's scope holds org 2 and user 801. The filtered tree's top nodes are 2, from
        // the org scope, and 3, which is user 801's department.
        NoCodePermissionServiceHelper.setSystemRoleScope(9101L, new HashSet<>(Arrays.asList(2L)), new HashSet<>(Arrays.asList(801L)));
        List<AdminOrgTreeNode> tree = NoCodeOrgServiceHelper.getOrgTreeFromCosmic(true);
        assertEquals(Arrays.asList("2", "3"), ids(tree));
        // Org 2 keeps its subtree, so 一组 (4) comes along below it.
        assertEquals(Arrays.asList("4"), ids(tree.get(0).getChildren()));

        RequestContext.get().setCurrUserId(9102L);
        PermissionServiceHelper.setAdminUser(9102L, true);
        // For an admin user, the filtered tree is the whole tree from root 1.
        assertEquals(Arrays.asList("1"), ids(NoCodeOrgServiceHelper.getOrgTreeFromCosmic(true)));
    }
}
