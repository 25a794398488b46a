package kd.bos.nocode.property;

/**
 * @desc 图片加载器
 */
public interface INoCodeGraphicDisplayProp {
}
