/*
 * Disables login sessions in bulk, working from a user, a role or a permission. The wider scopes
 * fan out into the narrower ones: a permission goes to the roles holding it, and each role goes to
 * its users. Each user's sessions are then disabled through sessionRepository.disableByUser.
 */
package top.obnora.security.services;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import top.obnora.core.AbstractEither;
import top.obnora.core.ErrorMessage;
import top.obnora.core.Right;
import top.obnora.security.repositories.RolesPermissionsRepository;
import top.obnora.security.repositories.SessionRepository;
import top.obnora.security.repositories.UsersRolesRepository;

@Named
public class SessionHelperService {

    private final SessionRepository sessionRepository;
    private final UsersRolesRepository usersRolesRepository;
    private final RolesPermissionsRepository rolesPermissionsRepository;

    @Inject
    public SessionHelperService(SessionRepository sessionRepository,
                                UsersRolesRepository usersRolesRepository,
                                RolesPermissionsRepository rolesPermissionsRepository) {
        this.sessionRepository = sessionRepository;
        this.usersRolesRepository = usersRolesRepository;
        this.rolesPermissionsRepository = rolesPermissionsRepository;
    }


    public AbstractEither<ErrorMessage, Long> disableByUser(long userId) {
        return Right.apply(
                sessionRepository.disableByUser(userId)
        );
    }


    /**
     * Sums the per-user counts from disableByUser; a Left from that call is folded to 0 rather
     * than stopping the stream. For example, users returning 2 and 3 give Right(5). A role with no
     * users gives Right(0).
     */
    public AbstractEither<ErrorMessage, Long> disableByRole(long roleId) {
        return Right.apply(
                usersRolesRepository.listUsers(roleId)
                        .stream()
                        .mapToLong(user -> disableByUser(user.getId()).fold(errorMessage -> 0L, res -> res))
                        .sum()
        );
    }

    /**
     * The counts returned by disableByRole are thrown away. The result is Right(1) whatever the
     * number of sessions affected, including when no role holds the permission.
     */
    public AbstractEither<ErrorMessage, Integer> disableByPermission(long permissionId) {
        rolesPermissionsRepository.listRole(permissionId)
                .forEach(role -> disableByRole(role.getId()));
        return Right.apply(1);
    }
}
