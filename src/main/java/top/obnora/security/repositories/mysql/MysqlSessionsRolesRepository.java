/*
 * Links a session id to its granted role ids in the sessions_roles table, one row per pair. create
 * writes all the pairs for a session in a single batch. listRoleID reads the role ids back for a
 * session.
 */
package top.obnora.security.repositories.mysql;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

import top.obnora.jdbc.MysqlJDBCSupport;
import top.obnora.repository.PaginationForm;
import top.obnora.security.repositories.SessionsRolesRepository;

@Named
public class MysqlSessionsRolesRepository extends MysqlJDBCSupport implements SessionsRolesRepository {

    @Inject
    protected MysqlSessionsRolesRepository(@Named("SECURITY_DB") JdbcTemplate db, @Named("SECURITY_NAMED_DB") NamedParameterJdbcTemplate namedDB) {
        super(db, namedDB);
    }

    @Override
    public long create(String sessionID, Set<Long> roleIDs) {
        String sql = "insert into sessions_roles(session_id, role_id) values (:session_id, :role_id)";
        // Builds one parameter source per role id and sends them as one batch, then sums the
        // per-statement counts. For example, roles {4, 7} give counts [1, 1] and a result of 2.
        // Because roleIDs is a Set, no role id repeats within a single call.
        return Arrays.stream(this.batchUpdate(sql,
                roleIDs.stream().map(roleID -> {
                    MapSqlParameterSource params = new MapSqlParameterSource();
                    params.addValue("session_id", sessionID);
                    params.addValue("role_id", roleID);
                    return params;
                }).collect(Collectors.toList()))).reduce(0, Integer::sum);
    }

    @Override
    public List<Long> listRoleID(String sessionID, PaginationForm paginationForm) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("session_id", sessionID);
        String sql = "select role_id from sessions_roles where session_id = :session_id";
        // Returns the role ids for this session as Longs, one per stored row. The result is empty
        // when the session has no rows.
        return this.list(sql, Long.class, params);
    }
}
