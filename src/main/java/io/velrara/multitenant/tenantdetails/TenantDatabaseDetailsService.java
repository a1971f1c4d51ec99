package io.velrara.multitenant.tenantdetails;

import java.util.Optional;

/**
 * Tenant details service interface, to customize the accessor of tenant details or to adhere with
 * {@link TenantDatabaseDetails} type.
 * To be used for multi-tenant implementations of "database-per-tenant"
 */
public interface TenantDatabaseDetailsService extends TenantDetailsService {

    /**
     * These covariant overrides narrow results to TenantDatabaseDetails, so callers reach
     * getDatabase() without casting.
     */
    @Override
    Iterable<? extends TenantDatabaseDetails> getAll();

    @Override
    Optional<? extends TenantDatabaseDetails> getById(String id);

    @Override
    Optional<? extends TenantDatabaseDetails> getByIssuer(String issuer);
}
