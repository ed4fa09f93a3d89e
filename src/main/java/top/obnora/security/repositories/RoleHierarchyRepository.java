/*
 * Stores links from an upper role to a lower role, each with a depth and a creator. A link can be
 * removed by its pair of roles, and every link of a role can be removed by its id. uppers lists
 * the upper roles of a role, optionally filtered by name.
 */
package top.obnora.security.repositories;

import java.util.List;

import top.obnora.core.AbstractOption;
import top.obnora.security.models.Role;

public interface RoleHierarchyRepository {
    void create(long upperRoleID, long lowerRoleID, int depth, long createBy);

    void delete(long upperRoleID, long lowerRoleID);

    boolean isExist(long upperRoleID, long lowerRoleID);

    boolean isRelated(long upperRoleID);

    void delete(long roleID);

    List<Role> uppers(long lowerRoleId, AbstractOption<String> nameLikeOption);
}
