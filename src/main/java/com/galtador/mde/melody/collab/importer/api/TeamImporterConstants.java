package com.galtador.mde.melody.collab.importer.api;

/**
 * Command-line argument names for the team importer. TeamImporterArgumentHelper matches each one
 * case-insensitively and reads one following value.
 */
public final class TeamImporterConstants {

   /**
    * Argument to backup database if the project import failed.
    */
   public static final String BACKUP_DATABASE_ON_FAILURE = "-backupdbonfailure"; //$NON-NLS-1$
   /**
    * Argument for enabling CDO export functionality.
    */
   public static final String CDO_EXPORT = "-cdoExport"; //$NON-NLS-1$
   /**
    * Argument to archive result of the project import through CDO export.
    */
   public static final String ARCHIVE_CDO_EXPORT = "-archiveCdoExportResult"; //$NON-NLS-1$
   /**
    * Argument to activate the execution of the importer for capabilities configuration generation.
    */
   public static final String GENERATE_CAPABILITIES_CONFIGURATION = "-generateCapabilitiesConfiguration";
   /**
    * Argument to set the output file of the capabilities configuration.
    */
   public static final String CAPABILITIES_CONFIGURATION_OUTPUT_FILE = "-capabilitiesConfigurationOutputFile";

   /**
    * Holds constants only, so it is never instantiated.
    */
   private TeamImporterConstants() {
   }

}
