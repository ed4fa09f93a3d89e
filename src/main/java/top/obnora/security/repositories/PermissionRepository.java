/*
 * Stores permissions. Lookups return options, either by id alone or by id and creator. Paged
 * listing and count accept an optional creator filter, so a caller can limit the results to
 * permissions created by one user. list(roleId) returns the permissions linked to one role.
 */
package top.obnora.security.repositories;

import java.util.List;

import top.obnora.core.AbstractOption;
import top.obnora.repository.PaginationData;
import top.obnora.repository.PaginationForm;
import top.obnora.security.forms.PermissionForm;
import top.obnora.security.forms.PermissionSearchForm;
import top.obnora.security.forms.PermissionUpdateForm;
import top.obnora.security.models.Permission;

public interface PermissionRepository {
    /**
     * isImmutable is fixed here at creation, and later changes go through PermissionUpdateForm
     * instead of PermissionForm.
     */
    long create(PermissionForm form, boolean isImmutable, long createBy);

    long delete(long id);

    long update(long id, PermissionUpdateForm form);

    boolean isExist(long id);

    AbstractOption<Permission> option(long id);

    AbstractOption<Permission> option(long id, long createBy);

    PaginationData<Permission> list(PermissionSearchForm permissionSearchForm, AbstractOption<Long> createByOption, PaginationForm paginationForm);

    List<Permission> list(long roleId);

    long count(PermissionSearchForm permissionSearchForm, AbstractOption<Long> createByOption);
}
