// Stand-in for the Cosmic platform's OrgSeparation: the separator joining the numbers of an org's long number.
package kd.bos.org.model;

public class OrgSeparation {
    private final String longNumberSep;

    public OrgSeparation(String longNumberSep) {
        this.longNumberSep = longNumberSep;
    }

    public String getLongNumberSep() {
        return longNumberSep;
    }
}
