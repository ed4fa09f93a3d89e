/*
 * Assigns roles to users and removes them. Each call runs inside SessionService.ifHasPermission
 * with the caller's session id and Role.Rules.ASSIGN, so the same rule governs both directions.
 */
package top.obnora.security.facades;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import top.obnora.core.AbstractEither;
import top.obnora.core.ErrorMessage;
import top.obnora.security.models.Role;
import top.obnora.security.models.Session;
import top.obnora.security.services.SessionService;
import top.obnora.security.services.UsersRolesService;

@Named
public class UsersRolesFacade {
    private final UsersRolesService usersRolesService;
    private final SessionService sessionService;

    @Inject
    public UsersRolesFacade(UsersRolesService usersRolesService, SessionService sessionService) {
        this.usersRolesService = usersRolesService;
        this.sessionService = sessionService;
    }

    // is this session user have permission
    public AbstractEither<ErrorMessage, Long> assign(Session session, long userId, long roleId) {
        // assign receives the caller's user id as a third argument, while unassign gets only the
        // user and role ids.
        return this.sessionService.ifHasPermission(session.getId(), Role.Rules.ASSIGN, () -> this.usersRolesService.assign(userId, roleId, session.getUserId()));
    }

    // is this session user have permission
    public AbstractEither<ErrorMessage, Long> unassign(Session session, long userId, long roleId) {
        return this.sessionService.ifHasPermission(session.getId(), Role.Rules.ASSIGN,
                () -> this.usersRolesService.unassign(userId, roleId));
    }
}
