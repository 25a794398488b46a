/*
 * Dispatches a metadata property to one of three hooks by its runtime type, so subclasses supply
 * the handling for each kind while visit itself stays fixed. The property, its full name and the
 * extra map reach the chosen hook unchanged.
 */
package kd.bos.nocode.restapi.common.visitor;

import com.google.common.collect.ImmutableMap;

import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public abstract class AbstractDataEntityPropertyVisitor<R> implements DataEntityPropertyVisitor<R> {
    private final static Log LOG = LogFactory.getLog(AbstractDataEntityPropertyVisitor.class);

    @Override
    public final R visit(IDataEntityProperty property, String fullName, ImmutableMap<String, Object> extraMap) {
        if (property instanceof ISimpleProperty) {
            return visitSimpleProperty((ISimpleProperty) property, fullName, extraMap);
        } else if (property instanceof IComplexProperty) {
            return visitComplexProperty((IComplexProperty) property, fullName, extraMap);
        } else {
            // Any other kind is only logged at debug level and then handed to defaultValue, so
            // that hook decides what unsupported properties yield.
            LOG.debug("不支持模糊匹配的属性类型：{}", property.getClass().getName());
            return defaultValue(property, fullName, extraMap);
        }
    }


    protected abstract R visitSimpleProperty(ISimpleProperty property, String fullName, ImmutableMap<String, Object> extraMap);

    protected abstract R visitComplexProperty(IComplexProperty property, String fullName, ImmutableMap<String, Object> extraMap);

    protected abstract R defaultValue(IDataEntityProperty datasetField, String fullName, ImmutableMap<String, Object> extraMap);
}
