/*
 * Tests NcEntityTypeUtil, and along with it BlackFormUtil and NoCodeAppUtils, against a small
 * registered model. The model has an org basedata type, a user bill type, and bill 1001 with one
 * property of nearly every field kind, plus stored formmeta rows and records. setUp registers the
 * types in EntityMetadataCache and saves rows through StoredRecords.save, so every test reads the
 * same data; apps() adds clouds, apps, forms, menus and permissions for the tree and tab tests.
 * The tests follow how the utility turns properties into show columns, type names and captions,
 * resolves dotted property paths and primary keys, maps form ids to numbers and back, and builds
 * the data for the reference-bill picker.
 */
package kd.bos.nocode.utils;

import static kd.bos.nocode.utils.StoredRecords.save;
import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.*;
import java.util.function.Function;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.*;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.entity.property.*;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.container.TabPageAp;
import kd.bos.mservice.svc.attach.IAttachmentProp;
import kd.bos.nocode.metadata.IDateFormatSupport;
import kd.bos.nocode.property.INoCodeComboProp;
import kd.bos.nocode.property.INoCodeRefBillProp;
import kd.bos.nocode.restapi.common.exception.RestApiException;
import kd.bos.service.metadata.MetadataServiceImpl;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.bos.servicehelper.permission.nocode.NoCodePermissionServiceHelper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class NcEntityTypeUtilTest {
    /**
     * A combo that reports multi-select, so its column gets isMulti true and its type caption gets
     * the multi-select marker.
     */
    static class NcCombo extends ComboProp implements INoCodeComboProp {
        public boolean isMultiSelect() {
            return true;
        }
    }

    /**
     * A date field with a format type; the date column's formatType option is read from
     * getFormatType.
     */
    static class NcDate extends DateTimeProp implements IDateFormatSupport {
        public String getFormatType() {
            return "yyyy-MM-dd";
        }
    }

    /**
     * Implementing IAttachmentProp is what makes "att" an attachment column, followed by its name,
     * size and type sub-columns.
     */
    static class Att extends FieldProp implements IAttachmentProp {
    }

    /**
     * A reference back to bill 1001 itself: findProperty resolves paths against 1001's registered
     * type, and the display properties "text,num" and the multi-select flag show up in the ref
     * column's options.
     */
    static class Ref extends FieldProp implements INoCodeRefBillProp {
        public IDataEntityProperty findProperty(String id) {
            return EntityMetadataCache.getDataEntityType("1001").findProperty(id);
        }

        public String getBillEntityId() {
            return "1001";
        }

        public String getPropsDisplay() {
            return "text,num";
        }

        public DynamicObject[] loadRefBillObjects(String pkId, String selectProperty) {
            return null;
        }

        public boolean isMultiSelect() {
            return true;
        }

        public Object getSelectScope() {
            return null;
        }

        public String getRefTableKey() {
            return null;
        }
    }

    private BillEntityType form;
    private BasedataEntityType org;
    /**
     * The expected getShowColumns order for 1001: id, wflockstatus, geo and entry are left out,
     * and att is followed by its three sub-columns.
     */
    private final List<String> allColumns = Arrays.asList("text", "num", "combo", "date", "date2", "base", "user", "ref", "mul",
            "att", "att.fbasedataid.name", "att.fbasedataid.size", "att.fbasedataid.type");

    /**
     * Returns p with its own type, so setters such as setComplexType can be chained on the result.
     */
    private static <T extends DynamicProperty> T add(DynamicObjectType t, T p, String name, String caption) {
        p.setName(name);
        p.setDisplayName(new LocaleString(caption));
        t.addProperty(p);
        return p;
    }


    private static List<String> ids(List<ShowColumnInfo> columns) {
        return columns.stream().map(ShowColumnInfo::getId).collect(Collectors.toList());
    }

    /**
     * findFirst().get() throws when no column has the id, so a missing column fails the test at
     * this point.
     */
    private static Object option(List<ShowColumnInfo> columns, String id, String key) {
        return columns.stream().filter(c -> c.getId().equals(id)).findFirst().get().getOption().get(key);
    }

    private static List<String> labels(NoCodeTreeNode node) {
        return node.getChildren().stream().map(NoCodeTreeNode::getLabel).collect(Collectors.toList());
    }

    @BeforeEach
    void setUp() {
        DataStore.clear();
        ThreadCache.clear();
        // The org type refers to itself through parent, which gives path resolution a reference
        // with a cycle.
        org = new BasedataEntityType("bos_adminorg");
        add(org, new LongProp(), "id", "ID");
        add(org, new TextProp(), "name", "组织名称");
        add(org, new BasedataProp(), "parent", "上级").setComplexType(org);
        // Setting name as the name property is what getDisplayProperties and
        // getBillDisplayPropertyName return for org.
        org.setNameProperty("name");
        BillEntityType user = new BillEntityType("bos_user");
        add(user, new LongProp(), "id", "ID");
        add(user, new TextProp(), "name", "姓名");
        add(user, new OrgProp(), "org", "部门").setComplexType(org);
        form = new BillEntityType("1001");
        // The alias and the route key name the table t_nc1001 and the H2 database nctest in which
        // checkRecordCount counts rows.
        form.setAlias("t_nc1001");
        form.setDBRouteKey("nctest");
        add(form, new LongProp(), "id", "ID");
        // mustInput makes the text column's "required" option true.
        add(form, new TextProp(), "text", "名称").setMustInput(true);
        add(form, new DecimalProp(), "num", "数量");
        add(form, new NcCombo(), "combo", "状态").getComboItems().add(new ValueMapItem(null, "1", new LocaleString("开")));
        add(form, new NcDate(), "date", "开始");
        add(form, new DateTimeProp(), "date2", "结束");
        BasedataProp base = add(form, new BasedataProp(), "base", "组织");
        base.setComplexType(org);
        base.setBaseEntityId("bos_adminorg");
        base.setDisplayProp("name");
        add(form, new UserProp(), "user", "创建人").setComplexType(user);
        add(form, new Ref(), "ref", "关联");
        add(form, new MulBasedataProp(), "mul", "多组织").setComplexType(org);
        add(form, new Att(), "att", "附件");
        // wflockstatus, geo and entry exist in the type but never appear among the show columns.
        add(form, new TextProp(), "wflockstatus", "锁定");
        add(form, new GeoPointProp(), "geo", "位置");
        EntryType entry = new EntryType("entry");
        add(entry, new TextProp(), "etext", "分录文本");
        add(form, new EntryProp("entry", entry), "entry", "分录");
        // Registering the three types lets every lookup by "1001", "bos_adminorg" or "bos_user"
        // resolve to these instances.
        for (MainEntityType t : new MainEntityType[]{org, user, form}) {
            EntityMetadataCache.registerDataEntityType(t);
        }
        // F1001 is a NoCodeModel and F1002 a BillFormModel, which is why isNoCodeBill is true only
        // for 1001; the BOS_USER_ID row gives bos_user its form caption.
        save("bos_formmeta", "id", "F1001", "number", "1001", "name", "测试单", "modeltype", "NoCodeModel");
        save("bos_formmeta", "id", "F1002", "number", "1002", "name", "普通单", "modeltype", "BillFormModel");
        save("bos_formmeta", "id", NcEntityTypeUtil.BOS_USER_ID, "number", "bos_user", "name", "人员");
        // Records 1 and 2 serve the caption and existence checks, and user 7 serves getUserName.
        save("1001", "id", 1L, "text", "甲");
        save("1001", "id", 2L, "text", "乙");
        save("bos_user", "id", 7L, "name", "张三");
    }

    @Test
    void showColumns() {
        // A null second argument means no display-property filter, so every showable column is
        // returned.
        List<ShowColumnInfo> columns = NcEntityTypeUtil.getShowColumns("1001", null);
        assertEquals(allColumns, ids(columns));
        ShowColumnInfo text = columns.get(0);
        // The four parts are the caption, the type, the type caption and the required option.
        assertEquals("名称 text [文本] true", text.getCaption() + " " + text.getType() + " " + text.getTypeCaption() + " " + text.getOption().get("required"));
        assertEquals(true, option(columns, "combo", "isMulti"));
        assertEquals("开", ((List<ValueMapItem>) option(columns, "combo", "valueItems")).get(0).getName().toString());
        assertEquals("yyyy-MM-dd", option(columns, "date", "formatType"));
        assertEquals("bos_adminorg name", option(columns, "base", "billEntityId") + " " + option(columns, "base", "displayProp"));
        assertEquals("1001 true text,num", option(columns, "ref", "billEntityId") + " " + option(columns, "ref", "isMulti") + " " + option(columns, "ref", "displayProp"));
        // Column 7 is ref: its type caption takes the referenced form's stored name and adds the
        // multi marker.
        assertEquals("[测试单][多条]", columns.get(7).getTypeCaption());
        // Column 11 is att.fbasedataid.size: the caption joins the field's caption and the
        // sub-column's caption with a dot, and the sub-column is numeric.
        assertEquals("附件.大小 [数字]", columns.get(11).getCaption() + " " + columns.get(11).getTypeCaption());
    }

    @Test
    void showColumnsDisplayPropertyGroupsAndClientItems() {
        // a display property keeps only its fields, a path walks each reference's own type; the key comes last
        List<ShowColumnInfo> columns = NcEntityTypeUtil.getShowColumnsIncludePk(form, "text,user.org.name");
        // Only the listed paths are shown, and the primary key is appended last.
        assertEquals(Arrays.asList("text", "user.org.name", "id"), ids(columns));
        // The caption joins the display name of each level: user on 1001, then org on bos_user,
        // then name on the org type.
        assertEquals("创建人.部门.组织名称 text", columns.get(1).getCaption() + " " + columns.get(1).getType());
        assertEquals("pk false", columns.get(2).getType() + " " + columns.get(2).isVisible());
        // bos_user shows its fixed display properties, those its type has
        assertEquals(Collections.singletonList("name"), ids(NcEntityTypeUtil.getShowColumns("bos_user", null)));

        // designer group containers: the group holds its fields, a date range gives start and end
        MetadataDao.registerMetadata("1001", null, JSON.parseObject("{formmeta:{Items:["
                + "{Id:'g1',Key:'grp',Name:'分组一',ParentId:'1001',_Type_:'NoCodeGroupContainerAp'},{Id:'i1',Key:'text',ParentId:'g1'},"
                + "{Id:'dr',Key:'range',ParentId:'g1',FieldType:'NoCodeDateRangeField'},{Id:'i2',Key:'num',ParentId:'1001'},"
                + "{Id:'i3',Key:'ref',ParentId:'1001',FieldType:'NoCodeRefBillTable'}]},"
                + "entitymeta:{Items:[{Id:'dr',Name:'期间',StartDateFieldKey:'date',EndDateFieldKey:'date2'}]}}"));
        // Using the designer metadata, grp takes the place of text and holds text plus the date
        // range, so text, date and date2 disappear from the top level. Fields the metadata does
        // not mention, such as combo, keep their places.
        columns = NcEntityTypeUtil.getShowColumnsWithCustom("1001", null, null, null, true);
        assertEquals(Arrays.asList("grp", "num", "combo", "base", "user", "ref", "mul", "att", "att.fbasedataid.name",
                "att.fbasedataid.size", "att.fbasedataid.type"), ids(columns));
        assertEquals("分组一 group [分组]", columns.get(0).getCaption() + " " + columns.get(0).getType() + " " + columns.get(0).getTypeCaption());
        // The children follow the group's item order, and the range dr expands to its
        // StartDateFieldKey and EndDateFieldKey.
        assertEquals(Arrays.asList("text", "date", "date2"), ids((List<ShowColumnInfo>) columns.get(0).getOption().get("children")));

        // runtime tab pages gather their columns (attachment sub-columns too) into one group column in place
        FormMetadata formMeta = new FormMetadata();
        // Each row is {kind, id, parentId}: kind "tab" builds a TabPageAp and an empty kind builds
        // a plain ControlAp. tab1 holds text and att, and num hangs directly under form 1001.
        String[][] controls = {{"tab", "tab1", "1001"}, {"", "text", "tab1"}, {"", "att", "tab1"}, {"", "num", "1001"}};
        for (String[] c : controls) {
            ControlAp<?> control = c[0].isEmpty() ? new ControlAp<>() : new TabPageAp();
            control.setId(c[1]);
            control.setParentId(c[2]);
            control.setName(new LocaleString("基本"));
            formMeta.getItems().add(control);
        }
        MetadataDao.registerMetadata("1001", formMeta, null);
        columns = NcEntityTypeUtil.getShowColumnsWithGroupContainer("1001", NcEntityTypeUtil.getShowColumns("1001", null));
        // tab1 stands where text was and takes att and its sub-columns with it, so none of them
        // stay at the top level, while num and the rest keep their order.
        assertEquals(Arrays.asList("tab1", "num", "combo", "date", "date2", "base", "user", "ref", "mul"), ids(columns));
        assertEquals("基本 group [分组]", columns.get(0).getCaption() + " " + columns.get(0).getType() + " " + columns.get(0).getTypeCaption());
        assertEquals(Arrays.asList("text", "att", "att.fbasedataid.name", "att.fbasedataid.size", "att.fbasedataid.type"),
                ids((List<ShowColumnInfo>) columns.get(0).getOption().get("children")));
        List<ShowColumnInfo> plain = new ArrayList<>();
        // For 1002 the very list passed in is returned, without being copied or regrouped.
        assertSame(plain, NcEntityTypeUtil.getShowColumnsWithGroupContainer("1002", plain));

        // reference pickers leave attachments out; client items come from the client metadata
        assertEquals(allColumns.subList(0, 9), ids(NcEntityTypeUtil.buildRefBillPropsData("1001")));
        MetadataServiceImpl.registerClientFormMeta("1001", "{items:[{items:[{id:'text'},{id:'num'}]}]}");
        // The form id F1001 is accepted, and the items come from the inner items array of the
        // client metadata, so index 1 is num.
        assertEquals("num", NcEntityTypeUtil.getFormClientItems("F1001").get(1).get("id"));
        assertTrue(NcEntityTypeUtil.getFormClientItems("1002").isEmpty());
        // An unregistered form gives an empty column list rather than an exception.
        assertTrue(NcEntityTypeUtil.getShowColumns("9999", null).isEmpty());
    }

    @Test
    void fieldTypes() {
        Function<IDataEntityProperty, String> all = p -> NcEntityTypeUtil.getDataType(p) + " " + NcEntityTypeUtil.getDataTypeCaption(p);
        // One result for each property of 1001 in declaration order. BasedataProp,
        // MulBasedataProp, GeoPointProp and EntryProp fall back to unknown with the class's simple
        // name added, and date2, a plain DateTimeProp, still counts as date.
        assertEquals(Arrays.asList("pk [内码]", "text [文本]", "number [数字]", "combo [选项][多选]", "date [日期]", "date [日期]",
                "unknown [未知][BasedataProp]", "user [人员]", "refbill [测试单][多条]", "unknown [未知][MulBasedataProp]",
                "attachment [附件]", "text [文本]", "unknown [未知][GeoPointProp]", "unknown [未知][EntryProp]"),
                form.getProperties().stream().map(all).collect(Collectors.toList()));
        // These properties are not attached to any type; a plain ComboProp gives combo without the
        // multi-select marker.
        assertEquals("bool [逻辑] org [组织] combo [选项]", all.apply(new BooleanProp()) + " " + all.apply(new OrgProp()) + " " + all.apply(new ComboProp()));
        IDataEntityProperty combo = form.findProperty("combo");
        // getFieldType gives combo-<entity>-<name> for a combo and just the type for text.
        // getFullDateType gives type-entity-name for both combo and text, and unknown for geo.
        assertEquals("combo-1001-combo text combo-1001-combo text-1001-text unknown", NcEntityTypeUtil.getFieldType(combo) + " "
                + NcEntityTypeUtil.getFieldType(form.findProperty("text")) + " " + NcEntityTypeUtil.getFullDateType(combo) + " "
                + NcEntityTypeUtil.getFullDateType(form.findProperty("text")) + " " + NcEntityTypeUtil.getFullDateType(form.findProperty("geo")));

        Map<String, Object> multi = new HashMap<>();
        multi.put("billEntityId", "1001");
        multi.put("isMulti", true);
        // For refbill the caption takes the form name of billEntityId from the option map, then
        // the marker for multiple or single records from isMulti.
        assertEquals("[测试单][多条]", NcEntityTypeUtil.getDataTypeCaption("refbill", multi));
        assertEquals("[选项][多选]", NcEntityTypeUtil.getDataTypeCaption("combo", multi));
        assertEquals("[人员][单条]", NcEntityTypeUtil.getDataTypeCaption("user", Collections.singletonMap("billEntityId", "bos_user")));
        assertEquals("[组织][单条]", NcEntityTypeUtil.getDataTypeCaption("org", Collections.singletonMap("billEntityId", "PKJP6FA0=V1")));
        Map<String, Object> api = new HashMap<>();
        api.put("billEntityId", "nope");
        api.put("api", "true");
        // With api set to "true" the caption shows [API] in place of a form name, even though
        // billEntityId names no form.
        assertEquals("[API][单条]", NcEntityTypeUtil.getDataTypeCaption("refbill", api));
        // A null option counts as single-select. A blank or unknown type gives the unknown
        // caption, and number gets no single or multiple marker.
        assertEquals("[选项][单选] [分组] [未知] [未知] [数字]", NcEntityTypeUtil.getDataTypeCaption("combo", null) + " "
                + NcEntityTypeUtil.getDataTypeCaption("group", null) + " " + NcEntityTypeUtil.getDataTypeCaption(" ", null) + " "
                + NcEntityTypeUtil.getDataTypeCaption("xyz", null) + " " + NcEntityTypeUtil.getDataTypeCaption("number", null));

        // A multi refbill is mocked as a quoted id string and a single one as the Long id itself;
        // text gives the quoted "test", and an unknown type gives null.
        assertEquals("\"1657103146553574400\"", NcEntityTypeUtil.getMockDataByType(JSON.parseObject("{type:'refbill',option:{isMulti:true}}")));
        assertEquals(1657103146553574400L, NcEntityTypeUtil.getMockDataByType(JSON.parseObject("{type:'refbill',option:{isMulti:false}}")));
        assertEquals("\"test\"", NcEntityTypeUtil.getMockDataByType(JSON.parseObject("{type:'text'}")));
        assertNull(NcEntityTypeUtil.getMockDataByType(JSON.parseObject("{type:'xyz'}")));
        // org counts as a reference type for isRefBill.
        assertTrue(NcEntityTypeUtil.isRefBill("org") && !NcEntityTypeUtil.isRefBill("text"));
        assertTrue(NcEntityTypeUtil.isMultiRefBill("refbill", multi));
        // Both the refbill type and a true isMulti are needed: combo with the same options is
        // false, and user with a null option map is false.
        assertFalse(NcEntityTypeUtil.isMultiRefBill("combo", multi) || NcEntityTypeUtil.isMultiRefBill("user", null));
    }

    @Test
    void propertyLookups() {
        IDataEntityProperty orgName = org.findProperty("name");
        // An entry field is reached through entry.etext and is the same instance that a plain
        // findProperty("etext") on the form finds.
        assertSame(form.findProperty("etext"), NcEntityTypeUtil.findProperty(form, "entry.etext"));
        // base.name walks into the basedata's complex type and returns org's name property.
        assertSame(orgName, NcEntityTypeUtil.findProperty(form, "base.name"));
        // Inside mul.fbasedataid.name, the fbasedataid segment leads to the org type, so the
        // result is org's name.
        assertSame(orgName, NcEntityTypeUtil.findProperty(form, "mul.fbasedataid.name"));
        // Without the fbasedataid segment, the walk stops at mul itself.
        assertSame(form.findProperty("mul"), NcEntityTypeUtil.findProperty(form, "mul.name"));
        // ref.num is resolved through Ref.findProperty, that is against 1001's own type.
        assertSame(form.findProperty("num"), NcEntityTypeUtil.findProperty(form, "ref.num"));
        // A simple property ends the walk, and the trailing segment x is ignored.
        assertSame(form.findProperty("text"), NcEntityTypeUtil.findProperty(form, "text.x"));
        assertNull(NcEntityTypeUtil.findProperty(org, "parent"));
        // existProperty is true when the dotted path resolves through user into bos_user's org.
        assertTrue(NcEntityTypeUtil.existProperty(form, "user.org"));
        assertFalse(NcEntityTypeUtil.existProperty(form, "nope.x"));

        DynamicObjectType varcharKeyed = new DynamicObjectType("v");
        varcharKeyed.addProperty(new VarcharProp());
        // For 1001's Long key: "12" becomes 12L, the Integer 5 becomes 5L, "" becomes 0L, and "1x"
        // and null become null. For a type whose only property is a VarcharProp, values become
        // strings.
        assertEquals(Arrays.asList(12L, 5L, 0L, null, null, "5", "x"), Arrays.asList(NcEntityTypeUtil.convertPKValueType(form, "12"),
                NcEntityTypeUtil.convertPKValueType(form, 5), NcEntityTypeUtil.convertPKValueType(form, ""),
                NcEntityTypeUtil.convertPKValueType(form, "1x"), NcEntityTypeUtil.convertPKValueType(form, null),
                NcEntityTypeUtil.convertPKValueType(varcharKeyed, 5L), NcEntityTypeUtil.convertPKValueType(varcharKeyed, "x")));

        // The lookup key uses the combo-<entity>-<name> form that getFieldType produces.
        assertEquals("开", NcEntityTypeUtil.getSelectItems("combo-1001-combo").get(0).getName().toString());
        // A bare "combo" key or a field that is not a combo gives an empty list, not null.
        assertTrue(NcEntityTypeUtil.getSelectItems("combo").isEmpty() && NcEntityTypeUtil.getSelectItems("1001", "text").isEmpty());
        // All properties except id, in declaration order, including the ones hidden from show
        // columns. For bos_adminorg the result includes number, which the registered org type does
        // not declare.
        assertEquals("text,num,combo,date,date2,base,user,ref,mul,att,wflockstatus,geo,entry", NcEntityTypeUtil.getSelectProperties("1001"));
        assertEquals("name,number", NcEntityTypeUtil.getSelectProperties("bos_adminorg"));
        // id is put first, and ref.id is added right after ref.
        assertEquals("id,text,num,combo,date,date2,base,user,ref,ref.id,mul,att,wflockstatus,geo,entry", NcEntityTypeUtil.getSelectPropertiesIncludePkId("1001"));
        assertEquals("id,name,number", NcEntityTypeUtil.getSelectPropertiesIncludePkId("bos_adminorg"));
        // For org only its name property is returned, while for 1001 the form's own property
        // collection comes back as the same instance.
        assertEquals(Collections.singletonList(orgName), NcEntityTypeUtil.getDisplayProperties(org));
        assertSame(form.getProperties(), NcEntityTypeUtil.getDisplayProperties(form));
        // The bill display property is text for 1001 and name for org.
        assertEquals("text name", NcEntityTypeUtil.getBillDisplayPropertyName(form) + " " + NcEntityTypeUtil.getBillDisplayPropertyName(org));
        MainEntityType small = new MainEntityType("s");
        add(small, new LongProp(), "id", "ID");
        add(small, new TextProp(), "a", "A");
        EntryType rows = new EntryType("rows");
        add(rows, new DecimalProp(), "b", "B");
        add(small, new EntryProp("rows", rows), "rows", "R");
        // The type has id, the text a, and an entry rows holding the decimal b; two of these count
        // as analysis fields.
        assertEquals(2, NcEntityTypeUtil.getAnalysisField(small).size());
        DynamicObject record = BusinessDataServiceHelper.loadSingle(1L, "1001");
        // A DynamicObject gives its primary key 1L, and any other value comes back as it is. A
        // runtime expression keeps the trimmed part before " @@ ", an expression without the
        // separator is unchanged, and a blank one gives null.
        assertEquals(Arrays.asList(1L, "x", "a+b", "a", null), Arrays.asList(NcEntityTypeUtil.getOriginalValue(record),
                NcEntityTypeUtil.getOriginalValue("x"), NcEntityTypeUtil.getRuntimeExpression("a+b @@ 说明"),
                NcEntityTypeUtil.getRuntimeExpression("a"), NcEntityTypeUtil.getRuntimeExpression(" ")));
    }

    @Test
    void formAndRecordLookups() {
        // bos_user maps to BOS_USER_ID and bos_adminorg to a fixed id, while 1001 is already an id
        // and comes back unchanged.
        assertEquals(NcEntityTypeUtil.BOS_USER_ID + " PKJP6FA0=V1 1001", NcEntityTypeUtil.getRealBillEntityId("bos_user") + " "
                + NcEntityTypeUtil.getRealBillEntityId("bos_adminorg") + " " + NcEntityTypeUtil.getRealBillEntityId("1001"));
        // The reverse mapping returns an id that matches nothing, such as "nope", unchanged.
        assertEquals("1001 bos_user bos_adminorg nope", NcEntityTypeUtil.getRealBillEntityNumber("F1001") + " "
                + NcEntityTypeUtil.getRealBillEntityNumber(NcEntityTypeUtil.BOS_USER_ID) + " "
                + NcEntityTypeUtil.getRealBillEntityNumber("PKJP6FA0=V1") + " " + NcEntityTypeUtil.getRealBillEntityNumber("nope"));
        save("bos_formmeta", "id", "FN", "number", "nc_n");
        // nc_n is found only through the stored formmeta row FN saved just above.
        assertEquals("PKJP6FA0=V1 1001 FN", NcEntityTypeUtil.getRealBillEntityIdByNumber("bos_adminorg") + " "
                + NcEntityTypeUtil.getRealBillEntityIdByNumber("1001") + " " + NcEntityTypeUtil.getRealBillEntityIdByNumber("nc_n"));
        // An unknown form caption is the empty string, hence the double space. bos_adminorg is
        // named 组织 without any formmeta row.
        assertEquals("测试单 测试单  人员 组织", NcEntityTypeUtil.getFormCaption("F1001") + " " + NcEntityTypeUtil.getEntityName("1001") + " "
                + NcEntityTypeUtil.getFormCaption("nope") + " " + NcEntityTypeUtil.getEntityName("bos_user") + " " + NcEntityTypeUtil.getEntityName("bos_adminorg"));
        save("1001", "id", 3L);
        // The pk list is split on commas and x is skipped. Captions come from the bill display
        // property text and are joined with commas.
        assertEquals("甲,乙", NcEntityTypeUtil.getBillCaption("1001", "1,2,x", null));
        // Record 3 has no text, so its caption is "-".
        assertEquals("-", NcEntityTypeUtil.getBillCaption("1001", 3L, "text"));
        assertNull(NcEntityTypeUtil.getBillCaption("9999", 1L, null));
        // The id may be a String or a Long; an unknown id or null gives null.
        assertEquals("张三", NcEntityTypeUtil.getUserName("7"));
        assertNull(NcEntityTypeUtil.getUserName(8L));
        assertNull(NcEntityTypeUtil.getUserName(null));

        assertTrue(NcEntityTypeUtil.isFormExist("1001") && NcEntityTypeUtil.isFormExist("bos_adminorg"));
        // An unknown form or an empty string is false.
        assertFalse(NcEntityTypeUtil.isFormExist("9999") || NcEntityTypeUtil.isFormExist(""));
        assertTrue(NcEntityTypeUtil.isFormRecExist("1001", "1") && NcEntityTypeUtil.isFormRecExist("1001", "1,2"));
        // Every id in the list must exist, so "1,9" is false, and so is an empty list.
        assertFalse(NcEntityTypeUtil.isFormRecExist("1001", "1,9") || NcEntityTypeUtil.isFormRecExist("1001", "9")
                || NcEntityTypeUtil.isFormRecExist("1001", ""));
        assertTrue(NcEntityTypeUtil.isRecPk("123"));
        // "123" is accepted; braces, a call form, a space or an empty string are rejected.
        assertFalse(NcEntityTypeUtil.isRecPk("{1}") || NcEntityTypeUtil.isRecPk("f(1)") || NcEntityTypeUtil.isRecPk("1 2") || NcEntityTypeUtil.isRecPk(""));
        assertTrue(NcEntityTypeUtil.isRefBillOfUser(NcEntityTypeUtil.BOS_USER_ID) && NcEntityTypeUtil.isRefBillOfOrg("bos_adminorg"));
        assertFalse(NcEntityTypeUtil.isRefBillOfUser("bos_adminorg") || NcEntityTypeUtil.isRefBillOfOrg("1001"));

        // Both the form number and the formmeta id are accepted here.
        assertTrue(NcEntityTypeUtil.isNoCodeBill("1001") && NcEntityTypeUtil.isNoCodeBill("F1001"));
        assertFalse(NcEntityTypeUtil.isNoCodeBill("1002"));
        // It is enough for one element of the comma-separated list to be a no-code bill. Unlike
        // isNoCodeBill, this check rejects the formmeta id F1001.
        assertTrue(NcEntityTypeUtil.isNoCodeBillOrUserOrOrg("x,1001") && NcEntityTypeUtil.isNoCodeBillOrUserOrOrg("bos_user"));
        assertFalse(NcEntityTypeUtil.isNoCodeBillOrUserOrOrg("1002") || NcEntityTypeUtil.isNoCodeBillOrUserOrOrg("F1001")
                || NcEntityTypeUtil.isNoCodeBillOrUserOrOrg(""));

        // Only the row of type "1" adds its app to the template app ids.
        save("bos_nocode_templateconfig", "type", "1", "appid", "T");
        save("bos_nocode_templateconfig", "type", "2", "appid", "U");
        assertEquals(Collections.singleton("T"), NcEntityTypeUtil.queryTemplateAppIds());
        assertSame(form, NcEntityTypeUtil.getDataEntityType("F1001"));
        // An unknown form throws RestApiException with the form-deleted message, while the
        // NotThrowException variant returns null.
        assertEquals("表单不存在，可能已经被删除", assertThrows(RestApiException.class, () -> NcEntityTypeUtil.getDataEntityType("9999")).getMessage());
        assertNull(NcEntityTypeUtil.getDataEntityTypeNotThrowException("9999"));
    }

    @Test
    void checkRecordCount() throws Exception {
        // Clearing the cache makes the count come from the table built below, not from an earlier
        // value.
        CacheFactory.clear();
        try (Connection c = DriverManager.getConnection("jdbc:h2:mem:nctest;DB_CLOSE_DELAY=-1")) {
            // Three rows go into the table and database that setUp named through the alias and the
            // route key.
            c.createStatement().execute("DROP TABLE IF EXISTS t_nc1001; CREATE TABLE t_nc1001(fid BIGINT); INSERT INTO t_nc1001 VALUES (1), (2), (3)");
        }
        assertNull(NcEntityTypeUtil.checkRecordCount("1001", 99996));
        // With three rows stored, 99996 passes and 99997 returns the limit message, so the
        // boundary lies between these two arguments.
        assertEquals("此表单的记录数量已达到上线，无法录入", NcEntityTypeUtil.checkRecordCount("1001", 99997));
    }

    private void apps() {
        // C1 has sequence 2 and C2 sequence 1, so in the cosmic tree 云二 comes before 云一.
        DynamicObject c1 = save("bos_devportal_bizcloud", "id", "C1", "name", "云一", "sequence", 2);
        DynamicObject c2 = save("bos_devportal_bizcloud", "id", "C2", "name", "云二", "sequence", 1);
        // Each row is {id, name, cloud, visible}; app X is the only invisible one.
        Object[][] apps = {{"A", "应用A", c1, true}, {"B", "应用B", c1, true}, {"K", "应用K", c2, true}, {"X", "应用X", c1, false}};
        Map<String, DynamicObject> byId = new HashMap<>();
        for (Object[] a : apps) {
            byId.put((String) a[0], save("bos_devportal_bizapp", "id", a[0], "name", new LocaleString((String) a[1]), "bizcloud", a[2], "visible", a[3],
                    "number", a[0], "deploystatus", "2", "type", "0", "sequence", 1));
        }
        // F1003 sits on no menu of A, and FB2 is never granted to A.
        Object[][] forms = {{"F1001", "测试单", "A"}, {"F1003", "菜单外", "A"}, {"FB", "乙单", "B"}, {"FB2", "未授权", "B"}};
        for (Object[] f : forms) {
            save("bos_devpn_formmeta", "id", f[0], "name", f[1], "bizappid", byId.get(f[2]), "modeltype", "NoCodeModel",
                    "istemplate", false, "enable", true);
        }
        AppMetadata appA = new AppMetadata("A");
        // m2 is a menu folder without a form, m3 puts F1004 under it, and m4 is the start page.
        appA.getAppMenus().addAll(Arrays.asList(new AppMenuElement("m1", "A", "F1001", "1001"), new AppMenuElement("m2", "A", null, null),
                new AppMenuElement("m3", "m2", "F1004", "1004"), new AppMenuElement("m4", "A", "FS", "bas_appstarted")));
        AppMetaServiceHelper.registerAppMetadata(appA);
        // Only FB from app B is granted to app A.
        NoCodePermissionServiceHelper.setAppliedAppPerm("A", new HashSet<>(Collections.singletonList("FB")));
        save("bos_entityobject", "dentityid", "E1", "name", "宇宙单", "modeltype", "BillFormModel", "bizappid", "K", "number", "e1");
        // E2 is a DynamicFormModel, which the cosmic tree leaves out.
        save("bos_entityobject", "dentityid", "E2", "name", "动态表单", "modeltype", "DynamicFormModel", "bizappid", "K", "number", "e2");
    }

    @Test
    void refBillTree() {
        apps();
        NoCodeTreeNode root = NcEntityTypeUtil.buildRefBillTreeData("A", "K", null);
        // Top level: person, org, the current app, the other apps that have granted forms, and the
        // cosmic forms.
        assertEquals(Arrays.asList("人员", "组织", "当前应用", "应用B", "苍穹表单"), labels(root));
        NoCodeTreeNode current = root.getChildren().get(2);
        // The current app shows only 测试单: F1003 is on no menu and F1004 has a menu but no saved
        // form row. The app node itself cannot be selected and is marked currentApp.
        assertEquals("[测试单] false true", labels(current) + " " + current.isSelectable() + " " + current.getCustomParams().get("currentApp"));
        // App B shows FB only, because FB2 was not granted.
        assertEquals(Arrays.asList("乙单"), labels(root.getChildren().get(3)));
        NoCodeTreeNode cosmic = root.getChildren().get(4);
        assertEquals(Arrays.asList("云二", "云一"), labels(cosmic));
        // Under 云一 only A and B appear; X is hidden because it is invisible.
        assertEquals(Arrays.asList("应用A", "应用B"), labels(cosmic.getChildren().get(1)));
        // App K at level 2 holds E1 only, because E2 is a DynamicFormModel.
        assertEquals(Arrays.asList("宇宙单"), labels(cosmic.getTreeNode("K", 2)));
        // The third argument "true" leaves four top-level nodes instead of five.
        assertEquals(4, NcEntityTypeUtil.buildRefBillTreeData("A", null, "true").getChildren().size());
        assertEquals(Arrays.asList("宇宙单"), NcEntityTypeUtil.getCosmicRefBillTreeData("K").stream().map(NoCodeTreeNode::getLabel).collect(Collectors.toList()));
        // The menu form ids include F1004, which is nested under the folder m2, and skip m2 (which
        // has no form) and the start page m4.
        assertEquals(new HashSet<>(Arrays.asList("F1001", "F1004")), NcEntityTypeUtil.getFormIdsByAppId("A"));
    }

    @Test
    void refBillDataTabsAndBlacklist() {
        apps();
        // Without parameters the current-app tab is built: person, org, then the current app's
        // forms.
        assertEquals(JSON.parseObject("{data:[{label:'人员',value:'bos_user'},{label:'组织',value:'bos_adminorg'},{label:'测试单',value:'F1001'}],"
                + "tab:'currentApp'}"), NcEntityTypeUtil.buildRefBillData("A"));
        JSONObject other = JSON.parseObject("{data:[{children:[{label:'乙单',value:'FB'}],label:'应用B',value:'B'}],tab:'otherApp'}");
        Map<String, Object> param = new HashMap<>();
        param.put("tab", "otherApp");
        // The otherApp tab groups the granted forms by app, so B appears with FB only.
        assertEquals(other, NcEntityTypeUtil.buildRefBillData(param, "A"));
        param.put("tab", "parseByData");
        param.put("value", "x,FB");
        // With parseByData the tab is picked from the value: "x,FB" leads to otherApp because FB
        // belongs to another app, and F1001 leads to currentApp.
        assertEquals(other, NcEntityTypeUtil.buildRefBillData(param, "A"));
        param.put("value", "F1001");
        assertEquals("currentApp", NcEntityTypeUtil.buildRefBillData(param, "A").getString("tab"));
        assertEquals("F1001", NcEntityTypeUtil.getCurrentAppBills("A").get(0).getString("id"));

        // bos_user and FB count as blacklisted for app A, and F1001 does when the app is empty,
        // but not for A itself.
        assertTrue(BlackFormUtil.isBlackBill("bos_user", "A") && BlackFormUtil.isBlackBill("FB", "A") && BlackFormUtil.isBlackBill("F1001", ""));
        assertFalse(BlackFormUtil.isBlackBill("F1001", "A"));
        assertTrue(BlackFormUtil.isCosmicForm(NcEntityTypeUtil.BOS_ADMIN_ORG_ID) && !BlackFormUtil.isCosmicForm("F1001"));

        // only the given apps, design-time: invisible and undeployed apps are kept
        NoCodeTreeNode node = new NoCodeTreeNode("r", "r", "", null);
        // With apps A and X given, the first cloud node 云一 holds exactly these two, and B is left
        // out because it was not listed.
        NoCodeAppUtils.getCloudTree(null, new String[]{"A", "X"}, null, false, false, false, node);
        assertEquals(Arrays.asList("应用A", "应用X"), labels(node.getChildren().get(0)));
    }
}
