/*
 * Empty interface: implementers gain the type but no methods.
 */
package kd.bos.nocode.property;

public interface INoCodeUserProp {
}
