package vivid.lib.rest;

import com.atlassian.sal.api.message.I18nResolver;

import io.github.classgraph.ClassGraph;
import io.github.classgraph.ScanResult;
import io.swagger.v3.core.util.Json;
import io.swagger.v3.jaxrs2.Reader;
import io.swagger.v3.oas.integration.SwaggerConfiguration;
import io.swagger.v3.oas.models.Components;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.info.Info;
import io.swagger.v3.oas.models.security.SecurityScheme;
import io.swagger.v3.oas.models.servers.Server;
import io.vavr.control.Option;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.Path;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import vivid.lib.ProductIdentity;
import vivid.lib.messages.VTE19InternalError;

/**
 * The OpenAPI definition of the REST resources, read from their swagger annotations on the first
 * request and then served from memory. The server URL is the REST base URL of that first request.
 */
public class OpenAPIDefinitionCache {
    private static final String RESOURCE_PACKAGE = "vivid.trace.rest";

    private static String openAPIDefinitionJson;

    private OpenAPIDefinitionCache() {}

    /**
     * 200 with the definition as JSON, or 500 with a VTE19 message when it cannot be produced. A
     * failure is not cached, so the next request tries again.
     */
    public static Response getOpenAPIDefinition(
            I18nResolver i18nResolver,
            UriInfo uriInfo,
            ProductIdentity productIdentity) {
        try {
            return Response
                    .ok(openAPIDefinitionJson(uriInfo, productIdentity), MediaType.APPLICATION_JSON_TYPE)
                    .build();
        } catch (Exception e) {
            return Rest.responseWithMessage(
                    Response.Status.INTERNAL_SERVER_ERROR,
                    VTE19InternalError.message(Option.of(i18nResolver), "Could not produce the OpenAPI definition", e));
        }
    }

    private static synchronized String openAPIDefinitionJson(UriInfo uriInfo, ProductIdentity productIdentity) throws Exception {
        if (openAPIDefinitionJson == null) {
            // Paths start with "/", so the base URL's trailing slash is dropped.
            String serverUrl = uriInfo.getBaseUri().toString().replaceAll("/+$", "");
            Components components = new Components();
            // Each security requirement the resources name is a role reached by HTTP Basic
            // authentication as a user who holds it.
            for (String name : Arrays.asList(
                    vivid.lib.rest.OpenAPI.SECURITY_REQUIREMENT_CONFLUENCE_ADMINISTRATOR,
                    vivid.lib.rest.OpenAPI.SECURITY_REQUIREMENT_JIRA_ADMINISTER_PROJECT,
                    vivid.lib.rest.OpenAPI.SECURITY_REQUIREMENT_JIRA_BROWSE_PROJECT,
                    vivid.lib.rest.OpenAPI.SECURITY_REQUIREMENT_JIRA_SYSTEM_ADMINISTRATOR)) {
                components.addSecuritySchemes(name, new SecurityScheme()
                        .type(SecurityScheme.Type.HTTP)
                        .scheme("basic")
                        .description("Authenticated user with the permission: " + name));
            }
            OpenAPI openAPI = new OpenAPI()
                    .info(new Info().title(productIdentity.mavenArtifactId()))
                    .servers(Collections.singletonList(new Server().url(serverUrl)))
                    .components(components);
            Reader reader = new Reader(new SwaggerConfiguration().openAPI(openAPI));
            openAPIDefinitionJson = Json.pretty().writeValueAsString(reader.read(resourceClasses(productIdentity)));
        }
        return openAPIDefinitionJson;
    }

    /**
     * The classes of the resource package annotated with @Path. The product's own class loader is
     * scanned too, in case the add-on's classes are not on the thread's class path.
     */
    private static Set<Class<?>> resourceClasses(ProductIdentity productIdentity) {
        try (ScanResult scanResult = new ClassGraph()
                .enableAnnotationInfo()
                .addClassLoader(productIdentity.getClass().getClassLoader())
                .acceptPackages(RESOURCE_PACKAGE)
                .scan()) {
            return new HashSet<>(scanResult.getClassesWithAnnotation(Path.class.getName()).loadClasses());
        }
    }
}
