// Stand-in for the host workbench's workspace (the host is not to be had): a project is a folder of the -data
// workspace (system property osgi.instance.area), whose natures are kept in its .project file.
package fr.brarivan.dsl.viewpoint.collab.host;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

/**
 * A workspace project over a folder; only the members that the applications call are answered.
 */
public final class WorkspaceProject implements InvocationHandler {

	private final File folder;
	private String[] natureIds = new String[0];

	private WorkspaceProject(File folder) {
		this.folder = folder;
	}

	public static File getWorkspaceFolder() {
		return new File(System.getProperty("osgi.instance.area", "workspace"));
	}

	public static IProject getProject(String name) {
		return (IProject) Proxy.newProxyInstance(IProject.class.getClassLoader(), new Class<?>[] { IProject.class },
				new WorkspaceProject(new File(getWorkspaceFolder(), name)));
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws CoreException {
		File projectFile = new File(folder, ".project");
		switch (method.getName()) {
		case "getName":
			return folder.getName();
		case "getLocation":
			return new Path(folder.getAbsolutePath());
		case "exists":
		// isOpen is the same as exists here, unlike Eclipse, where an existing project can be
		// closed.
		case "isOpen":
			return projectFile.isFile();
		// Creating a project that already exists rewrites its .project with the same natures,
		// unlike Eclipse, where IProject.create throws a CoreException.
		case "create":
			folder.mkdirs();
			return write(projectFile, readNatures(projectFile));
		case "hasNature":
			return Arrays.asList(readNatures(projectFile)).contains(args[0]);
		case "getDescription":
			WorkspaceProject description = new WorkspaceProject(folder);
			description.natureIds = readNatures(projectFile);
			return Proxy.newProxyInstance(IProjectDescription.class.getClassLoader(), new Class<?>[] { IProjectDescription.class }, description);
		case "getNatureIds":
			return natureIds.clone();
		case "setNatureIds":
			natureIds = ((String[]) args[0]).clone();
			return null;
		case "setDescription":
			return write(projectFile, ((IProjectDescription) args[0]).getNatureIds());
		case "toString":
			return "Project " + folder;
		// Any other member throws UnsupportedOperationException in this stub, where Eclipse
		// implements it.
		default:
			throw new UnsupportedOperationException(method.getName());
		}
	}

	private static String[] readNatures(File projectFile) throws CoreException {
		if (!projectFile.isFile()) {
			return new String[0];
		}
		try {
			Matcher matcher = Pattern.compile("<nature>(.*?)</nature>").matcher(Files.readString(projectFile.toPath()));
			return matcher.results().map(result -> result.group(1)).toArray(String[]::new);
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.core.resources", "Unable to read " + projectFile, e));
		}
	}

	private Object write(File projectFile, String[] natures) throws CoreException {
		StringBuilder content = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<projectDescription>\n\t<name>")
				.append(folder.getName()).append("</name>\n\t<natures>\n");
		for (String nature : natures) {
			content.append("\t\t<nature>").append(nature).append("</nature>\n");
		}
		try {
			folder.mkdirs();
			Files.writeString(projectFile.toPath(), content.append("\t</natures>\n</projectDescription>\n"));
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.core.resources", "Unable to write " + projectFile, e));
		}
		return null;
	}
}
