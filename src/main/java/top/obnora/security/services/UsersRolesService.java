/*
 * Assigns and removes user roles through UsersRolesRepository, and disables the user's sessions
 * through SessionHelperService whenever those roles change. assign first refuses a user-role pair
 * that already exists, then defers to SSDService.ifExist before touching sessions or writing.
 */
package top.obnora.security.services;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.List;
import java.util.function.Supplier;

import top.obnora.core.AbstractEither;
import top.obnora.core.ErrorMessage;
import top.obnora.core.Left;
import top.obnora.core.Right;
import top.obnora.security.models.Role;
import top.obnora.security.models.User;
import top.obnora.security.repositories.UsersRolesRepository;

@Named
public class UsersRolesService {
  private final UsersRolesRepository usersRolesRepository;
  private final SSDService ssdService;
  private final SessionHelperService sessionHelperService;

  @Inject
  public UsersRolesService(UsersRolesRepository usersRolesRepository, SSDService ssdService, SessionHelperService sessionHelperService) {
    this.usersRolesRepository = usersRolesRepository;
    this.ssdService = ssdService;
    this.sessionHelperService = sessionHelperService;
  }

  public AbstractEither<ErrorMessage, Long> assign(long userId, long roleId, long assignBy) {
    // The duplicate check runs before the SSD check, and sessions are disabled only when both let
    // the supplier run.
    return ifNotExist(userId, roleId, () -> ssdService.ifExist(userId, roleId, () -> {
      // 创建或更新用户角色则删除该用户的所有会话以更新权限
      sessionHelperService.disableByUser(userId);
      return Right.apply(usersRolesRepository.assign(userId, roleId, assignBy));
    }));
  }

  public AbstractEither<ErrorMessage, Long> unassign(long userId, long roleId) {
    // Sessions are disabled before the row is removed, even when the pairing did not exist.
    sessionHelperService.disableByUser(userId);
    return Right.apply(usersRolesRepository.unassign(userId, roleId));
  }

  public AbstractEither<ErrorMessage, Long> deleteByUser(long userId) {
    sessionHelperService.disableByUser(userId);
    return Right.apply(usersRolesRepository.deleteByUser(userId));
  }

  public AbstractEither<ErrorMessage, List<Role>> list(long userId) {
    return Right.apply(usersRolesRepository.list(userId));
  }

  public AbstractEither<ErrorMessage, List<User>> listUsers(long roleId) {
    return Right.apply(usersRolesRepository.listUsers(roleId));
  }

  public <T> AbstractEither<ErrorMessage, T> ifNotExist(long userId, long roleId, Supplier<AbstractEither<ErrorMessage, T>> supplier) {
    // An existing pair returns Role.Errors.EXIST without calling the supplier.
    if (usersRolesRepository.isExist(userId, roleId)) {
      return Left.apply(Role.Errors.EXIST);
    } else {
      return supplier.get();
    }
  }
}
