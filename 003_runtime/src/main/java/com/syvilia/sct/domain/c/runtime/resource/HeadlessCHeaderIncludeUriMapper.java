/*
 * Include-path mapper for headless runs. Before reading include paths, it waits up to 4000 ms for
 * CDT's indexer to go idle and for the compiler built-in settings discovery job to finish, so the
 * inherited lookup sees settled settings. Import URIs are plain file URIs that carry the project
 * name as their query.
 */
package com.syvilia.sct.domain.c.runtime.resource;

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
	protected List<String> getIncludePaths(IProject project, IScannerInfoProvider provider) {
		if (!CCorePlugin.getIndexManager().isIndexerIdle()) {
			CCorePlugin.getIndexManager().joinIndexer(4000, new NullProgressMonitor());
		}
		waitForjob("Discover compiler built-in language settings", 4000);
		return super.getIncludePaths(project, provider);
	}

	/**
	 * Joins the first job whose name equals jobName (any job when jobName is null) that is
	 * waiting, running, sleeping, or in state NONE with no result yet. It returns after that
	 * single join, and finished jobs are skipped.
	 */
	protected void waitForjob(String jobName, int maxWait) {

		Job[] jobs= Job.getJobManager().find(null);
		for (Job job: jobs) {
			if (jobName==null || job.getName().equals(jobName)) {
				int state= job.getState();
				IStatus result= job.getResult();
				if (Job.WAITING == state || Job.RUNNING == state || Job.SLEEPING == state ||
					state == Job.NONE && result == null) {
					try {
						job.join(); // wait for completion
						return;
					} catch (InterruptedException e) {
						// An interrupt ends the wait, and the caller reads include paths anyway.
						e.printStackTrace();
						return;
					}
				}
			}
		}
	}

	@Override
	protected URI createEnvironmentAwareImportURI(String project, File file, IFile fileForLocation) {
		// Putting the project name in the query keeps URIs for the same file in different projects
		// distinct.
		return URI.createFileURI(file.getAbsolutePath()).appendQuery(project);
	}
	
}
