package com.galtador.mde.melody.collab.ui.internal.importer;

import fr.brarivan.dsl.viewpoint.collab.api.CDOImporter;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

/**
 * Importer into the repository that merges into an existing project, or replaces it.
 */
public class MelodyMergingImporter extends CDOImporter {

	/**
	 * True: the repository files of the project that the local project lacks are kept, the others overwritten.
	 * False: the project is replaced, so that it holds exactly the local files.
	 */
	protected boolean shouldMerge;

	@Override
	protected Collection<String> getResourcesToDelete(Collection<String> existingPaths, Set<String> writtenPaths) {
		return shouldMerge ? Collections.emptyList() : super.getResourcesToDelete(existingPaths, writtenPaths);
	}
}
