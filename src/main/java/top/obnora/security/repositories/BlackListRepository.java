/*
 * Reads and writes blacklist entries: filtered listing, creation of one user's entries from a list
 * of operation keys, removal of every entry for a user, and lookup of a user's entry that matches
 * a checked Rule.Constant.
 */
package top.obnora.security.repositories;

import java.util.List;

import top.obnora.core.AbstractOption;
import top.obnora.security.forms.BlackListQueryForm;
import top.obnora.security.forms.OperationPkForm;
import top.obnora.security.models.BlackList;
import top.obnora.security.models.Rule;

public interface BlackListRepository {
    List<BlackList> list(BlackListQueryForm queryForm);

    /**
     * One creator, user and remark apply to every operation key in pkForms, and the result is an
     * int array rather than a single count.
     */
    int[] create(long createBy, long userId, List<OperationPkForm> pkForms, String remark);

    int deleteByUser(long userId);

    AbstractOption<BlackList> getByRule(long userId, Rule.Constant constant);
}
