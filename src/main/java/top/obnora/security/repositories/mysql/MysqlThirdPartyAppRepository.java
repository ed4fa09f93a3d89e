/*
 * Implements the third-party app contract on MySQL through the JDBC helpers inherited from
 * MysqlJDBCSupport, using the templates named SECURITY_DB and SECURITY_NAMED_DB. Reads and deletes
 * bind named parameters through MapSqlParameterSource, while create and update hand the whole form
 * to autoInsert and autoUpdate. Rows read as whole apps map through ThirdPartyAppMapper.DETAIL.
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
import top.obnora.security.forms.ThirdPartyAppForm;
import top.obnora.security.mappers.ThirdPartyAppMapper;
import top.obnora.security.models.ThirdPartyApp;
import top.obnora.security.repositories.ThirdPartyAppRepository;

@Named
public class MysqlThirdPartyAppRepository extends MysqlJDBCSupport implements ThirdPartyAppRepository {
    @Inject
    protected MysqlThirdPartyAppRepository(@Named("SECURITY_DB") JdbcTemplate db, @Named("SECURITY_NAMED_DB") NamedParameterJdbcTemplate namedDB) {
        super(db, namedDB);
    }

    @Override
    public long create(ThirdPartyAppForm.Create form) {
        return autoInsert(form);
    }

    @Override
    public AbstractOption<ThirdPartyApp> option(long id) {
        String sql = "select id, platform, app_id, app_secret, create_at from third_party_app where id = :id";
        return option(sql, ThirdPartyAppMapper.DETAIL, new MapSqlParameterSource("id", id));
    }

    @Override
    public long update(long id, ThirdPartyAppForm.Update form) {
        return autoUpdate(id, form);
    }

    @Override
    public int delete(long id) {
        String sql = "delete from third_party_app where id = :id";
        return update(sql, new MapSqlParameterSource("id", id));
    }

    @Override
    public boolean isExist(long id) {
        String sql = "select count(0) from third_party_app where id = :id";
        // count(0) is read as a Long and compared with zero, so any number of matching rows counts
        // as present.
        return object(sql, Long.class, new MapSqlParameterSource("id", id)) > 0;
    }

    @Override
    public boolean isExistByAppIdAndSecret(String appId, String appSecret) {
        // Both values must match on the same row; a secret that belongs to a different app gives
        // false.
        String sql = "select count(0) from third_party_app where app_id = :appId and app_secret = :appSecret";
        MapSqlParameterSource params = new MapSqlParameterSource("appId", appId);
        params.addValue("appSecret", appSecret);
        return object(sql, Long.class, params) > 0;
    }

    @Override
    public PaginationData<ThirdPartyApp> pageList(ThirdPartyAppForm.Search form, PaginationForm paginationForm) {
        // where 1=1 lets each optional filter be appended as an "and" clause without tracking
        // which clause comes first.
        String sql = "select id, platform, app_id, app_secret, create_at from third_party_app where 1=1";
        MapSqlParameterSource params = new MapSqlParameterSource();
        // A filter binds its parameter and adds its clause only when the option holds a value, and
        // an empty option adds nothing; a form with only an app id yields "... where 1=1 and
        // app_id = :appId order by id".
        sql += form.getPlatform().map(platform -> {
            params.addValue("platform", platform);
            return " and platform = :platform";
        }).getOrElse("");
        sql += form.getAppId().map(appId -> {
            params.addValue("appId", appId);
            return " and app_id = :appId";
        }).getOrElse("");
        // Ordering by id keeps rows in a fixed order from page to page.
        return paged(sql + " order by id", ThirdPartyAppMapper.DETAIL, params, paginationForm);
    }

    /**
     * The app's secret, which signs and checks its signatures.
     */
    @Override
    public AbstractOption<String> secretOptionByAppId(String appId) {
        String sql = "select app_secret from third_party_app where app_id = :appId";
        // Reads through list and keeps the first value, handing null to AbstractOption.apply when
        // no row matches; the query has no order, so duplicate app ids would yield whichever row
        // comes first.
        return AbstractOption.apply(list(sql, String.class, new MapSqlParameterSource("appId", appId)).stream().findFirst().orElse(null));
    }
}
