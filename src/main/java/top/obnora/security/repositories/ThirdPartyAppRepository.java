/*
 * Declares storage for third-party apps: create, read, update and delete by numeric id, a check on
 * an app id and secret pair, paged search, and lookup of an app's secret by its app id;
 * MysqlThirdPartyAppRepository implements it.
 */
package top.obnora.security.repositories;

import top.obnora.core.AbstractOption;
import top.obnora.repository.PaginationData;
import top.obnora.repository.PaginationForm;
import top.obnora.security.forms.ThirdPartyAppForm;
import top.obnora.security.models.ThirdPartyApp;

public interface ThirdPartyAppRepository {
    long create(ThirdPartyAppForm.Create form);

    AbstractOption<ThirdPartyApp> option(long id);

    long update(long id, ThirdPartyAppForm.Update form);

    int delete(long id);

    boolean isExist(long id);

    boolean isExistByAppIdAndSecret(String appId, String appSecret);

    PaginationData<ThirdPartyApp> pageList(ThirdPartyAppForm.Search form, PaginationForm paginationForm);

    AbstractOption<String> secretOptionByAppId(String appId);
}
