/*
 * Persists permissions and their search results. Detail reads join permission to user on create_by
 * and to module, and fill PermissionMapper.DETAIL with the creator's id and name and the module
 * name. Search and count build the same four optional clauses, for name text, module, immutability
 * and creator, on a shared parameter source. Only present options add SQL and bind values.
 * Creation records the creator and the current time and returns the value from the inherited
 * auto-increment insert helper.
 */
package top.obnora.security.repositories.mysql;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

import top.obnora.core.AbstractOption;
import top.obnora.jdbc.MysqlJDBCSupport;
import top.obnora.repository.PaginationData;
import top.obnora.repository.PaginationForm;
import top.obnora.security.forms.PermissionForm;
import top.obnora.security.forms.PermissionSearchForm;
import top.obnora.security.forms.PermissionUpdateForm;
import top.obnora.security.mappers.PermissionMapper;
import top.obnora.security.models.Permission;
import top.obnora.security.repositories.PermissionRepository;

@Named
public class MysqlPermissionRepository extends MysqlJDBCSupport implements PermissionRepository {
    @Inject
    protected MysqlPermissionRepository(@Named("SECURITY_DB") JdbcTemplate db, @Named("SECURITY_NAMED_DB") NamedParameterJdbcTemplate namedDB) {
        super(db, namedDB);
    }

    /**
     * create_at is taken from the application clock, not the database. is_immutable is set by the
     * caller rather than the form.
     */
    @Override
    public long create(PermissionForm form, boolean isImmutable, long createBy) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("name", form.getName());
        params.addValue("module", form.getModule());
        params.addValue("create_by", createBy);
        params.addValue("is_immutable", isImmutable);
        params.addValue("create_at", LocalDateTime.now());
        String sql = "insert into permission( name, module, is_immutable," +
                "create_at, create_by) values ( " +
                ":name, :module,  :is_immutable," +
                ":create_at, :create_by)";
        // The helper returns a number object; longValue() converts it to the long this method
        // promises.
        return autoIncreaseInsert(sql, params).longValue();
    }

    /**
     * Returns the update helper's result widened to long.
     */
    @Override
    public long delete(long id) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("id", id);
        String sql = "delete from permission where id = :id";
        return update(sql, params);
    }

    /**
     * Only the name can change; module, immutability and creator stay as created.
     */
    @Override
    public long update(long id, PermissionUpdateForm form) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("id", id);
        params.addValue("name", form.getName());
        String sql = "update permission set name = :name where id = :id";
        return update(sql, params);
    }

    /**
     * Any positive count of rows with the id means the permission exists.
     */
    @Override
    public boolean isExist(long id) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("id", id);
        String sql = "select count(0) from permission where id = :id";
        return object(sql, Integer.class, params) > 0;
    }

    /**
     * Uses inner joins, so a permission whose creator user or module row is missing gives an empty
     * option even though the permission row exists.
     */
    @Override
    public AbstractOption<Permission> option(long id) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("id", id);
        String sql = "select p.id, p.name, p.module, m.name module_name, p.is_immutable, p.create_at, u.id user_id, u.name user_name from permission p join user u on p.create_by = u.id join module m on p.module = m.module where p.id = :id";
        return option(sql, PermissionMapper.DETAIL, params);
    }

    /**
     * Also matches on create_by, so the result is empty unless this creator made the permission;
     * for example, id 5 made by user 2 is empty when createBy is 3.
     */
    @Override
    public AbstractOption<Permission> option(long id, long createBy) {
        String sql = "select p.id, p.name, p.module, m.name module_name, p.is_immutable, p.create_at, u.id user_id, u.name user_name from permission p join user u on p.create_by = u.id " +
                "join module m on p.module = m.module " +
                "where p.id = :id and p.create_by = :createBy";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("id", id);
        params.addValue("createBy", createBy);
        return option(sql, PermissionMapper.DETAIL, params);
    }

    /**
     * Each optional search field becomes one " and ..." clause plus a bound value. Absent fields
     * add nothing, so an empty form with an empty creator option pages every joined permission.
     */
    @Override
    public PaginationData<Permission> list(PermissionSearchForm permissionSearchForm, AbstractOption<Long> createByOption, PaginationForm paginationForm) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        // region 构造查询条件
        String nameLikeCondition = permissionSearchForm.getText()
                .map(nameLike -> {
                    params.addValue("name_like", like(nameLike));
                    return " and p.name like :name_like ";
                })
                .getOrElse("");

        String moduleCondition = permissionSearchForm.getModule()
                .map(module -> {
                    params.addValue("module", module);
                    return " and p.module = :module ";
                })
                .getOrElse("");

        String isImmutableCondition = permissionSearchForm.getIsImmutable()
                .map(isImmutable -> {
                    params.addValue("is_immutable", isImmutable);
                    return " and p.is_immutable = :is_immutable ";
                })
                .getOrElse("");

        // The creator filter comes from a separate option rather than the form, so callers decide
        // whether a listing is limited to one creator.
        String createByCondition = createByOption
                .map(createBy -> {
                    params.addValue("create_by", createBy);
                    return " and p.create_by = :create_by ";
                })
                .getOrElse("");
        // endregion


        String sql = "select p.id, p.name, p.module, m.name module_name, p.is_immutable, p.create_at, u.id user_id, u.name user_name from permission p join " +
                "user u on p.create_by = u.id " +
                "join module m on p.module = m.module " +
                "where 1 = 1 "
                + nameLikeCondition + moduleCondition + isImmutableCondition + createByCondition;
        return paged(sql, PermissionMapper.DETAIL, params, paginationForm);
    }

    /**
     * Returns every permission linked to the role through roles_permissions, with the same joined
     * detail columns as the search.
     */
    @Override
    public List<Permission> list(long roleId) {
        String sql = "select p.id, p.name, p.module, m.name module_name, p.is_immutable, p.create_at, u.id user_id, u.name user_name from permission p join " +
                "user u on p.create_by = u.id " +
                "join module m on p.module = m.module " +
                "join roles_permissions rp on p.id = rp.permission_id " +
                "where rp.role_id =:roleId ";
        MapSqlParameterSource params = new MapSqlParameterSource("roleId",roleId);
        return list(sql,PermissionMapper.DETAIL,params);
    }



    /**
     * Builds the same optional clauses as the search; the name text is bound here under "like".
     * The query reads permission alone, with no user or module join, so rows missing those join
     * targets are counted but would not be listed.
     */
    @Override
    public long count(PermissionSearchForm permissionSearchForm, AbstractOption<Long> createByOption) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        // region 构造查询条件
        String nameLikeCondition = permissionSearchForm.getText()
                .map(nameLike -> {
                    params.addValue("like", like(nameLike));
                    return " and p.name like :like ";
                })
                .getOrElse("");

        String moduleCondition = permissionSearchForm.getModule()
                .map(module -> {
                    params.addValue("module", module);
                    return " and p.module = :module ";
                })
                .getOrElse("");

        String isImmutableCondition = permissionSearchForm.getIsImmutable()
                .map(isImmutable -> {
                    params.addValue("is_immutable", isImmutable);
                    return " and p.is_immutable = :is_immutable ";
                })
                .getOrElse("");

        String createByCondition = createByOption
                .map(createBy -> {
                    params.addValue("create_by", createBy);
                    return " and p.create_by = :create_by ";
                })
                .getOrElse("");
        // endregion

        String sql = "select count(0) from permission p where 1 = 1 " + nameLikeCondition +
                moduleCondition + isImmutableCondition + createByCondition;

        return object(sql, Long.class, params);
    }



}
