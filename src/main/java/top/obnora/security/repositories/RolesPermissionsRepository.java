/*
 * Declares the storage contract for links between roles and permissions: assigning and removing
 * one pair, bulk removal by either side, existence checks, and lookups from one side to the other.
 */
package top.obnora.security.repositories;

import java.util.List;

import top.obnora.security.models.Permission;
import top.obnora.security.models.Role;

public interface RolesPermissionsRepository {
    long assign(long roleID, long permissionID, long assignBy);

    long unassign(long roleID, long permissionID);

    void deleteByRole(long roleID);

    void deleteByPermission(long permissionID);

    boolean isExist(long roleID, long permissionID);

    boolean isRoleRelated(long roleID);

    boolean isPermissionRelated(long permissionID);

    List<Permission> list(long roleID);

    List<Role> listRole(long permissionId);

    long count(long roleID);
}
