/*
 * Checks, creates, lists and counts rows of the module table, keyed by the module code, through
 * named-parameter SQL on the security data source. list and count build the same optional name
 * filter. list pages rows mapped by ModuleMapper.DETAIL, and count returns the plain total.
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
import top.obnora.security.forms.ModuleForm;
import top.obnora.security.mappers.ModuleMapper;
import top.obnora.security.repositories.ModuleRepository;

@Named
public class MysqlModuleRepository extends MysqlJDBCSupport implements ModuleRepository {
    @Inject
    protected MysqlModuleRepository(@Named("SECURITY_DB") JdbcTemplate db, @Named("SECURITY_NAMED_DB") NamedParameterJdbcTemplate namedDB) {
        super(db, namedDB);
    }

    @Override
    public boolean isExist(String module) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("module", module);
        String sql = "select count(0) from module where module = :module";
        // A count above zero means the code is already taken; the code is matched exactly.
        return object(sql, Integer.class, params) > 0;
    }

    @Override
    public long create(ModuleForm form) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        // The form's code is bound under the name code but written into the module column.
        params.addValue("code", form.getCode());
        params.addValue("name", form.getName());
        String sql = "insert into module(module, name) values(:code, :name)";
        return update(sql, params);
    }

    @Override
    public PaginationData<top.obnora.security.models.Module> list(AbstractOption<String> nameLikeOption, PaginationForm form) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        // The name parameter is bound only when the option holds a value, which keeps the clause
        // and its binding together. like() prepares the value first.
        String nameLikeCondition = nameLikeOption.map(nameLike -> {
            params.addValue("name_like", like(nameLike));
            return " and name like :name_like ";
        }).getOrElse("");
        // The where 1 = 1 lets the optional condition start with and. With no filter, every module
        // is paged.
        String sql = "Select module, name from module where 1 = 1 " + nameLikeCondition;
        return paged(sql, ModuleMapper.DETAIL, params, form);
    }

    @Override
    public long count(AbstractOption<String> nameLikeOption) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        String nameLikeCondition = nameLikeOption.map(nameLike -> {
            params.addValue("name_like", like(nameLike));
            return " and name like :name_like ";
        }).getOrElse("");
        String sql = "select count(0) from module where 1 = 1 " + nameLikeCondition;
        return object(sql, Long.class, params);
    }
}
