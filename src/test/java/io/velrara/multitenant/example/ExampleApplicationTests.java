/*
 * Runs the example application against one in-process mock OAuth2 issuer and checks both
 * tenant-resolution modes end to end through MockMvc. The issuer is started in a static block so
 * its URL exists before the dynamic property source feeds it into the tenant list. Each tenant's
 * tokens are minted by using the tenant id as the issuer id, so their issuer lines up with the
 * configured tenant issuers. The nested class reruns the application with header resolution, where
 * the tenant named in the header must agree with the token.
 */
package io.velrara.multitenant.example;

import static org.springframework.http.HttpHeaders.AUTHORIZATION;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.List;
import java.util.Map;
import no.nav.security.mock.oauth2.MockOAuth2Server;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class ExampleApplicationTests {

    static final MockOAuth2Server issuer = new MockOAuth2Server();

    static {
        issuer.start();
    }

    @DynamicPropertySource
    static void issuerBase(DynamicPropertyRegistry registry) {
        // Strips one trailing slash so that base + "/a" has no doubled slash and equals the issuer
        // the mock server stamps on tokens for id a.
        registry.add("example.issuer-base", () -> issuer.baseUrl().toString().replaceAll("/$", ""));
    }

    static String bearer(String tenant) {
        // The first argument picks the mock issuer id, so bearer("x") yields a validly signed
        // token from an issuer that no tenant is configured for.
        return "Bearer " + issuer.issueToken(tenant, "alice", "api", Map.of("roles", List.of("admin"))).serialize();
    }

    @Autowired
    MockMvc mvc;

    @Test
    void jwtModeTakesTheTenantFromTheIssuer() throws Exception {
        for (String tenant : new String[] {"a", "b"}) {
            mvc.perform(get("/whoami").header(AUTHORIZATION, bearer(tenant)))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.name").value("alice"))
                .andExpect(jsonPath("$.authorities").value("admin"));
        }
        // A token from an unknown issuer and a request with no token must both be rejected with
        // 401 instead of reaching the controller.
        mvc.perform(get("/whoami").header(AUTHORIZATION, bearer("x")))
            .andExpect(status().isUnauthorized());
        mvc.perform(get("/whoami")).andExpect(status().isUnauthorized());
    }

    @Nested
    @TestPropertySource(properties = "multitenant.resolver=header")
    class HeaderMode {

        @Autowired
        MockMvc mvc;

        @Test
        void headerModeTakesTheTenantFromTheHeader() throws Exception {
            String token = bearer("a");
            mvc.perform(get("/whoami").header(AUTHORIZATION, token).header("X-Tenant-Id", "a"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.authorities").value("admin"));
            // A token from tenant a presented under header b is refused, and so is a request that
            // carries no tenant header at all.
            mvc.perform(get("/whoami").header(AUTHORIZATION, token).header("X-Tenant-Id", "b"))
                .andExpect(status().isUnauthorized());
            mvc.perform(get("/whoami").header(AUTHORIZATION, token)).andExpect(status().isUnauthorized());
        }
    }
}
