/*
 * Checks that AbstractDataEntityPropertyVisitor sends each kind of property to its own hook. An
 * anonymous subclass prefixes its result with the hook's name, so each assertion shows which hook
 * ran for a text, a basedata and an entry property. Each hook also receives the property name and
 * the context map unchanged.
 */
package kd.bos.nocode.restapi.common.visitor;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.google.common.collect.ImmutableMap;

import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.TextProp;

class AbstractDataEntityPropertyVisitorTest {

    @Test
    void sendsEachKindToItsMethod() {
        DataEntityPropertyVisitor<String> v = new AbstractDataEntityPropertyVisitor<String>() {
            protected String visitSimpleProperty(ISimpleProperty p, String n, ImmutableMap<String, Object> x) {
                return "simple " + n;
            }

            protected String visitComplexProperty(IComplexProperty p, String n, ImmutableMap<String, Object> x) {
                return "complex " + n;
            }

            protected String defaultValue(IDataEntityProperty p, String n, ImmutableMap<String, Object> x) {
                return "other " + n + x.get("k");
            }
        };
        // The context map is passed straight through to the hook: defaultValue appends x.get("k"),
        // so the name "e" plus 1 gives "other e1".
        ImmutableMap<String, Object> x = ImmutableMap.of("k", 1);
        assertEquals("simple a", v.visit(new TextProp(), "a", x));
        // A BasedataProp counts as complex, and the dotted name "b.c" reaches the hook unsplit.
        assertEquals("complex b.c", v.visit(new BasedataProp(), "b.c", x));
        // An entry property is neither simple nor complex here, so it falls through to
        // defaultValue.
        assertEquals("other e1", v.visit(new EntryProp("e", new EntryType("e")), "e", x));
    }
}
