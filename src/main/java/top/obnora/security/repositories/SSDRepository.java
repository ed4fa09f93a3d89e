/*
 * Declares storage for pairs of roles, each recorded with its creator, with lookups from one role
 * of the pair and from a user plus a role.
 */
package top.obnora.security.repositories;

import java.util.List;

import top.obnora.security.models.Role;

public interface SSDRepository {
    int create(long thisRoleId, long thatRoleId, long createBy);

    List<Role> listThatRoles(long thisRoleId);

    List<Role> listIncompatibility(long userId, long thatRoleId);

    int delete(long thisRoleId, long thatRoleId);

    boolean isExist(long userId, long thatRoleId);
}
