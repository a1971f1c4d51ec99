package io.velrara.multitenant.tenantdetails;

/**
 * Tenant schema details, for "db schemas per tenant" multi-tenancy.
 */
public interface TenantSchemaDetails extends TenantDetails {

    /**
     * Tenant schema name for multi-tenant connection.
     *
     * @return database schema name
     */
    String getSchema();

}
