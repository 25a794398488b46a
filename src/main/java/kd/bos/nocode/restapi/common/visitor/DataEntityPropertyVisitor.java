/*
 * Single-method visitor contract that maps a metadata property, its full name and extra data to a
 * result.
 */
package kd.bos.nocode.restapi.common.visitor;

import com.google.common.collect.ImmutableMap;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public interface DataEntityPropertyVisitor<R> {

    R visit(IDataEntityProperty node, String fullName, ImmutableMap<String, Object> extraMap);

}
