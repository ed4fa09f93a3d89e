/*
 * Keeps pairs of mutually incompatible roles, stored as "this" and "that" role ids, and guards
 * actions against them. create, delete and listThatRoles hand the repository's result straight
 * back wrapped in Right, so none of them produces a Left. ifExist is the only guard: callers pass
 * the action to be protected as a supplier.
 */
package top.obnora.security.services;

import com.google.common.collect.Maps;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import top.obnora.core.AbstractEither;
import top.obnora.core.ErrorMessage;
import top.obnora.core.Left;
import top.obnora.core.Right;
import top.obnora.security.models.Role;
import top.obnora.security.repositories.SSDRepository;

@Named
public class SSDService {

    private final SSDRepository ssdRepository;

    @Inject
    public SSDService(SSDRepository ssdRepository) {
        this.ssdRepository = ssdRepository;
    }

    public AbstractEither<ErrorMessage, Integer> create(long thisRoleId, long thatRoleId, long createBy) {
        return Right.apply(ssdRepository.create(thisRoleId, thatRoleId, createBy)
        );
    }

    public AbstractEither<ErrorMessage, Integer> delete(long thisRoleId, long thatRoleId) {
        return Right.apply(
                ssdRepository.delete(thisRoleId, thatRoleId)
        );
    }

    public AbstractEither<ErrorMessage, List<Role>> listThatRoles(long thisRoleId) {
        return Right.apply(
                ssdRepository.listThatRoles(thisRoleId)
        );
    }

    /**
     * When ssdRepository.isExist(userId, thatRoleId) is true, the supplier is never run. The names
     * of the roles returned by listIncompatibility go into the INCOMPATIBILITY error under the
     * "roles" key. Otherwise the supplier's own result is returned unchanged.
     */
    public <T> AbstractEither<ErrorMessage, T> ifExist(long userId, long thatRoleId, Supplier<AbstractEither<ErrorMessage, T>> supplier) {
        if (ssdRepository.isExist(userId, thatRoleId)) {
            List<Role> roles = ssdRepository.listIncompatibility(userId, thatRoleId);
            Map<String, Object> params = Maps.newHashMap();
            params.put("roles", roles.stream().map(Role::getName).collect(Collectors.toList()));
            return Left.apply(Role.Errors.INCOMPATIBILITY.applyParameters(params));
        }
        return supplier.get();
    }
}
