/*
 * Declares how a session's set of role ids is stored and read back page by page.
 */
package top.obnora.security.repositories;

import java.util.List;
import java.util.Set;

import top.obnora.repository.PaginationForm;

public interface SessionsRolesRepository {
    long create(String sessionID, Set<Long> roleIDs);

    List<Long> listRoleID(String sessionID, PaginationForm paginationForm);
}
