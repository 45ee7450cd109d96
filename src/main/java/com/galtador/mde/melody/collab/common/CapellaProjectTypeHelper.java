/*
 * Decides whether a workspace project holds a project or a library, and rewrites the project's
 * natures to match. It does this by loading the files with the semantic extension at the top of
 * the project folder and matching the class names of their root objects against the enum names.
 * Both nature updates go through changeNatures, which reads the description, edits the nature ids
 * as an ordered set, writes them back, and turns a CoreException into false.
 */
package com.galtador.mde.melody.collab.common;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;

/**
 * Resolves whether a workspace project holds a project or a library, and sets its natures.
 */
public final class CapellaProjectTypeHelper {

	/**
	 * The type of a project, from the root of its semantic resource.
	 */
	public enum CapellaProjectType {
		/**
		 * UNKNOWN also takes part in the name comparison in resolveProjectType, so a root whose
		 * class is named Unknown in any case resolves to it.
		 */
		PROJECT, LIBRARY, UNKNOWN
	}

	public static final String PROJECT_NATURE = "org.polarsys.capella.project.nature"; //$NON-NLS-1$
	public static final String LIBRARY_NATURE = "org.polarsys.capella.library.nature"; //$NON-NLS-1$
	private static final String SEMANTIC_EXTENSION = ".capella"; //$NON-NLS-1$

	private CapellaProjectTypeHelper() {
	}

	public static boolean addNaturesToEclipseProject(IProject project, String[] natureIds) {
		return changeNatures(project, natures -> natures.addAll(Arrays.asList(natureIds)));
	}

	public static CapellaProjectType resolveProjectType(IProject project) {
		// Only the project folder itself is listed, not its subfolders; a null listing, when the
		// folder cannot be read, is treated as no files.
		File[] semanticFiles = project.getLocation().toFile().listFiles((folder, name) -> name.endsWith(SEMANTIC_EXTENSION));
		for (File semanticFile : semanticFiles == null ? new File[0] : semanticFiles) {
			// Each file is loaded into its own resource set, and the first root in listing order
			// whose class name equals a type name, ignoring case, decides the result; for example,
			// a root of class Library gives LIBRARY.
			for (EObject root : new ResourceSetImpl().getResource(URI.createFileURI(semanticFile.getAbsolutePath()), true).getContents()) {
				for (CapellaProjectType type : CapellaProjectType.values()) {
					if (type.name().equalsIgnoreCase(root.eClass().getName())) {
						return type;
					}
				}
			}
		}
		return CapellaProjectType.UNKNOWN;
	}

	/**
	 * Gives the project the nature of its type, in place of the other; false for an unknown type or a failure.
	 */
	public static boolean setCapellaNatureRegardingProjectType(IProject project, CapellaProjectType projectType) {
		if (projectType == CapellaProjectType.UNKNOWN) {
			return false;
		}
		// Both natures are removed before one is added back, so the project never keeps both;
		// other natures keep their order and the chosen one goes last.
		return changeNatures(project, natures -> {
			natures.remove(PROJECT_NATURE);
			natures.remove(LIBRARY_NATURE);
			natures.add(projectType == CapellaProjectType.LIBRARY ? LIBRARY_NATURE : PROJECT_NATURE);
		});
	}

	private static boolean changeNatures(IProject project, Consumer<Set<String>> change) {
		try {
			IProjectDescription description = project.getDescription();
			// A LinkedHashSet keeps the existing order and drops duplicates, so adding a nature
			// that is already present leaves the list as it was.
			Set<String> natures = new LinkedHashSet<>(Arrays.asList(description.getNatureIds()));
			change.accept(natures);
			description.setNatureIds(natures.toArray(new String[0]));
			// No progress is reported; a CoreException from reading or writing the description
			// makes the method return false.
			project.setDescription(description, new NullProgressMonitor());
			return true;
		} catch (CoreException e) {
			return false;
		}
	}
}
