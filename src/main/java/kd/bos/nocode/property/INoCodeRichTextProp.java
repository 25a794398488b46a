package kd.bos.nocode.property;

/**
 * @desc 富文本组件
 */
public interface INoCodeRichTextProp {
}
