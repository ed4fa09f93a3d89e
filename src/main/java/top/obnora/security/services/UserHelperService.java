/*
 * Guard helpers for user data, plus thin user lookups. Each if* method runs the supplied action
 * only when its repository check passes, and otherwise returns the matching User error without
 * calling the supplier. Lookups map an empty repository option to User NOT_FOUND.
 * isContainsRoleCode backs the admin-role shortcut in SessionService.
 */
package top.obnora.security.services;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.time.LocalDate;
import java.util.function.Supplier;

import top.obnora.core.AbstractEither;
import top.obnora.core.AbstractOption;
import top.obnora.core.ErrorMessage;
import top.obnora.core.Left;
import top.obnora.core.Right;
import top.obnora.security.models.User;
import top.obnora.security.repositories.UserRepository;
import top.obnora.security.repositories.UsersRolesRepository;

@Named
public class UserHelperService {

    private final UserRepository userRepository;
    private final UsersRolesRepository usersRolesRepository;

    @Inject
    public UserHelperService(UserRepository userRepository,
                             UsersRolesRepository usersRolesRepository) {
        this.userRepository = userRepository;
        this.usersRolesRepository = usersRolesRepository;
    }

    /**
     * Used before storing a mobile number: it fails with MOBILE_EXIST when the number is already
     * taken. The email and code guards below follow the same pattern.
     */
    public <T> AbstractEither<ErrorMessage, T> ifMobileNotExist(String mobile, Supplier<AbstractEither<ErrorMessage, T>> supplier) {
        if (userRepository.isMobileExist(mobile)) {
            return Left.apply(User.Errors.MOBILE_EXIST);
        }
        return supplier.get();
    }

    public <T> AbstractEither<ErrorMessage, T> ifEmailNotExist(String email, Supplier<AbstractEither<ErrorMessage, T>> supplier) {
        if (userRepository.isEmailExist(email)) {
            return Left.apply(User.Errors.EMAIL_EXIST);
        }
        return supplier.get();
    }

    public <T> AbstractEither<ErrorMessage, T> ifCodeNotExist(String code, Supplier<AbstractEither<ErrorMessage, T>> supplier) {
        if (userRepository.isCodeExist(code)) {
            return Left.apply(User.Errors.CODE_EXIST);
        }
        return supplier.get();
    }

    public <T> AbstractEither<ErrorMessage, T> ifExist(long userID, Supplier<AbstractEither<ErrorMessage, T>> supplier) {
        if (userRepository.isExist(userID)) {
            return supplier.get();
        }
        return Left.apply(User.Errors.NOT_FOUND);
    }

    /**
     * An empty option skips the existence check and runs the supplier directly. Only a present id
     * must exist in the repository.
     */
    public <T> AbstractEither<ErrorMessage, T> ifExist(AbstractOption<Long> userIDOption, Supplier<AbstractEither<ErrorMessage, T>> supplier) {
        if (userIDOption.isDefined()) {
            if (userRepository.isExist(userIDOption.get())) {
                return supplier.get();
            }
            return Left.apply(User.Errors.NOT_FOUND);
        }
        return supplier.get();
    }

    public AbstractEither<ErrorMessage, Long> updateBirthAndGender(long id, LocalDate birth, User.Gender gender) {
        return Right.apply(
                userRepository.updateBirthAndGender(id, birth, gender)
               );
    }

    public AbstractEither<ErrorMessage, User> get(long userID) {
        return userRepository.detailOption(userID)
                .toRight(User.Errors.NOT_FOUND);
    }

    /**
     * Two essential lookups exist: this one finds the user by id, and the next one by mobile
     * number through getAccountByMobile.
     */
    public AbstractEither<ErrorMessage, User> getEssential(long userID) {
        return userRepository.essentialOption(userID)
                .toRight(User.Errors.NOT_FOUND);
    }

    public AbstractEither<ErrorMessage, User> getEssential(String mobile) {
        return userRepository.getAccountByMobile(mobile)
                .toRight(User.Errors.NOT_FOUND);
    }

    /**
     * Looks only at roles assigned to the user directly, not the upper roles the hierarchy would
     * add. The match is an exact, case-sensitive equals on the role code.
     */
    public boolean isContainsRoleCode(long userId, String roleCode) {
        return usersRolesRepository.list(userId).stream().anyMatch(r -> r.getCode().equals(roleCode));
    }

}
