/*
 * Form type with no fields or methods of its own.
 */
package top.obnora.security.forms;

public class RolePermissionForm {
}
