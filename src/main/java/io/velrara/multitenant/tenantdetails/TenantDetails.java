package io.velrara.multitenant.tenantdetails;

/**
 * Tenant details generic type to distinguish between database, database schema or other
 * types of tenants that can be used by clients or resource servers.
 * Base type for the details provided by a {@link TenantDetailsService}.
 */
public interface TenantDetails {

    /**
     * The tenant identifier.
     *
     * @return tenant id
     */
    String getId();

    /**
     * The token issuer of the tenant.
     *
     * @return issuer
     */
    String getIssuer();

    /**
     * URL of the JWK set for this tenant
     *
     * @return jwk set URL
     */
    String getJwkSetUrl();

}
