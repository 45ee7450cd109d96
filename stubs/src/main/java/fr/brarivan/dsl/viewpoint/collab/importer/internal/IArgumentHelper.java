// Stand-in for the collaborative framework's IArgumentHelper (the framework is not to be had).
package fr.brarivan.dsl.viewpoint.collab.importer.internal;

/**
 * Arguments that locate the repository.
 */
public interface IArgumentHelper {

	String getHostname();

	String getRepoName();
}
