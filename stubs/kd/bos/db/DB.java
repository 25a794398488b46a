// Stand-in for the Cosmic platform's DB: runs SQL on the in-memory H2 database of the route, jdbc:h2:mem:<routeKey>;DB_CLOSE_DELAY=-1.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public final class DB {

    private DB() {
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        String url = "jdbc:h2:mem:" + route.getRouteKey() + ";DB_CLOSE_DELAY=-1";
        try (Connection conn = DriverManager.getConnection(url);
             PreparedStatement ps = conn.prepareStatement(sql)) {
            if (params != null) {
                for (int i = 0; i < params.length; i++) {
                    ps.setObject(i + 1, params[i]);
                }
            }
            try (ResultSet rs = ps.executeQuery()) {
                return handler.handle(rs);
            }
        } catch (Exception e) {
            throw new KDException(e, new ErrorCode("bos.db.sql", "SQL error: " + e.getMessage()));
        }
    }
}
