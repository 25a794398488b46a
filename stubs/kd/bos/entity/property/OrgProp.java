// Stand-in for the Cosmic platform's OrgProp: a reference to an organisation (bos_adminorg).
package kd.bos.entity.property;

public class OrgProp extends BasedataProp {
}
