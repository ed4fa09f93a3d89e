/*
 * Stores key/value parameter rows. Reads share one base SELECT that ends in "where 1=1", so every
 * optional filter can be appended as an "and" clause. Search filters are added only when the
 * matching field of the search form is present, and each binds its own named value. Create and
 * update hand the form to inherited automatic insert and update helpers instead of writing SQL
 * here.
 */
package top.obnora.security.repositories.mysql;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import org.intellij.lang.annotations.Language;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

import top.obnora.core.AbstractOption;
import top.obnora.jdbc.MysqlJDBCSupport;
import top.obnora.repository.PaginationData;
import top.obnora.repository.PaginationForm;
import top.obnora.security.forms.ParametersForm;
import top.obnora.security.mappers.ParametersMapper;
import top.obnora.security.models.Parameters;
import top.obnora.security.repositories.ParametersRepository;

@Named
public class MysqlParametersRepository extends MysqlJDBCSupport implements ParametersRepository {
    @Inject
    protected MysqlParametersRepository(@Named("SECURITY_DB") JdbcTemplate db, @Named("SECURITY_NAMED_DB") NamedParameterJdbcTemplate namedDB) {
        super(db, namedDB);
    }

    /**
     * The "where 1=1" tail lets list, both option overloads and any number of optional clauses
     * each be appended as " and ..." without first checking whether a WHERE exists.
     */
    @Language("SQL")
    String selectSql = "select p.`id`,p.`name`,p.`key`,p.`value`,p.`remark`,p.`create_at`,p.`is_system` from `parameters` p where 1=1 ";

    @Override
    public PaginationData<Parameters> list(ParametersForm.Search search, PaginationForm form) {
        // sql starts from the shared base and grows one clause per present filter; a filter that
        // is absent contributes "" and binds nothing.
        String sql = selectSql;
        MapSqlParameterSource params = new MapSqlParameterSource();
        sql += search.getName().map(name -> {
            // Name and value use the inherited like helper with LIKE, while key is bound as given
            // and compared with equality.
            params.addValue("name", like(name));
            return " and p.name like :name ";
        }).getOrElse("");
        sql += search.getKey().map(key -> {
            params.addValue("key", key);
            return " and p.key = :key ";
        }).getOrElse("");
        sql += search.getValue().map(value -> {
            params.addValue("value", like(value));
            return " and p.value like :value ";
        }).getOrElse("");
        // The boolean is bound as 1 or 0 to match is_system; for example, system=false binds 0.
        sql += search.getSystem().map(system -> {
            if (system){
                params.addValue("system", 1);
            } else {
                params.addValue("system", 0);
            }
            return " and p.is_system like :system ";
        }).getOrElse("");
        // Newest parameters come first, because the order clause is appended after every filter.
        sql += " order by p.create_at desc ";

        return paged(sql,ParametersMapper.DETAIL, params, form);
    }

    @Override
    public AbstractOption<Parameters> option(long id) {
        // Looks up by id and returns whatever the inherited option helper builds from the rows
        // that match.
        String sql = selectSql+" AND p.id = :id ";
        MapSqlParameterSource params = new MapSqlParameterSource("id",id);
        return option(sql,ParametersMapper.DETAIL,params);
    }

    @Override
    public AbstractOption<Parameters> option(String key) {
        // Looks up by key, reusing the base SELECT and the mapper so the row shape is the same as
        // in list.
        String sql = selectSql+" AND p.key = :key ";
        MapSqlParameterSource params = new MapSqlParameterSource("key",key);
        return option(sql,ParametersMapper.DETAIL,params);
    }

    @Override
    public Boolean hasKey(String key) {
        // Counts rows with the key. Any count above zero reports it as taken.
        String sql = "select count(id) from `parameters` where `key` = :key";
        MapSqlParameterSource params = new MapSqlParameterSource("key",key);
        return object(sql,Long.class,params) > 0L;
    }

    @Override
    public int delete(long id) {
        String sql = "delete from `parameters` where id = :id";
        MapSqlParameterSource params = new MapSqlParameterSource("id",id);
        return update(sql,params);
    }

    /**
     * Delegates to the inherited autoInsert helper, which receives only the form, so the columns
     * come from that helper's handling of the form type.
     */
    @Override
    public long create(ParametersForm.Create form) {
        return autoInsert(form);
    }

    @Override
    public long update(long id, ParametersForm.Update form) {
        return autoUpdate(id, form);
    }
}
