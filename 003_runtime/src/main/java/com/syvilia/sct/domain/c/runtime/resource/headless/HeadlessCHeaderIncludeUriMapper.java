/*
 * Lets C header include resolution run headless: before the inherited include path lookup it waits
 * for the CDT indexer and for the compiler built-in discovery job, and it builds import URIs as
 * plain file URIs that carry the owning project's name as their query.
 */
package com.syvilia.sct.domain.c.runtime.resource.headless;

import com.syvilia.sct.domain.c.runtime.resource.CHeaderIncludeUriMapper;

import java.io.File;
import java.util.List;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.parser.IScannerInfoProvider;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.common.util.URI;

public class HeadlessCHeaderIncludeUriMapper extends CHeaderIncludeUriMapper {

	@Override
	protected List<String> getIncludePaths(final IProject project, IScannerInfoProvider provider) {
		// The indexer is joined, for at most 4000 ms, only while it is busy, so include paths are
		// read after indexing settles.
		if (!CCorePlugin.getIndexManager().isIndexerIdle()) {
			CCorePlugin.getIndexManager().joinIndexer(4000, new NullProgressMonitor());
		}

		// Wait until the built-in discovery job is done.
		waitForjob("Discover compiler built-in language settings", 4000);

		return super.getIncludePaths(project, provider);
	}

	/**
	 * Function waits for "jobName" to get completed (started/waiting)
	 */
	protected void waitForjob(String jobName, int maxWait) {
		final Job[] jobs = Job.getJobManager().find(null);
		for (Job job : jobs) {
			// A null name matches every job; only the first match that is running, waiting,
			// sleeping or not yet finished is joined, and then the method returns.
			if (jobName == null || job.getName().equals(jobName)) {
				int state = job.getState();
				IStatus result = job.getResult();

				if (Job.RUNNING == state || Job.WAITING == state || Job.SLEEPING == state || (Job.NONE == state && null == result)) {
					try {
						job.join();
						return;
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
				}
			}
		}
	}

	@Override
	protected org.eclipse.emf.common.util.URI createEnvironmentAwareImportURI(String projectName, File file, IFile fileForLocation) {
		// For /ws/proj/inc/a.h in project proj this yields file:/ws/proj/inc/a.h?proj.
		return URI.createFileURI(file.getAbsolutePath()).appendQuery(projectName);
	}

}
