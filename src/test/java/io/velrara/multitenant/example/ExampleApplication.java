/*
 * Boots a sample resource server that imports the library's multitenant security configuration and
 * supplies the two beans it uses: a tenant lookup and a JWT-to-authorities converter. The tenants
 * are built once from the example.issuer-base property and held in one immutable list that all the
 * lookup methods share. The /whoami endpoint echoes the authenticated principal, so tests can see
 * which name and authorities the security chain produced.
 */
package io.velrara.multitenant.example;

import io.velrara.multitenant.oauth2.config.AbstractJwtGrantedAuthoritiesConverter;
import io.velrara.multitenant.oauth2.config.MultiTenantResourceServerWebSecurityConfiguration;
import io.velrara.multitenant.tenantdetails.TenantDatabaseDetails;
import io.velrara.multitenant.tenantdetails.TenantDatabaseDetailsService;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.oauth2.jwt.Jwt;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Example caller of the library: tenants a and b, whose issuers share one base, and
 * authorities from the token's roles claim.
 */
@SpringBootApplication
@Import(MultiTenantResourceServerWebSecurityConfiguration.class)
@RestController
public class ExampleApplication {

    /**
     * Components take a get prefix so the generated accessors are named getId(), getIssuer() and
     * so on, which the lookups below call.
     */
    record Tenant(String getId, String getIssuer, String getJwkSetUrl, String getDatabase)
        implements TenantDatabaseDetails {
    }

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @Bean
    TenantDatabaseDetailsService tenantDetailsService(@Value("${example.issuer-base}") String base) {
        // For base B, tenant a gets issuer B/a, key set URL B/a/jwks and database db_a.
        List<Tenant> tenants = List.of("a", "b").stream()
            .map(id -> new Tenant(id, base + "/" + id, base + "/" + id + "/jwks", "db_" + id)).toList();
        return new TenantDatabaseDetailsService() {

            @Override
            public List<Tenant> getAll() {
                return tenants;
            }

            @Override
            public Optional<Tenant> getById(String id) {
                return tenants.stream().filter(tenant -> tenant.getId().equals(id)).findFirst();
            }

            @Override
            public Optional<Tenant> getByIssuer(String issuer) {
                // Issuers are matched by exact string equality, so a trailing slash or a
                // difference in case gives an empty result and no tenant.
                return tenants.stream().filter(tenant -> tenant.getIssuer().equals(issuer)).findFirst();
            }
        };
    }

    @Bean
    AbstractJwtGrantedAuthoritiesConverter rolesConverter() {
        return new AbstractJwtGrantedAuthoritiesConverter() {

            @Override
            public Collection<GrantedAuthority> convert(Jwt jwt) {
                // A missing roles claim comes back as null and is replaced by an empty list, so
                // the token yields no authorities rather than an error.
                return AuthorityUtils.createAuthorityList(
                    Optional.ofNullable(jwt.getClaimAsStringList("roles")).orElse(List.of()));
            }
        };
    }

    @GetMapping("/whoami")
    Map<String, Object> whoami(Authentication authentication) {
        // Authorities are flattened to a set of their string names; a token with roles [admin]
        // shows authorities [admin].
        return Map.of("name", authentication.getName(),
            "authorities", AuthorityUtils.authorityListToSet(authentication.getAuthorities()));
    }
}
