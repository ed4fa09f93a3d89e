/*
 * Stores roles: lookup and existence checks by id or by code, paged listing and count with an
 * optional creator filter, and separate enable and disable calls besides the general update.
 */
package top.obnora.security.repositories;

import top.obnora.core.AbstractOption;
import top.obnora.repository.PaginationData;
import top.obnora.repository.PaginationForm;
import top.obnora.security.forms.RoleForm;
import top.obnora.security.forms.RoleSearchForm;
import top.obnora.security.forms.RoleUpdateForm;
import top.obnora.security.models.Role;

public interface RoleRepository {
    long create(RoleForm roleForm, long createBy);

    long delete(long roleID);

    /**
     * Updates take RoleUpdateForm, which is separate from the RoleForm used at creation.
     */
    long update(long roleID, RoleUpdateForm roleUpdateForm);

    AbstractOption<Role> option(long roleID);

    AbstractOption<Role> option(String roleCode);

    boolean isExist(long roleID);

    boolean isExist(String code);

    PaginationData<Role> list(RoleSearchForm roleSearchForm, AbstractOption<Long> createByOption, PaginationForm paginationForm);

    long count(RoleSearchForm roleSearchForm, AbstractOption<Long> createByOption);

    int enable(long id);

    int disabled(long id);
}
