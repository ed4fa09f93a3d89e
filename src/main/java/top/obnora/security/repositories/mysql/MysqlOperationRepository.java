/*
 * Runs the SQL behind operations, which are rows keyed by code, entity and module. The list and
 * count queries share one search-form helper that appends optional filter clauses and binds their
 * named parameters on a single MapSqlParameterSource. The full listing inner-joins operation to
 * module and entity. The session-scoped variant first gathers the distinct operation keys
 * reachable through the session's roles and then left-joins the descriptive tables. The remaining
 * methods are single-row existence, insert, delete and update statements.
 */
package top.obnora.security.repositories.mysql;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

import top.obnora.jdbc.MysqlJDBCSupport;
import top.obnora.repository.PaginationData;
import top.obnora.repository.PaginationForm;
import top.obnora.security.forms.EntityIdSearchForm;
import top.obnora.security.forms.OperationForm;
import top.obnora.security.forms.OperationPkForm;
import top.obnora.security.mappers.OperationMapper;
import top.obnora.security.models.Operation;
import top.obnora.security.repositories.OperationRepository;

@Named
public class MysqlOperationRepository extends MysqlJDBCSupport implements OperationRepository {
    @Inject
    protected MysqlOperationRepository(@Named("SECURITY_DB") JdbcTemplate db, @Named("SECURITY_NAMED_DB") NamedParameterJdbcTemplate namedDB) {
        super(db, namedDB);
    }


    /**
     * Builds the extra WHERE text and its bound values in step, so every ":name" appended to sb
     * has a matching entry in params. accept receives one handler per search-form kind. The module
     * handler filters by module only. The entity-key handler filters by both module and entity;
     * for example, module "sys" with entity "user" appends " and rrv.module = :module  and
     * rrv.entity = :entity_code ". The business-ID handler adds nothing, so that form leaves the
     * query unfiltered. Each clause starts with "and", so callers must append sb after a WHERE
     * that already holds a condition.
     */
    private void moduleEntityBusinessIDSearchFormProcessor(EntityIdSearchForm entityIdSearchForm, StringBuilder sb, MapSqlParameterSource params) {
        entityIdSearchForm.accept(
                module -> {
                    params.addValue("module", module);
                    sb.append(" and rrv.module = :module ");
                },
                entityPKForm -> {
                    params.addValue("entity_code", entityPKForm.getEntity());
                    params.addValue("module", entityPKForm.getModule());
                    sb.append(" and rrv.module = :module ");
                    sb.append(" and rrv.entity = :entity_code ");
                },
                entityBusinessIDForm -> {
                    //ignore
                }
        );

    }

    /**
     * Lists operations one page at a time. The comma joins with the WHERE equalities act as inner
     * joins, so an operation whose module or entity row is missing does not appear.
     */
    @Override
    public PaginationData<Operation> list(EntityIdSearchForm entityIdSearchForm, PaginationForm paginationForm) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        StringBuilder sb = new StringBuilder();
        // The helper has to run before the SQL is assembled, because the query appends
        // sb.toString() and only then is the text complete.
        moduleEntityBusinessIDSearchFormProcessor(entityIdSearchForm, sb, params);

        String sql = "select rrv.code, rrv.name, rrv.module, m.name module_name, rrv.entity, e.name entity_name from operation rrv, module m, entity e " +
                "where rrv.module = m.module and rrv.entity = e.entity and m.module = e.module "
                + sb.toString();

        return paged(sql, OperationMapper.DETAIL, params, paginationForm);
    }

    /**
     * Same query and filters as the paged overload, but it returns every matching row in one list.
     */
    @Override
    public List<Operation> list(EntityIdSearchForm entityIdSearchForm) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        StringBuilder sb = new StringBuilder();
        moduleEntityBusinessIDSearchFormProcessor(entityIdSearchForm, sb, params);

        String sql = "select rrv.code, rrv.name, rrv.module, m.name module_name, rrv.entity, e.name entity_name from operation rrv, module m, entity e " +
                "where rrv.module = m.module and rrv.entity = e.entity and m.module = e.module "
                + sb.toString();
        return list(sql, OperationMapper.DETAIL, params);
    }

    /**
     * Counts with the same joins and filters as the listings, so the total agrees with the rows
     * they return for the same form.
     */
    @Override
    public long count(EntityIdSearchForm entityIdSearchForm) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        StringBuilder sb = new StringBuilder();
        moduleEntityBusinessIDSearchFormProcessor(entityIdSearchForm, sb, params);

        String sql = "select count(0) from operation rrv, module m, entity e " +
                "where rrv.module = m.module and rrv.entity = e.entity and m.module = e.module " + sb.toString();
        return object(sql, Long.class, params);
    }

    /**
     * Pages the distinct (code, entity, module) triples that the session's roles reach through
     * roles_rules_view. The later joins are left joins, so a triple with no matching operation,
     * entity or module row is still listed, with nulls for the missing names.
     */
    @Override
    public PaginationData<Operation> listCurrentAssigned(String sessionID, EntityIdSearchForm entityIdSearchForm, PaginationForm paginationForm) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("session_id", sessionID);
        StringBuilder sb = new StringBuilder();
        // The filter clauses go inside the subquery, where the alias rrv is in scope, so they
        // narrow the session's rules before the distinct and the joins run.
        moduleEntityBusinessIDSearchFormProcessor(entityIdSearchForm, sb, params);

        //language=SQL
        String sql = "select so.code,o.name,so.module,m.name module_name,so.entity_code entity,e.name entity_name from " +
                "(select distinct rrv.operation_code as code, rrv.entity as entity_code, rrv.module as module " +
                "from roles_rules_view rrv,sessions_roles sr where rrv.role_id = sr.role_id and sr.session_id = :session_id "
                + sb.toString() + ") so " +
                "left join operation o on so.code = o.code and so.entity_code = o.entity and so.module = o.module " +
                "left join entity e on so.entity_code = e.entity and so.module = e.module " +
                "left join module m on so.module = m.module";
        return paged(sql, OperationMapper.DETAIL, params, paginationForm);
    }

    /**
     * Counts the same distinct subquery with the same left joins. Left joins add no rows when the
     * joined keys are unique, so this total tracks the listing.
     */
    @Override
    public long countCurrentAssigned(String sessionID, EntityIdSearchForm entityIdSearchForm) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("session_id", sessionID);
        StringBuilder sb = new StringBuilder();
        moduleEntityBusinessIDSearchFormProcessor(entityIdSearchForm, sb, params);

        //language=SQL
        String sql = "select count(0) from " +
                "(select distinct rrv.operation_code as code, rrv.entity as entity_code, rrv.module as module " +
                "from roles_rules_view rrv,sessions_roles sr where rrv.role_id = sr.role_id and sr.session_id = :session_id "
                        + sb.toString() + ") so " +
                "left join operation o on so.code = o.code and so.entity_code = o.entity and so.module = o.module " +
                "left join entity e on so.entity_code = e.entity and so.module = e.module " +
                "left join module m on so.module = m.module";
        return object(sql, Long.class, params);
    }

    /**
     * The key is split across the nested entity form (module and entity) and the form's own code.
     * Any positive count means at least one row has that key.
     */
    @Override
    public boolean isExist(OperationPkForm form) {
        String sql = "select count(0) from operation where module = :module and entity = :entity_code and code = :code";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("module", form.getEntity().getModule());
        params.addValue("entity_code", form.getEntity().getEntity());
        params.addValue("code", form.getCode());
        return object(sql, Long.class, params) > 0;
    }

    /**
     * Returns the result of the inherited update helper, not a generated key. All four columns
     * come straight from the form.
     */
    @Override
    public long create(OperationForm form) {
        String sql = "insert into operation(code, name, entity, module) values (:code, :name, :entity_code, :module)";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("module", form.getModule());
        params.addValue("entity_code", form.getEntity());
        params.addValue("code", form.getCode());
        params.addValue("name", form.getName());
        return update(sql, params);
    }

    /**
     * Deletes by the numeric id column, not by the code/entity/module key used elsewhere in this
     * class.
     */
    @Override
    public Integer delete(long id) {
        String sql = "delete from operation where id = :id";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("id", id);
        return update(sql, params);
    }

    /**
     * Overwrites all four key and name columns of the row with this id. The returned Integer is
     * whatever the update helper reports.
     */
    @Override
    public Integer update(long id, OperationForm form) {
        String sql = "update operation set code = :code," +
                "name = :name, " +
                "entity = :entity_code," +
                "module = :module " +
                "where id = :id";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("id", id);
        params.addValue("module", form.getModule());
        params.addValue("entity_code", form.getEntity());
        params.addValue("code", form.getCode());
        params.addValue("name", form.getName());
        return update(sql, params);
    }


}
