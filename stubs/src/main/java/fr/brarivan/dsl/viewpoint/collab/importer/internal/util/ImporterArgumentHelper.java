// Stand-in for the collaborative importer's argument helper (the framework is not to be had).
package fr.brarivan.dsl.viewpoint.collab.importer.internal.util;

import fr.brarivan.dsl.viewpoint.collab.importer.internal.AbstractArgumentHelper;

import java.io.File;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.Optional;

import org.eclipse.core.runtime.MultiStatus;

/**
 * Importer arguments: the repository, plus -importFilePath, -outputFolder and -checkoutTimestamp.
 */
public class ImporterArgumentHelper extends AbstractArgumentHelper {

	private String importFilePath;
	private String outputFolder;
	private String checkoutTimestamp;

	@Override
	protected Optional<Integer> parseArgumentAtIndex(String currentArgValue, String currentArg) {
		Optional<Integer> parsedArgument = super.parseArgumentAtIndex(currentArgValue, currentArg);
		if (!parsedArgument.isPresent()) {
			if ("-importFilePath".equalsIgnoreCase(currentArg)) {
				importFilePath = currentArgValue;
			} else if ("-outputFolder".equalsIgnoreCase(currentArg)) {
				outputFolder = currentArgValue;
			} else if ("-checkoutTimestamp".equalsIgnoreCase(currentArg)) {
				checkoutTimestamp = currentArgValue;
			} else {
				return parsedArgument;
			}
			parsedArgument = Optional.of(1);
		}
		return parsedArgument;
	}

	@Override
	public String getApplicationName() {
		return "Projects Importer";
	}

	@Override
	protected void buildHelpMessage(StringBuilder strBuilder) {
		super.buildHelpMessage(strBuilder);
		strBuilder.append("-importFilePath value : import from this repository extraction file instead of the server\n");
		strBuilder.append("-outputFolder value : the folder receiving the zip of each imported project\n");
		strBuilder.append("-checkoutTimestamp value : the date (ISO-8601, such as 2026-01-31T10:15:30Z) of the state to import\n");
	}

	@Override
	protected MultiStatus validateArguments() {
		MultiStatus statuses = super.validateArguments();
		validateImportFilePathArgument(statuses);
		if (checkoutTimestamp != null && getCheckoutTimestamp() == null) {
			statuses.add(parameterError("The argument '-checkoutTimestamp' is not an ISO-8601 date: " + checkoutTimestamp));
		}
		return statuses;
	}

	protected void validateImportFilePathArgument(MultiStatus statuses) {
		if (importFilePath != null && !new File(importFilePath).isFile()) {
			statuses.add(parameterError("The file given in argument of -importFilePath does not exist: " + importFilePath));
		}
	}

	@Override
	protected boolean isRemoteRepository() {
		return importFilePath == null;
	}

	public String getImportFilePath() {
		return importFilePath;
	}

	public String getOutputFolder() {
		return outputFolder;
	}

	public Instant getCheckoutTimestamp() {
		try {
			return checkoutTimestamp == null ? null : Instant.parse(checkoutTimestamp);
		} catch (DateTimeParseException e) {
			return null;
		}
	}
}
