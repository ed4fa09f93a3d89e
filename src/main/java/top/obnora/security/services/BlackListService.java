package top.obnora.security.services;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.List;

import top.obnora.core.AbstractEither;
import top.obnora.core.ErrorMessage;
import top.obnora.core.Right;
import top.obnora.security.forms.BlackListQueryForm;
import top.obnora.security.forms.OperationPkForm;
import top.obnora.security.models.BlackList;
import top.obnora.security.models.Rule;
import top.obnora.security.repositories.BlackListRepository;

/**
 * Service over the blacklist repository that wraps results in an Either. Only getByRule can return
 * a Left.
 */
@Named
public class BlackListService {
    private final BlackListRepository blackListRepository;

    @Inject
    public BlackListService(BlackListRepository blackListRepository) {
        this.blackListRepository = blackListRepository;
    }

    /**
     * Blocks the user from each of the operations; one entry per operation.
     */
    public AbstractEither<ErrorMessage, int[]> create(long createBy, long userId, List<OperationPkForm> pkForms, String remark) {
        // The result is always a Right; any exception from the repository propagates to the caller
        // instead of becoming a Left.
        return Right.apply(blackListRepository.create(createBy, userId, pkForms, remark));
    }

    /**
     * The user's entry for this rule, or NOT_FOUND when the user is not blocked from it.
     */
    public AbstractEither<ErrorMessage, BlackList> getByRule(long userId, Rule.Constant constant) {
        return blackListRepository.getByRule(userId, constant).toRight(BlackList.Errors.NOT_FOUND);
    }

    public AbstractEither<ErrorMessage, List<BlackList>> list(BlackListQueryForm queryForm) {
        // The result is always a Right, whatever the filters on the form match.
        return Right.apply(blackListRepository.list(queryForm));
    }
}
