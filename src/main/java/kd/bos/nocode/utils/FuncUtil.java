/*
 * Builds the formula library offered to no-code forms. It takes the platform's function types,
 * cuts them down to a whitelist per group, and adds groups and functions loaded from a bundled XML
 * resource. The result is built once under the class lock, cached in a static field and shared by
 * all callers; getNoCodeFuncLib wraps it in a FunctionManage. The class also exposes a regex that
 * finds calls to date functions.
 */
package kd.bos.nocode.utils;

import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.function.FunctionGroup;
import kd.bos.entity.function.FunctionManage;
import kd.bos.entity.function.FunctionType;
import kd.bos.entity.function.FunctionTypes;

public class FuncUtil {
    private static FunctionTypes allBillFunctionTypes = null;

    /**
     * Maps a group id to its allowed function ids, where "*" allows every function of the group. A
     * platform group missing here is removed, and so is any function whose group is missing here.
     */
    private static final Map<String, String[]> FUNC_WHITE_LIST;

    private static final String NOCODE_FUNC_XML_FILE = "/NoCodeFuncTypes_nocode.xml";

    public static final Set<String> DATETIME_FUNCTIONS;
    public static final String HAS_DATE_FUNC_OR_STR;
    public static final String HAS_DATE_FUNC_PATTERN_STR;
    public static final Pattern HAS_DATE_FUNC_PATTERN;

    static {
        FUNC_WHITE_LIST = new HashMap<>(4);
        FUNC_WHITE_LIST.put("Math", new String[]{"ROUND", "ROUNDUP", "ROUNDDOWN", "ABS", "INT", "NUMBER", "NUMBERSTRING", "RemoveTailZero"});
        FUNC_WHITE_LIST.put("ncp-math", new String[]{"*"});
        FUNC_WHITE_LIST.put("String", new String[]{"STRING", "LEFT", "RIGHT", "SUBSTRING", "REPT", "TRIM", "LOWER",
                "UPPER", "FIND",  "CONCAT", "SUBSTITUTE", "REPLACE", "LEN"});
        FUNC_WHITE_LIST.put("DateTime", new String[]{"NOW", "TO_DATE", "DATE", "YMDDATE", "YEAR", "MONTH", "WEEK", "DAY", "QUARTER", "DATEDIF", "DATEADD", "TO_CHAR"});

        // Date functions the pattern looks for; NOW is not among them.
        DATETIME_FUNCTIONS = new HashSet<>(Arrays.asList("TO_DATE", "DATE", "YEAR", "MONTH", "WEEK", "DAY", "QUARTER", "DATEDIF", "DATEADD", "TO_CHAR"));
        HAS_DATE_FUNC_OR_STR = "(" + String.join("|", DATETIME_FUNCTIONS) + ")";
        // Matches a listed name followed by the shortest bracketed text, so in "x + DATEADD(a, 1)"
        // it finds DATEADD(a, 1). With nested brackets it stops at the first ')'. The order of the
        // alternatives follows HashSet iteration.
        HAS_DATE_FUNC_PATTERN_STR = HAS_DATE_FUNC_OR_STR + "\\(.*?\\)";
        HAS_DATE_FUNC_PATTERN = Pattern.compile(HAS_DATE_FUNC_PATTERN_STR);
    }

    public synchronized static FunctionTypes getNoCodeFunctionType() {
        // Built once. Later calls return the same object, so changes made by one caller are seen
        // by all.
        if (allBillFunctionTypes == null) {
            //加载原来的公式
            FunctionTypes functionTypes = FunctionTypes.get();
            // Starts from all platform groups and types, added to a new FunctionTypes.
            allBillFunctionTypes = new FunctionTypes();
            allBillFunctionTypes.getFunctionGroups().addAll(functionTypes.getFunctionGroups());
            allBillFunctionTypes.getFunctionTypes().addAll(functionTypes.getFunctionTypes());
            //过滤公式
            allBillFunctionTypes.getFunctionGroups().removeIf(f -> !FUNC_WHITE_LIST.containsKey(f.getId()));
            //导入无代码专用的公式
            FunctionTypes nocodeFunc = loadNoCodeFunctionFromXml();
            // XML groups are added after the group filter, so they are kept whatever their id.
            // Their functions still have to pass the type filter below.
            if (nocodeFunc != null) {
                allBillFunctionTypes.getFunctionGroups().addAll(nocodeFunc.getFunctionGroups());
                allBillFunctionTypes.getFunctionTypes().addAll(nocodeFunc.getFunctionTypes());
            }
            allBillFunctionTypes.getFunctionGroups().sort(Comparator.comparingInt(FunctionGroup::getSeq));
            //过滤公式类型
            allBillFunctionTypes.getFunctionTypes().removeIf(f -> {
                List<String> names = Arrays.asList(FUNC_WHITE_LIST.getOrDefault(f.getGroupId(), new String[0]));
                return !names.contains("*") && !names.contains(f.getId());
            });
            // Functions with a setting form are removed unless they belong to the DateTime group.
            allBillFunctionTypes.getFunctionTypes().removeIf(f -> StringUtils.isNotBlank(f.getSettingFormId()) && !"DateTime".equals(f.getGroupId()));
            allBillFunctionTypes.getFunctionTypes().sort(Comparator.comparingInt(FunctionType::getSeq));
        }
        return allBillFunctionTypes;
    }

    /**
     * 获取公式库
     */
    public static FunctionManage getNoCodeFuncLib() {
        FunctionTypes functionTypes = getNoCodeFunctionType();
        // Each call wraps the cached types in FunctionManage.get.
        return FunctionManage.get(functionTypes);
    }

    private static FunctionTypes loadNoCodeFunctionFromXml() {
        // The path is absolute, so it resolves from the classpath root through the class loader of
        // FunctionTypes.
        URL url = FunctionTypes.class.getResource(NOCODE_FUNC_XML_FILE);
        return FunctionTypes.get(url, false);
    }
}
