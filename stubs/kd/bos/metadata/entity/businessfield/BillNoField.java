// Stand-in for the Cosmic platform's BillNoField: the designer's bill-number field (checked by type only).
package kd.bos.metadata.entity.businessfield;

public class BillNoField {
}
