// Stand-in for the Cosmic platform's ResultSetHandler: turns a query's ResultSet into a result.
package kd.bos.db;

import java.sql.ResultSet;

@FunctionalInterface
public interface ResultSetHandler<T> {
    T handle(ResultSet resultSet) throws Exception;
}
