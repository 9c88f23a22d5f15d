package vivid.lib;

/**
 * Fixed identity values of a product built on this library.
 */
public interface ProductIdentity {
    String mavenArtifactId();
}
