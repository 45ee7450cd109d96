// Stand-in for the collaborative framework's headless application base (the framework is not to be had): reads the
// application arguments, prints the help or the argument errors, runs the application and gives its exit code.
package fr.brarivan.dsl.viewpoint.collab.importer.internal;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * Base of the importer, exporter and connection applications.
 */
public abstract class AbstractApplication implements IApplication {

	/**
	 * Exit code of a failed run.
	 */
	public static final Integer EXIT_ERROR = 1;

	@Override
	public Object start(IApplicationContext context) throws Exception {
		configure();
		String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		AbstractArgumentHelper helper = getArgumentHelper();
		IStatus status = helper.parseArgs(args == null ? new String[0] : args);
		if (helper.isHelpNeeded()) {
			System.out.println(helper.getHelpMessage());
			return EXIT_OK;
		}
		if (status.isOK()) {
			status = run();
		}
		if (!status.isOK()) {
			ImporterActivator.log(status);
		}
		return status.matches(IStatus.ERROR | IStatus.CANCEL) ? EXIT_ERROR : EXIT_OK;
	}

	@Override
	public void stop() {
		// Nothing runs in the background.
	}

	/**
	 * Creates the argument helper and the repository helper.
	 */
	protected abstract void configure();

	protected abstract AbstractArgumentHelper getArgumentHelper();

	/**
	 * Runs the application once its arguments are valid.
	 */
	protected abstract IStatus run() throws Exception;
}
