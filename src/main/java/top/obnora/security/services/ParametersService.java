/*
 * Manages parameters keyed by a string, over ParametersRepository. Creation refuses a key already
 * in use, and lookups by id or by key turn an empty option into NOT_FOUND. Delete works through a
 * list of ids, one repository call each.
 */
package top.obnora.security.services;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.Arrays;

import top.obnora.core.AbstractEither;
import top.obnora.core.ErrorMessage;
import top.obnora.core.Left;
import top.obnora.core.Right;
import top.obnora.repository.PaginationData;
import top.obnora.repository.PaginationForm;
import top.obnora.security.forms.IdsForm;
import top.obnora.security.forms.ParametersForm;
import top.obnora.security.models.Parameters;
import top.obnora.security.repositories.ParametersRepository;

@Named
public class ParametersService {
    private final ParametersRepository parametersRepository;

    @Inject
    public ParametersService(ParametersRepository parametersRepository) {
        this.parametersRepository = parametersRepository;
    }

    /**
     * Refuses a key that another parameter has.
     */
    public AbstractEither<ErrorMessage, Long> create(ParametersForm.Create form) {
        if (parametersRepository.hasKey(form.getKey())) {
            return Left.apply(Parameters.Errors.EXIST);
        }
        return Right.apply(parametersRepository.create(form));
    }

    public AbstractEither<ErrorMessage, PaginationData<Parameters>> list(ParametersForm.Search search, PaginationForm form) {
        return Right.apply(parametersRepository.list(search, form));
    }

    public AbstractEither<ErrorMessage, Parameters> get(long id) {
        return parametersRepository.option(id).toRight(Parameters.Errors.NOT_FOUND);
    }

    public AbstractEither<ErrorMessage, Parameters> get(String key) {
        return parametersRepository.option(key).toRight(Parameters.Errors.NOT_FOUND);
    }

    /**
     * Unlike create, update does not test the key against other parameters.
     */
    public AbstractEither<ErrorMessage, Long> update(long id, ParametersForm.Update form) {
        return Right.apply(parametersRepository.update(id, form));
    }

    /**
     * Deletes every id in the form and gives the number of rows removed.
     */
    public AbstractEither<ErrorMessage, Integer> delete(IdsForm ids) {
        // Each id is deleted in its own call and the returned counts are summed; for ids {4, 9,
        // 12}, if the call for 9 reports 0 rows the result is 1+0+1=2. An empty array gives 0.
        return Right.apply(Arrays.stream(ids.getIds()).mapToInt(parametersRepository::delete).sum());
    }
}
