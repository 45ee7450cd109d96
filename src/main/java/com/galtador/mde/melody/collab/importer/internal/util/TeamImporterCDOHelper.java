/*
 * Specializes ImporterCDOHelper through three protected hooks: an editing domain built without a
 * change recorder, more resource URIs gathered from semantic references, and a team-specific
 * exporter.
 */
package com.galtador.mde.melody.collab.importer.internal.util;

import com.galtador.mde.cdo.emf.transaction.MelodyTeamEditingDomainFactory;
import com.galtador.mde.melody.collab.common.SemanticResourcesHelper;
import com.galtador.mde.melody.collab.importer.api.TeamImporterCDOExporter;

import fr.brarivan.dsl.viewpoint.collab.importer.api.ImporterCDOExporter;
import fr.brarivan.dsl.viewpoint.collab.importer.internal.util.ImporterCDOHelper;

import java.util.Set;

import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.edit.domain.EditingDomain;

public class TeamImporterCDOHelper extends ImporterCDOHelper {

   public TeamImporterCDOHelper(TeamImporterArgumentHelper argumentHelper) {
      super(argumentHelper);
   }
   
   protected EditingDomain createHelperEditingDomain() {
       return new MelodyTeamEditingDomainFactory().createEditingDomainWithoutChangeRecorder();
   }

   protected void collectAdditionalResources(CDOResource resource, Set<URI> resourceURIs) {
      // Adds every semantic resource referenced from this CDO resource, resolved through the
      // inherited cdoView; because resourceURIs is a Set, URIs already collected are not added
      // twice.
      resourceURIs.addAll(SemanticResourcesHelper.getAllReferencedSemanticResources(cdoView, resource.getURI()));
   }

   protected ImporterCDOExporter createExporter() {
      // The cast relies on argumentHelper still holding the TeamImporterArgumentHelper passed to
      // the only constructor; any other helper type stored there would make this throw
      // ClassCastException.
      return new TeamImporterCDOExporter((TeamImporterArgumentHelper) argumentHelper);
   }

}
