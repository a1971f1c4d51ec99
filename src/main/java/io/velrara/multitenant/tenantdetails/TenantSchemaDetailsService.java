package io.velrara.multitenant.tenantdetails;

import java.util.Optional;

/**
 * Tenant details service interface, to customize the accessor of tenant details or to adhere with
 * {@link TenantSchemaDetails} type.
 * To be used for multi-tenant implementations of "schema-per-tenant"
 */
public interface TenantSchemaDetailsService extends TenantDetailsService {

    /**
     * These covariant overrides narrow results to TenantSchemaDetails, so callers reach
     * getSchema() without casting.
     */
    @Override
    Iterable<? extends TenantSchemaDetails> getAll();

    @Override
    Optional<? extends TenantSchemaDetails> getById(String id);

    @Override
    Optional<? extends TenantSchemaDetails> getByIssuer(String issuer);

}
