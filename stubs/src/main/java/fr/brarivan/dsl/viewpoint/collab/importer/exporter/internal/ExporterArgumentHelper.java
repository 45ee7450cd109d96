// Stand-in for the collaborative exporter's argument helper (the framework is not to be had).
package fr.brarivan.dsl.viewpoint.collab.importer.exporter.internal;

import fr.brarivan.dsl.viewpoint.collab.importer.internal.AbstractArgumentHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.runtime.MultiStatus;

/**
 * Exporter arguments: the repository, plus -projectsToExport.
 */
public class ExporterArgumentHelper extends AbstractArgumentHelper {

	private final List<String> projectsToExport = new ArrayList<>();

	@Override
	protected Optional<Integer> parseArgumentAtIndex(String currentArgValue, String currentArg) {
		Optional<Integer> parsedArgument = super.parseArgumentAtIndex(currentArgValue, currentArg);
		if (!parsedArgument.isPresent() && "-projectsToExport".equalsIgnoreCase(currentArg)) {
			projectsToExport.addAll(Arrays.asList(String.valueOf(currentArgValue).split(",")));
			parsedArgument = Optional.of(1);
		}
		return parsedArgument;
	}

	@Override
	public String getApplicationName() {
		return "Projects Exporter";
	}

	@Override
	protected void buildHelpMessage(StringBuilder strBuilder) {
		super.buildHelpMessage(strBuilder);
		strBuilder.append("-projectsToExport value : the local project folders to export, separated by commas (mandatory)\n");
	}

	@Override
	protected MultiStatus validateArguments() {
		MultiStatus statuses = super.validateArguments();
		checkMandatory(statuses, "-projectsToExport", projectsToExport.isEmpty() ? null : "");
		return statuses;
	}

	public List<String> getProjectsToExport() {
		return projectsToExport;
	}
}
