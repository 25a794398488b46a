/*
 * Runs the library in one process against form metadata and records built in place. It registers
 * an nc_leave type with text, number, combo and date fields, then saves a bos_formmeta row and two
 * leave records through the platform save helper, and sets the current user. After that it prints
 * what the library reports: form caption, no-code check, list columns, record existence, a yearly
 * cron expression and one date conversion. The lookups pass the same form id and number that setup
 * saves, so setup has to run first.
 */
package kd.bos.nocode.example;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.*;
import kd.bos.nocode.entity.WfTriggerTime;
import kd.bos.nocode.restapi.common.util.DataUtil;
import kd.bos.nocode.utils.CronUtils;
import kd.bos.nocode.utils.NcEntityTypeUtil;
import kd.bos.nocode.utils.ShowColumnInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** 示例：交给平台替身一张表单和两条记录，调用库的几项工作并打印结果。 */
public class NoCodeExample {

    public static void main(String[] args) {
        // Setting the root logger to SEVERE hides lower levels for every logger that inherits from
        // it, not only those warnings.
        Logger.getLogger("").setLevel(Level.SEVERE); // 不打印可选扩展类缺失的警告
        // 平台的部分：表单类型（文本、数值、下拉、日期）、bos_formmeta 记录、两条记录、当前用户
        BillEntityType leave = new BillEntityType("nc_leave");
        leave.addProperty(field(new LongProp(), "id", "ID"));
        leave.addProperty(field(new TextProp(), "reason", "事由"));
        leave.addProperty(field(new DecimalProp(), "days", "天数"));
        ComboProp kind = field(new ComboProp(), "kind", "假别");
        // The combo's stored values are the codes 1 and 2, and the records below put those codes
        // in kind, not the labels.
        kind.setComboItems(Arrays.asList(new ValueMapItem(null, "1", new LocaleString("年假")),
                new ValueMapItem(null, "2", new LocaleString("病假"))));
        leave.addProperty(kind);
        leave.addProperty(field(new DateTimeProp(), "startdate", "开始日期"));
        // Registered before save creates any nc_leave object.
        EntityMetadataCache.registerDataEntityType(leave);
        // modeltype NoCodeModel is the value NoCodeRuntimeServiceImpl looks for, and number
        // nc_leave is the entity that the no-code check passes.
        save("bos_formmeta", "id", "2LEAVE=FORM", "number", "nc_leave", "name", "请假单", "modeltype", "NoCodeModel");
        save("nc_leave", "id", 1001L, "reason", "探亲", "days", new BigDecimal("3"), "kind", "1",
                "startdate", DataUtil.t("2024-03-05"));
        save("nc_leave", "id", 1002L, "reason", "感冒", "days", new BigDecimal("1.5"), "kind", "2",
                "startdate", DataUtil.t("2024-04-01 09:00:00"));
        RequestContext.get().setCurrUserId(10086L);

        // 库的工作
        System.out.println("表单名称: " + NcEntityTypeUtil.getFormCaption("2LEAVE=FORM"));
        System.out.println("无代码表单: " + NcEntityTypeUtil.isNoCodeBill("nc_leave"));
        System.out.println("列表列:");
        for (ShowColumnInfo c : NcEntityTypeUtil.getShowColumns("nc_leave", null)) {
            System.out.println("  " + c.getId() + " " + c.getCaption() + " " + c.getType() + " " + c.getTypeCaption());
        }
        // Several ids go in one comma-separated string; 1003 is never saved.
        System.out.println("记录 1001,1002 存在: " + NcEntityTypeUtil.isFormRecExist("nc_leave", "1001,1002"));
        System.out.println("记录 1003 存在: " + NcEntityTypeUtil.isFormRecExist("nc_leave", "1003"));
        WfTriggerTime time = new WfTriggerTime();
        time.setTime("08:30:00");
        time.setLoopType("year");
        time.setDate(Arrays.asList("03-05", "03-20", "12-01"));
        System.out.println("每年定时触发的 cron: " + CronUtils.buildCronExpression(time));
        System.out.println("DataUtil.t(\"2024-03-05T10:20:30.5\"): " + DataUtil.t("2024-03-05T10:20:30.5"));
    }

    /**
     * Sets the name and caption, then returns the same prop typed as its own class, so the
     * ComboProp can still receive its items.
     */
    private static <T extends FieldProp> T field(T prop, String name, String caption) {
        prop.setName(name);
        prop.setDisplayName(new LocaleString(caption));
        return prop;
    }

    /**
     * nameValues alternates field names and values; each pair is set on a new object, which is
     * saved as a one-element array.
     */
    private static void save(String entity, Object... nameValues) {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < nameValues.length; i += 2) {
            o.set((String) nameValues[i], nameValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{o});
    }
}
