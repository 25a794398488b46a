// Stand-in for the Cosmic platform's AnalysisField: an analysis (Qing) field made from an entity's field.
package kd.bos.entity.qing;

public class AnalysisField {
}
