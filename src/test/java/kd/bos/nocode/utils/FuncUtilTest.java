/*
 * Checks how FuncUtil builds the no-code formula library from the platform FunctionTypes installed
 * through FunctionTypes.set. It covers which groups and functions pass the whitelist, the no-code
 * functions that are added, the order of the result and the fact that the result is reused across
 * calls. A second test probes the date-function pattern.
 */
package kd.bos.nocode.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.function.FunctionGroup;
import kd.bos.entity.function.FunctionType;
import kd.bos.entity.function.FunctionTypes;
import org.junit.jupiter.api.Test;

class FuncUtilTest {

    @Test
    void noCodeLibraryKeepsWhitelistedGroupsAndAddsTheNoCodeFunctions() {
        FunctionTypes platform = new FunctionTypes();
        // The groups are given with seq values 3, 0, 2, 1, out of order, so the ordering of the
        // result can be checked.
        platform.getFunctionGroups().addAll(Arrays.asList(new FunctionGroup("DateTime", 3),
                new FunctionGroup("Finance", 0), new FunctionGroup("String", 2), new FunctionGroup("Math", 1)));
        FunctionType round = new FunctionType("ROUND", "Math", 5, "");
        FunctionType left = new FunctionType("LEFT", "String", 2, null);
        FunctionType dateAdd = new FunctionType("DATEADD", "DateTime", 3, "bos_dateadd_setting");
        // SQRT、IF 不在白名单：所在组虽保留，函数不入无代码公式库
        platform.getFunctionTypes().addAll(Arrays.asList(round, new FunctionType("SUM", "Finance", 1, ""),
                new FunctionType("ROUNDUP", "Math", 4, "bos_round_setting"), left, dateAdd,
                new FunctionType("SQRT", "Math", 6, ""), new FunctionType("IF", "String", 7, null)));
        FunctionTypes.set(platform);

        FunctionTypes types = FuncUtil.getNoCodeFunctionType();

        // Finance is dropped, the kept groups come out in seq order (Math 1, String 2, DateTime
        // 3), and ncp-math is appended last.
        assertEquals(Arrays.asList("Math", "String", "DateTime", "ncp-math"),
                types.getFunctionGroups().stream().map(FunctionGroup::getId).collect(Collectors.toList()));
        List<FunctionType> functions = types.getFunctionTypes();
        assertTrue(functions.containsAll(Arrays.asList(round, left, dateAdd)));
        // Six no-code functions are added under ncp-math; together with ROUND, LEFT and DATEADD
        // from the platform this gives the total of 9.
        assertEquals(6, functions.stream().filter(f -> "ncp-math".equals(f.getGroupId())).count());
        assertEquals(9, functions.size());
        List<Integer> seqs = functions.stream().map(FunctionType::getSeq).collect(Collectors.toList());
        // The function list must already be in ascending seq order; sorting it must not change it.
        assertEquals(seqs.stream().sorted().collect(Collectors.toList()), seqs);
        // A second call returns the very same instance, so the library is built once and then
        // reused.
        assertSame(types, FuncUtil.getNoCodeFunctionType());
        assertNotNull(FuncUtil.getNoCodeFuncLib());
    }

    @Test
    void dateFunctionPatternFindsDateFunctionCalls() {
        assertTrue(FuncUtil.HAS_DATE_FUNC_PATTERN.matcher("DATEADD(a, 1, 'd') + 2").find());
        assertTrue(FuncUtil.HAS_DATE_FUNC_PATTERN.matcher("1 + YEAR(b)").find());
        // NOW( is not matched, and DAY appears only as a bare word, so neither makes find succeed.
        assertFalse(FuncUtil.HAS_DATE_FUNC_PATTERN.matcher("ROUND(NOW(), 2) + DAY").find());
    }
}
