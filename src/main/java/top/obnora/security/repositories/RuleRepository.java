/*
 * Declares storage for rules: an id check, a check for a rule matching a form, creation, and
 * deletion one at a time or by permission. It also covers a single lookup wrapped in an option, a
 * list scoped to a permission with a matching count, and a list taking user and role options.
 */
package top.obnora.security.repositories;

import java.util.List;

import top.obnora.core.AbstractOption;
import top.obnora.security.forms.EntityIdSearchForm;
import top.obnora.security.forms.RuleForm;
import top.obnora.security.models.Rule;

public interface RuleRepository {
    boolean isExist(long id);

    boolean isFormExist(RuleForm form);

    long create(RuleForm form);

    long delete(long id);

    long deleteByPermission(long permissionID);

    boolean isPermissionRelated(long permissionID);

    AbstractOption<Rule> option(long id);

    List<Rule> list(long permissionID, EntityIdSearchForm entityIdSearchForm);

    long count(long permissionID, EntityIdSearchForm entityIdSearchForm);

    List<Rule> list(AbstractOption<Long> userIdOption, AbstractOption<Long> roleIdOption);
}
