/*
 * Property contract for a dropdown whose model may allow multiple selections.
 */
package kd.bos.nocode.property;

public interface INoCodeComboProp {
    /**
     * 下拉加载model 是否多选
     */
    boolean isMultiSelect();
}
