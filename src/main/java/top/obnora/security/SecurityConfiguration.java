/*
 * Wires the security module into Spring. Each JDBC and transaction template is built over the one
 * injected data source or transaction manager. The constructor keeps the white-list property and
 * the session and third-party-app services only so that addInterceptors can build the two
 * interceptors from them. The seed runner runs once the context has started. It creates the
 * administrator user first, because that user's id is the creator passed to every later call.
 */
package top.obnora.security;

import java.util.List;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.ApplicationRunner;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

import top.obnora.core.ResultMap;
import top.obnora.security.forms.RoleForm;
import top.obnora.security.forms.UserForm;
import top.obnora.security.repositories.ModuleRepository;
import top.obnora.security.services.RoleService;
import top.obnora.security.services.SessionService;
import top.obnora.security.services.ThirdPartyAppService;
import top.obnora.security.services.UserService;
import top.obnora.security.services.UsersRolesService;

/**
 * Provides the named beans that the classes inject, all over the one data source, guards every
 * request with the interceptors and seeds an empty database.
 */
@Configuration
public class SecurityConfiguration implements WebMvcConfigurer {

    /**
     * The raw value of security.white_list, passed unchanged to SecurityInterceptor.
     */
    private final String whiteList;
    private final SessionService sessionService;
    private final ThirdPartyAppService thirdPartyAppService;

    public SecurityConfiguration(@Value("${security.white_list}") String whiteList,
                                 SessionService sessionService,
                                 ThirdPartyAppService thirdPartyAppService) {
        this.whiteList = whiteList;
        this.sessionService = sessionService;
        this.thirdPartyAppService = thirdPartyAppService;
    }

    /**
     * The bean methods are static, so Spring can create these beans without first building this
     * configuration and its injected services.
     */
    @Bean("SECURITY_DB")
    static JdbcTemplate securityDB(DataSource dataSource) {
        return new JdbcTemplate(dataSource);
    }

    @Bean("SECURITY_NAMED_DB")
    static NamedParameterJdbcTemplate securityNamedDB(DataSource dataSource) {
        return new NamedParameterJdbcTemplate(dataSource);
    }

    /**
     * SECURITY_TT and BUSINESS_TT share the same transaction manager and default settings. They
     * are separate beans only so that callers can pick one by qualifier.
     */
    @Bean("SECURITY_TT")
    static TransactionTemplate securityTT(PlatformTransactionManager transactionManager) {
        return new TransactionTemplate(transactionManager);
    }

    @Bean("BUSINESS_TT")
    static TransactionTemplate businessTT(PlatformTransactionManager transactionManager) {
        return new TransactionTemplate(transactionManager);
    }

    /**
     * Extra fields per user id, which the larger program fills in; empty here.
     */
    @Bean
    static ResultMap<Long> userMetaInfo() {
        return new ResultMap<>();
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // Registered first, so its preHandle runs before the external interceptor's. Neither
        // interceptor is given path patterns here, so both see every request that Spring MVC
        // handles.
        registry.addInterceptor(new SecurityInterceptor(whiteList, sessionService));
        registry.addInterceptor(new SecurityExternalInterceptor(thirdPartyAppService));
    }

    @Override
    public void addArgumentResolvers(List<HandlerMethodArgumentResolver> resolvers) {
        // Added to the custom resolvers that Spring consults when it fills handler method
        // parameters.
        resolvers.add(new SessionResolver());
    }

    /**
     * On a database without module SECURITY: the module's entities, operations and rules, then
     * the first administrator, holding the administrator role.
     */
    @Bean
    ApplicationRunner securitySeed(ModuleRepository moduleRepository,
                                   SecurityInitializer securityInitializer,
                                   UserService userService,
                                   RoleService roleService,
                                   UsersRolesService usersRolesService,
                                   @Value("${security.admin_code}") String adminCode,
                                   @Value("${security.admin_role_code}") String adminRoleCode) {
        return args -> {
            // The presence of module SECURITY marks a seeded database, so each later start returns
            // here and creates no second administrator.
            if (moduleRepository.isExist(SecurityConstants.MODULE)) {
                return;
            }
            securityInitializer.init();
            UserForm userForm = new UserForm();
            userForm.setCode(adminCode);
            // The admin code also serves as the display name. No password is set on this form.
            userForm.setName(adminCode);
            // The new id acts as both subject and creator below, so the first administrator is
            // recorded as creator of its own role and role assignment.
            long userId = userService.create(userForm).get();
            RoleForm roleForm = new RoleForm();
            roleForm.setCode(adminRoleCode);
            roleForm.setName(adminRoleCode);
            roleService.create(roleForm, userId);
            // The role is read back by its code to get its id, because the result of create is not
            // used.
            usersRolesService.assign(userId, roleService.get(adminRoleCode).get().getId(), userId);
        };
    }
}
