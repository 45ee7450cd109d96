// Stand-in for the host platform's launcher (the host is not to be had): picks the application that -application
// names from the project's plugin.xml, takes -data as the workspace, starts the plug-in's activator (Bundle-Activator
// of META-INF/MANIFEST.MF) with a real Equinox framework's BundleContext, runs the application with the remaining
// arguments, stops the activator and exits with the application's exit code.
package fr.brarivan.dsl.viewpoint.collab.host;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.URIConverter;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.osgi.launch.EquinoxFactory;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Runs one of the plug-in's applications.
 */
public final class Launcher {

	private Launcher() {
	}

	public static void main(String[] args) throws Exception {
		System.exit(run(args));
	}

	/**
	 * Runs the application and returns its exit code.
	 */
	public static int run(String[] args) throws Exception {
		List<String> applicationArgs = new ArrayList<>(Arrays.asList(args));
		String applicationId = takeOption(applicationArgs, "-application");
		String workspace = takeOption(applicationArgs, "-data");
		Attributes manifest;
		try (InputStream in = new FileInputStream("META-INF/MANIFEST.MF")) {
			manifest = new Manifest(in).getMainAttributes();
		}
		String applicationClass = getApplicationClass(manifest.getValue(Constants.BUNDLE_SYMBOLICNAME).split(";")[0] + ".", applicationId);
		setUpWorkspace(new File(workspace == null ? "workspace" : workspace));

		Framework framework = new EquinoxFactory().newFramework(Map.of(Constants.FRAMEWORK_STORAGE,
				new File(System.getProperty("java.io.tmpdir"), "team-importer-osgi").getPath(), Constants.FRAMEWORK_STORAGE_CLEAN,
				Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT));
		framework.start();
		BundleActivator activator = (BundleActivator) Class.forName(manifest.getValue(Constants.BUNDLE_ACTIVATOR)).getDeclaredConstructor().newInstance();
		try {
			// The activator gets the system bundle's context, unlike OSGi, where each bundle's
			// activator gets the context of its own bundle.
			activator.start(framework.getBundleContext());
			IApplication application = (IApplication) Class.forName(applicationClass).getDeclaredConstructor().newInstance();
			Map<String, Object> arguments = Map.of(IApplicationContext.APPLICATION_ARGS, applicationArgs.toArray(new String[0]));
			// Only getArguments is answered here, and every other context method returns null,
			// unlike Equinox's application context, which also gives branding and product data.
			IApplicationContext context = (IApplicationContext) Proxy.newProxyInstance(IApplicationContext.class.getClassLoader(),
					new Class<?>[] { IApplicationContext.class }, (proxy, method, methodArgs) -> "getArguments".equals(method.getName()) ? arguments : null);
			Object exitCode = application.start(context);
			return exitCode instanceof Integer ? (Integer) exitCode : 0;
		} finally {
			activator.stop(framework.getBundleContext());
			framework.stop();
			framework.waitForStop(10_000);
		}
	}

	private static String takeOption(List<String> args, String option) {
		int index = args.indexOf(option);
		if (index < 0 || index + 1 >= args.size()) {
			return null;
		}
		args.remove(index);
		return args.remove(index);
	}

	private static String getApplicationClass(String idPrefix, String applicationId) throws Exception {
		// Applications are looked up in the plugin.xml of the working directory, not in the
		// extension registry of the installed bundles as in Equinox.
		NodeList extensions = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("plugin.xml")).getElementsByTagName("extension");
		for (int i = 0; i < extensions.getLength(); i++) {
			Element extension = (Element) extensions.item(i);
			if ("org.eclipse.core.runtime.applications".equals(extension.getAttribute("point"))
					&& (idPrefix + extension.getAttribute("id")).equals(applicationId)) {
				return ((Element) extension.getElementsByTagName("run").item(0)).getAttribute("class");
			}
		}
		throw new IllegalArgumentException("Unknown application: " + applicationId);
	}

	/**
	 * Maps platform:/resource/ to the workspace folder and registers the stand-in metamodel of the model files.
	 */
	public static void setUpWorkspace(File workspace) {
		System.setProperty("osgi.instance.area", workspace.getAbsolutePath());
		URIConverter.URI_MAP.put(URI.createURI("platform:/resource/"), URI.createFileURI(workspace.getAbsolutePath() + File.separator));
		Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().put(Resource.Factory.Registry.DEFAULT_EXTENSION, new XMIResourceFactoryImpl());
		EPackage.Registry.INSTANCE.put(EcorePackage.eNS_URI, EcorePackage.eINSTANCE);
		Resource metamodel = new ResourceSetImpl().getResource(URI.createURI(Launcher.class.getResource("/model/team.ecore").toString()), true);
		EPackage ePackage = (EPackage) metamodel.getContents().get(0);
		EPackage.Registry.INSTANCE.put(ePackage.getNsURI(), ePackage);
	}
}
