/*
 * Spring condition that lets an annotated bean or configuration load only when the
 * multitenant.resolver property equals header.
 */
package io.velrara.multitenant.oauth2.config;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * Matches when the property multitenant.resolver is "header".
 */
public class HeaderCondition implements Condition {

    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
        // The literal is compared first, so an unset property (null) simply gives false.
        return "header".equals(context.getEnvironment().getProperty("multitenant.resolver"));
    }
}
