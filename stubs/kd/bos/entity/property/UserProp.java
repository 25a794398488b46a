// Stand-in for the Cosmic platform's UserProp: a reference to a user (bos_user).
package kd.bos.entity.property;

public class UserProp extends BasedataProp {
}
