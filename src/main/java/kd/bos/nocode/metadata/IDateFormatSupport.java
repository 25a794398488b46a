/*
 * Lets an implementer report its format type as a string.
 */
package kd.bos.nocode.metadata;

public interface IDateFormatSupport {

    String getFormatType();
}
