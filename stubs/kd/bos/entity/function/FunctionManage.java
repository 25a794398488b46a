// Stand-in for the Cosmic platform's FunctionManage: the formula library built over a set of function types.
package kd.bos.entity.function;

public class FunctionManage {
    private final FunctionTypes functionTypes;

    private FunctionManage(FunctionTypes functionTypes) {
        this.functionTypes = functionTypes;
    }

    public static FunctionManage get(FunctionTypes functionTypes) {
        return new FunctionManage(functionTypes);
    }
}
