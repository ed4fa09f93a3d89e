/*
 * Checks, creates, lists and counts rows of the entity table, each identified by a module and
 * entity code pair, through named-parameter SQL on the security data source. list and count build
 * the same optional name and module filters in the same way. list also joins the module table to
 * add module_name and pages the result with the given form, while count reads the entity table
 * alone.
 */
package top.obnora.security.repositories.mysql;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

import top.obnora.core.AbstractOption;
import top.obnora.jdbc.MysqlJDBCSupport;
import top.obnora.repository.PaginationData;
import top.obnora.repository.PaginationForm;
import top.obnora.security.forms.EntityForm;
import top.obnora.security.forms.EntityPkForm;
import top.obnora.security.mappers.EntityMapper;
import top.obnora.security.models.Entity;
import top.obnora.security.repositories.EntityRepository;

@Named
public class MysqlEntityRepository extends MysqlJDBCSupport implements EntityRepository {
    @Inject
    protected MysqlEntityRepository(@Named("SECURITY_DB") JdbcTemplate db, @Named("SECURITY_NAMED_DB") NamedParameterJdbcTemplate namedDB) {
        super(db, namedDB);
    }

    @Override
    public boolean isExist(EntityPkForm form) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("module", form.getModule());
        params.addValue("entity", form.getEntity());
        String sql = "select count(0) from entity where module = :module and entity = :entity";
        // Any count above zero means the pair exists. Both keys are matched, so the same entity
        // code under another module does not count.
        return object(sql, Integer.class, params) > 0;
    }

    @Override
    public long create(EntityForm form) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("module", form.getModule());
        params.addValue("entity", form.getEntity());
        params.addValue("name", form.getName());
        String sql = "insert into entity(module, entity, name) values(:module, :entity, :name)";
        return update(sql, params);
    }

    @Override
    public PaginationData<Entity> list(AbstractOption<String> nameLikeOption, AbstractOption<String> moduleOption, PaginationForm form) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        // The name filter binds like(nameLike) as name_like, and the module filter matches
        // exactly. Each parameter is added only when its option is present, so the appended text
        // and the bound names agree.
        String nameLikeCondition = nameLikeOption.map(nameLike -> {
            params.addValue("name_like", like(nameLike));
            return " and e.name like :name_like ";
        }).getOrElse("");
        String moduleCondition = moduleOption.map(module -> {
            params.addValue("module", module);
            return " and e.module = :module ";
        }).getOrElse("");
        // The inner join on e.module = m.module leaves out entities whose module has no row in the
        // module table.
        String sql = "select e.entity, e.name, e.module, m.name module_name from entity e, module m where e.module = m.module " + nameLikeCondition + moduleCondition;
        return paged(sql, EntityMapper.DETAIL, params, form);
    }

    @Override
    public long count(AbstractOption<String> nameLikeOption, AbstractOption<String> moduleOption) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        String nameLikeCondition = nameLikeOption.map(nameLike -> {
            params.addValue("name_like", like(nameLike));
            return " and e.name like :name_like ";
        }).getOrElse("");
        String moduleCondition = moduleOption.map(module -> {
            params.addValue("module", module);
            return " and e.module = :module ";
        }).getOrElse("");
        // The where 1 = 1 lets both optional conditions be appended with and. The total is read as
        // a Long.
        String sql = "select count(0) from entity e where 1 = 1 " + nameLikeCondition + moduleCondition;
        return object(sql, Long.class, params);
    }
}
