/*
 * Decides whether a session may perform an operation on an entity in a module by counting matching
 * rows of roles_rules_view joined to sessions_roles. A single match through any role bound to the
 * session is enough.
 */
package top.obnora.security.repositories.mysql;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

import top.obnora.jdbc.MysqlJDBCSupport;
import top.obnora.security.models.Rule;
import top.obnora.security.repositories.RolesRulesRepository;

@Named
public class MysqlRolesRulesRepository extends MysqlJDBCSupport implements RolesRulesRepository {

    @Inject
    protected MysqlRolesRulesRepository(@Named("SECURITY_DB") JdbcTemplate db, @Named("SECURITY_NAMED_DB") NamedParameterJdbcTemplate namedDB) {
        super(db, namedDB);
    }

    @Override
    public boolean hasPermission(String sessionID, Rule.Constant constant) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("session_id", sessionID);
        params.addValue("operation_code", constant.getOperationCode());
        params.addValue("entity_code", constant.getEntity());
        params.addValue("module_code", constant.getModule());

        // The inherited nullable helper builds the rrv.entity_business_id condition from the
        // constant's value and adds any parameter it needs to params; its text is placed right
        // after the operation_code predicate.
        String entityBusinessIdCondition = nullable("rrv", "entity_business_id",
                constant.getEntityBusinessId(), params);

        // The session's roles come from sessions_roles, so a role's rules count only while that
        // role is linked to this session id.
        String sql = "select count(0) from roles_rules_view rrv, sessions_roles sr where rrv.operation_code = :operation_code " + entityBusinessIdCondition +
                " and rrv.entity = :entity_code and rrv.module = :module_code" +
                " and rrv.role_id = sr.role_id and sr.session_id = :session_id";
        return this.object(sql, Long.class, params) > 0;
    }

}
