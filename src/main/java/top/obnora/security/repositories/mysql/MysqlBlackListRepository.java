/*
 * Stores and reads black-list rows on the security data source through named-parameter SQL. Each
 * row ties a user to one module, entity and operation code, with its creator and a remark. Listing
 * and lookup join the user table twice, once for the listed user's name and portrait and once for
 * the creator's name, and map rows with BlackListMapper.DETAIL. Creation writes one row per
 * operation in a single batch, and deletion clears every row of one user.
 */
package top.obnora.security.repositories.mysql;

import com.google.common.collect.Lists;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

import top.obnora.core.AbstractOption;
import top.obnora.jdbc.MysqlJDBCSupport;
import top.obnora.security.forms.BlackListQueryForm;
import top.obnora.security.forms.OperationPkForm;
import top.obnora.security.mappers.BlackListMapper;
import top.obnora.security.models.BlackList;
import top.obnora.security.models.Rule;
import top.obnora.security.repositories.BlackListRepository;

@Named
public class MysqlBlackListRepository extends MysqlJDBCSupport implements BlackListRepository {
    @Inject
    protected MysqlBlackListRepository(@Named("SECURITY_DB") JdbcTemplate db, @Named("SECURITY_NAMED_DB") NamedParameterJdbcTemplate namedDB) {
        super(db, namedDB);
    }

    @Override
    public List<BlackList> list(BlackListQueryForm queryForm) {
        // Left joins keep a row even when its user or creator is absent, leaving user_name,
        // portrait and create_by_name null. The where 1=1 lets every optional filter below start
        // with and.
        String sql = "select bl.id, bl.user_id,u.name user_name,u.portrait, bl.module, bl.entity, bl.operation_code," +
                " bl.create_at, bl.create_by,u2.name create_by_name, bl.remark from black_list bl left join user u on bl.user_id=u.id " +
                "left join user u2 on bl.create_by = u2.id where 1=1";
        MapSqlParameterSource params = new MapSqlParameterSource();
        // Each filter binds its parameter only when the option is present, so the SQL text and the
        // bound names always match. With no filters set, every row is returned.
        sql += queryForm.getUserId().map(id -> {
            params.addValue("userId", id);
            return " and bl.user_id=:userId";
        }).getOrElse("");
        sql += queryForm.getName().map(name -> {
            // Name and mobile are passed through like() before binding, while the user id is
            // matched exactly.
            params.addValue("name", like(name));
            return " and u.name like :name";
        }).getOrElse("");
        sql += queryForm.getMobile().map(mobile -> {
            params.addValue("mobile", like(mobile));
            return " and u.mobile like :mobile";
        }).getOrElse("");
        return list(sql, BlackListMapper.DETAIL, params);
    }

    @Override
    public int[] create(long createBy, long userId, List<OperationPkForm> pkForms, String remark) {
        String sql = "insert into black_list(user_id, module, entity, operation_code, create_at, create_by, remark)" +
                " VALUES (:userId,:module,:entity,:operationCode,:createAt,:createBy,:remark)";
        List<MapSqlParameterSource> paramsList = Lists.newArrayList();
        // One parameter set is built per operation. For example, two forms for user 7 give two
        // rows with the same user, creator and remark. An empty list builds no parameter sets.
        pkForms.forEach(pkForm -> {
            MapSqlParameterSource params = new MapSqlParameterSource();
            params.addValue("userId", userId);
            params.addValue("module", pkForm.getEntity().getModule());
            params.addValue("entity", pkForm.getEntity().getEntity());
            params.addValue("operationCode", pkForm.getCode());
            // The timestamp is read inside the loop, so rows in one batch may carry slightly
            // different create_at values.
            params.addValue("createAt", LocalDateTime.now());
            params.addValue("createBy", createBy);
            params.addValue("remark", remark);
            paramsList.add(params);
        });
        return batchUpdate(sql, paramsList);
    }

    @Override
    public int deleteByUser(long userId) {
        String sql = "delete from black_list where user_id = :userId";
        MapSqlParameterSource params = new MapSqlParameterSource("userId", userId);
        return update(sql, params);
    }

    @Override
    public AbstractOption<BlackList> getByRule(long userId, Rule.Constant constant) {
        // The lookup matches all four keys of the rule constant, so it finds only the entry for
        // this user on this exact module, entity and operation code. The result comes back wrapped
        // by option().
        String sql = "select bl.id, bl.user_id,u.name user_name,u.portrait, bl.module, bl.entity, bl.operation_code," +
                " bl.create_at, bl.create_by,u2.name create_by_name, bl.remark from black_list bl left join user u on bl.user_id=u.id " +
                "left join user u2 on bl.create_by = u2.id where bl.user_id = :userId and bl.module = :module and bl.entity = :entity " +
                "and bl.operation_code = :operationCode";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("userId", userId);
        params.addValue("module", constant.getModule());
        params.addValue("entity", constant.getEntity());
        params.addValue("operationCode", constant.getOperationCode());
        return option(sql, BlackListMapper.DETAIL, params);
    }
}
