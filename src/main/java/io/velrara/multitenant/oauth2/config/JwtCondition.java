/*
 * Spring condition that lets an annotated bean or configuration load only when the
 * multitenant.resolver property equals jwt.
 */
package io.velrara.multitenant.oauth2.config;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * Matches when the property multitenant.resolver is "jwt".
 */
public class JwtCondition implements Condition {

    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
        // The literal is compared first, so an unset property (null) simply gives false.
        return "jwt".equals(context.getEnvironment().getProperty("multitenant.resolver"));
    }
}
