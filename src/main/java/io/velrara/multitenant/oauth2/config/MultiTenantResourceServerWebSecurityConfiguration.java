/*
 * Builds Spring Security filter chains for a resource server that accepts JWT bearer tokens from
 * several tenants. One chain is registered under HeaderCondition and picks the tenant from the
 * X-Tenant-Id header; the other is registered under JwtCondition and picks it from the token's
 * issuer through the resolver bean. Both lookups go through TenantDetailsService and hand the
 * found TenantDetails to authenticationManager. That method fills a shared concurrent cache of
 * managers, and each manager applies the optional authorities converter.
 */
package io.velrara.multitenant.oauth2.config;

import io.velrara.multitenant.tenantdetails.TenantDetails;
import io.velrara.multitenant.tenantdetails.TenantDetailsService;
import jakarta.servlet.http.HttpServletRequest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.AuthenticationManagerResolver;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.oauth2.jwt.JwtValidators;
import org.springframework.security.oauth2.jwt.NimbusJwtDecoder;
import org.springframework.security.oauth2.server.resource.InvalidBearerTokenException;
import org.springframework.security.oauth2.server.resource.authentication.JwtAuthenticationConverter;
import org.springframework.security.oauth2.server.resource.authentication.JwtAuthenticationProvider;
import org.springframework.security.oauth2.server.resource.authentication.JwtIssuerAuthenticationManagerResolver;
import org.springframework.security.web.SecurityFilterChain;

/**
 * WebSecurity Configuration for multi-tenant OAuth2 Resource Server using JWT tokens.
 */
@Configuration
public class MultiTenantResourceServerWebSecurityConfiguration {

    /**
     * Optional; with no bean of this type the field stays null and each provider keeps its default
     * authentication converter.
     */
    @Autowired(required = false)
    private AbstractJwtGrantedAuthoritiesConverter authoritiesConverter;

    /**
     * Keyed by List.of(issuer, jwkSetUrl), whose value-based equality lets tenants with the same
     * pair share one manager; concurrent because resolvers run on request threads.
     */
    private final Map<List<String>, AuthenticationManager> authenticationManagers = new ConcurrentHashMap<>();

    /**
     * Registered only when HeaderCondition matches. Every request must be authenticated by a bearer
     * token of the tenant named in the X-Tenant-Id header; no header or an unknown tenant ends in 401.
     */
    @Bean
    @Conditional(HeaderCondition.class)
    public SecurityFilterChain multiTenantHeaderFilterChain(HttpSecurity http,
        TenantDetailsService tenantDetailsService) throws Exception {
        http.authorizeHttpRequests(
            authz -> authz.anyRequest().authenticated());
        // The header value, or null when it is absent, goes straight to getById; an empty result
        // becomes InvalidBearerTokenException.
        http.oauth2ResourceServer(
            oauth2 -> oauth2.authenticationManagerResolver(request -> tenantDetailsService
                    .getById(request.getHeader("X-Tenant-Id")).map(this::authenticationManager)
                    .orElseThrow(() -> new InvalidBearerTokenException("Unknown tenant")))
        );
        return http.build();
    }

    /**
     * Uses whichever AuthenticationManagerResolver bean the context supplies, such as the
     * issuer-based one below.
     */
    @Bean
    @Conditional(JwtCondition.class)
    @ConditionalOnClass(AuthenticationManagerResolver.class)
    public SecurityFilterChain multiTenantJwtFilterChain(HttpSecurity http,
        AuthenticationManagerResolver<HttpServletRequest> authenticationManagerResolver)
        throws Exception {
        http.authorizeHttpRequests(
            authz -> authz.anyRequest().authenticated());
        http.oauth2ResourceServer(
            oauth2 -> oauth2.authenticationManagerResolver(authenticationManagerResolver)
        );
        return http.build();
    }

    /**
     * Finds the tenant by the token's issuer.
     */
    @Bean
    @Conditional(JwtCondition.class)
    public AuthenticationManagerResolver<HttpServletRequest> multiTenantAuthenticationManagerResolver(
        TenantDetailsService tenantDetailsService) {
        // The resolver reads the token's issuer claim and calls this lambda; returning null for an
        // unknown issuer makes it reject the token.
        return new JwtIssuerAuthenticationManagerResolver(
            issuer -> tenantDetailsService.getByIssuer(issuer).map(this::authenticationManager).orElse(null));
    }

    /**
     * Checks tokens by the tenant's JWK set and issuer; authorities by the caller's converter.
     * Built once per issuer and JWK set, so the decoder keeps its cached keys between requests.
     */
    private AuthenticationManager authenticationManager(TenantDetails tenant) {
        // For example, tenants with issuer A and JWK set U build one manager, not two; List.of
        // throws NullPointerException if either value is null.
        return authenticationManagers.computeIfAbsent(List.of(tenant.getIssuer(), tenant.getJwkSetUrl()), key -> {
            NimbusJwtDecoder jwtDecoder = NimbusJwtDecoder.withJwkSetUri(tenant.getJwkSetUrl()).build();
            // Replaces the default validators with defaults plus an issuer check, so a token with
            // another tenant's issuer fails even if its signature verifies.
            jwtDecoder.setJwtValidator(JwtValidators.createDefaultWithIssuer(tenant.getIssuer()));
            JwtAuthenticationProvider provider = new JwtAuthenticationProvider(jwtDecoder);
            // Wraps the shared converter only when one was injected, so authorities extraction is
            // the same for every tenant.
            if (authoritiesConverter != null) {
                JwtAuthenticationConverter authenticationConverter = new JwtAuthenticationConverter();
                authenticationConverter.setJwtGrantedAuthoritiesConverter(authoritiesConverter);
                provider.setJwtAuthenticationConverter(authenticationConverter);
            }
            // The method reference adapts the provider to the single-method AuthenticationManager
            // interface.
            return provider::authenticate;
        });
    }
}
