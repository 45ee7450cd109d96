// Stand-in for the collaborative importer's file helper (the framework is not to be had): the output folder and zips.
package fr.brarivan.dsl.viewpoint.collab.importer.internal.util;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Files written by the importer.
 */
public class ImporterFileHelper {

	protected final ImporterArgumentHelper argumentHelper;

	public ImporterFileHelper(ImporterArgumentHelper argumentHelper) {
		this.argumentHelper = argumentHelper;
	}

	/**
	 * The -outputFolder folder, created if needed; null when the argument is not given.
	 */
	public static File getOutputFolder(ImporterArgumentHelper argumentHelper) {
		if (argumentHelper.getOutputFolder() == null) {
			return null;
		}
		File folder = new File(argumentHelper.getOutputFolder());
		folder.mkdirs();
		return folder;
	}

	/**
	 * Zips a file, or a folder with all its files, under its own name.
	 */
	public static void zipFile(File source, File zipFile) throws IOException {
		Path parent = source.getAbsoluteFile().toPath().getParent();
		List<Path> files;
		try (Stream<Path> walk = Files.walk(source.toPath())) {
			files = walk.filter(Files::isRegularFile).map(Path::toAbsolutePath).collect(Collectors.toList());
		}
		zipFile.getAbsoluteFile().getParentFile().mkdirs();
		try (OutputStream out = Files.newOutputStream(zipFile.toPath()); ZipOutputStream zip = new ZipOutputStream(out)) {
			for (Path file : files) {
				zip.putNextEntry(new ZipEntry(parent.relativize(file).toString().replace(File.separatorChar, '/')));
				Files.copy(file, zip);
				zip.closeEntry();
			}
		}
	}
}
