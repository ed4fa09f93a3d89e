/*
 * Manages registered third-party apps: create, read, update, paged listing and batch delete. It
 * also checks an app's id and secret and issues signatures for apps. Repository results are
 * wrapped in Right; missing apps become ThirdPartyApp NOT_FOUND. Signatures are made with the
 * secret looked up by app id.
 */
package top.obnora.security.services;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.Arrays;
import java.util.function.Supplier;

import org.springframework.transaction.support.TransactionTemplate;

import top.obnora.core.AbstractEither;
import top.obnora.core.ErrorMessage;
import top.obnora.core.Left;
import top.obnora.core.Right;
import top.obnora.repository.PaginationData;
import top.obnora.repository.PaginationForm;
import top.obnora.security.forms.IdsForm;
import top.obnora.security.forms.ThirdPartyAppForm;
import top.obnora.security.models.ThirdPartyApp;
import top.obnora.security.repositories.ThirdPartyAppRepository;
import top.obnora.security.utils.SignatureUtil;

@Named
public class ThirdPartyAppService {
    private final ThirdPartyAppRepository thirdPartyAppRepository;
    /**
     * The "BUSINESS_TT" template, used so that a batch delete runs in a single transaction.
     */
    private final TransactionTemplate transactionTemplate;
    private final UserService userService;

    @Inject
    public ThirdPartyAppService(ThirdPartyAppRepository thirdPartyAppRepository,
                                @Named("BUSINESS_TT") TransactionTemplate transactionTemplate,
                                UserService userService) {
        this.thirdPartyAppRepository = thirdPartyAppRepository;
        this.transactionTemplate = transactionTemplate;
        this.userService = userService;
    }

    /**
     * Only the form reaches the repository; the result is the repository's return value.
     */
    public AbstractEither<ErrorMessage, Long> create(long optUserId, ThirdPartyAppForm.Create form) {
        return Right.apply(
                thirdPartyAppRepository.create(form)
        );
    }

    public AbstractEither<ErrorMessage, ThirdPartyApp> get(Long id) {
        return thirdPartyAppRepository.option(id)
                .toRight(ThirdPartyApp.Errors.NOT_FOUND);
    }

    public AbstractEither<ErrorMessage, Long> update(long optUserId, long id, ThirdPartyAppForm.Update form) {
        return Right.apply(
                thirdPartyAppRepository.update(id, form)
        );
    }

    /**
     * Each id is deleted in the same transaction, and the per-id counts are summed. An empty id
     * array gives Right(0).
     */
    public AbstractEither<ErrorMessage, Integer> delete(IdsForm ids) {
        return transactionTemplate.execute(
                status ->
                        Right.apply(
                                Arrays.stream(ids.getIds())
                                        .mapToInt(thirdPartyAppRepository::delete)
                                        .sum()
                        )
        );
    }

    public AbstractEither<ErrorMessage, Boolean> isExist(long id) {
        return Right.apply(
                thirdPartyAppRepository.isExist(id)
        );
    }

    /**
     * The supplier runs only when the repository matches both the app id and the secret together.
     */
    public <T> AbstractEither<ErrorMessage, T> ifExistByAppIdAndSecret(
            ThirdPartyAppForm.Token form,
            Supplier<AbstractEither<ErrorMessage, T>> supplier) {
        return thirdPartyAppRepository.isExistByAppIdAndSecret(form.getAppId(), form.getAppSecret()) ?
                supplier.get() :
                Left.apply(ThirdPartyApp.Errors.NOT_FOUND);
    }

    public AbstractEither<ErrorMessage, PaginationData<ThirdPartyApp>> pageList(ThirdPartyAppForm.Search form, PaginationForm paginationForm) {
        return Right.apply(
                thirdPartyAppRepository.pageList(form, paginationForm)
        );
    }

    /**
     * The signature lasts 60*60*24*7*1000 = 604,800,000 ms, which is seven days. An unknown app id
     * skips signing and returns the NOT_FOUND Left from getSecretByAppId unchanged.
     */
    public AbstractEither<ErrorMessage, String> generateSignature(ThirdPartyAppForm.Token form) {
        return getSecretByAppId(form.getAppId())
                .fold(Left::apply,
                        appSecret -> Right.apply(SignatureUtil.generateSignature(form.getAppId(), appSecret, 60L * 60 * 24 * 7 * 1000))
                );
    }

    /**
     * The secret of the app with this app id, which signs and checks its signatures.
     */
    public AbstractEither<ErrorMessage, String> getSecretByAppId(String appId) {
        return thirdPartyAppRepository.secretOptionByAppId(appId)
                .toRight(ThirdPartyApp.Errors.NOT_FOUND);
    }

}
