package top.obnora.security.repositories;

import java.util.List;

import top.obnora.security.models.Role;
import top.obnora.security.models.User;

public interface UsersRolesRepository {
    /**
     * Returns the affected-row count of the insert.
     */
    long assign(long userID, long roleID, long assignBy);

    long unassign(long userID, long roleID);

    long deleteByUser(long userID);

    long deleteByRole(long roleID);

    boolean isExist(long userID, long roleID);

    boolean isRoleRelated(long roleID);

    List<Role> list(long userID);

    /**
     * The reverse of list: the users holding a role.
     */
    List<User> listUsers(long roleId);
}
