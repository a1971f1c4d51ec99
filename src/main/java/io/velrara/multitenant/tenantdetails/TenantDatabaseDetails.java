package io.velrara.multitenant.tenantdetails;

/**
 * Tenant database details, for "database per tenant" multi-tenancy.
 */
public interface TenantDatabaseDetails extends TenantDetails {


    /**
     * Tenant database name for multi-tenant connection.
     *
     * @return database name
     */
    String getDatabase();
}
