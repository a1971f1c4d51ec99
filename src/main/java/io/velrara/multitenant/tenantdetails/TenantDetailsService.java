package io.velrara.multitenant.tenantdetails;

import java.util.Optional;

/**
 * Tenant details service interface, to customize the accessor of tenant details or to adhere with
 * {@link TenantDetails} type.
 */
public interface TenantDetailsService {

    Iterable<? extends TenantDetails> getAll();

    /**
     * Empty Optional when no tenant matches the given id.
     */
    Optional<? extends TenantDetails> getById(String id);

    /**
     * Looks up the tenant by token issuer instead of id.
     */
    Optional<? extends TenantDetails> getByIssuer(String issuer);
}
