/*
 * Static helpers for the Eclipse workspace: they find the workspace metadata folders from the
 * platform instance location, list open projects that have a given nature, collect files
 * recursively, detect Java projects with a META-INF/MANIFEST.MF, and check for or add builders in
 * a project's build spec. Some methods log a CoreException through DEBUG and return an empty,
 * partial or false result. The builder and manifest methods pass the exception on to the caller.
 */
package com.ibm.cics.eclipse.common.runtime;

import com.ibm.cics.common.util.Debug;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;

public class WorkspaceUtilities {

	static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. 5655EX1 (c) Copyright Example Corp. 2009, 2015 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp."; //$NON-NLS-1$

	private static final Debug DEBUG = new Debug(WorkspaceUtilities.class);

	public static File getWorkspaceMetadataDir() throws URISyntaxException {
		// The path is taken straight from the instance location URL, so a workspace at /home/u/ws
		// gives /home/u/ws/.metadata.
		File directory = new File(Platform.getInstanceLocation().getURL().getPath());
		return new File(directory, ".metadata"); //$NON-NLS-1$
	}

	public static File getWorkspaceRuntimePrefsDir() throws URISyntaxException {
		// <workspace>/.metadata/.plugins/org.eclipse.core.runtime/.settings
		File metadataDir = getWorkspaceMetadataDir();
		File pluginsDir = new File(metadataDir, ".plugins"); //$NON-NLS-1$
		File runtimeDir = new File(pluginsDir, "org.eclipse.core.runtime"); //$NON-NLS-1$
		return new File(runtimeDir, ".settings"); //$NON-NLS-1$
	}

	/**
	 * The build kinds of IncrementalProjectBuilder get names. Any other value, such as 3, comes back
	 * as "3".
	 */
	public static String getBuildKind(int buildKind) {
		switch (buildKind) {
		case IncrementalProjectBuilder.CLEAN_BUILD:
			return "CLEAN"; //$NON-NLS-1$
		case IncrementalProjectBuilder.FULL_BUILD:
			return "FULL"; //$NON-NLS-1$
		case IncrementalProjectBuilder.INCREMENTAL_BUILD:
			return "INCREMENT"; //$NON-NLS-1$
		case IncrementalProjectBuilder.AUTO_BUILD:
			return "AUTO"; //$NON-NLS-1$
		}

		return String.valueOf(buildKind);
	}

	public static TreeSet<IProject> getProjects(String projectNatureID) {
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		// The comparator returns 0 for names that differ only in case, so the set keeps only the
		// first such project added.
		TreeSet<IProject> result = new TreeSet<IProject>(new Comparator<IProject>() {

			@Override
			public int compare(IProject first, IProject second) {
				return first.getName().compareToIgnoreCase(second.getName());
			}

		});
		for (IProject project : projects) {
			// Closed projects are skipped without asking for their natures.
			if (project.isOpen()) {
				try {
					if (project.hasNature(projectNatureID)) {
						result.add(project);
					}
				} catch (CoreException e) {
					// A project whose nature cannot be read is logged and left out, and the loop
					// goes on with the rest.
					DEBUG.error("getProjects(String)", //$NON-NLS-1$
							"Unable to determine the nature for project " + project.getName(), e); //$NON-NLS-1$
				}
			}
		}
		return result;
	}

	public static List<IFile> getAllFiles(IContainer aContainer) {
		List<IFile> result = new ArrayList<IFile>();
		try {
			// Files keep the order of members(), and each subfolder's files are inserted where
			// that folder appears. Members that are neither files nor folders are ignored.
			for (IResource resource : aContainer.members()) {
				if (resource instanceof IFile) {
					result.add((IFile) resource);
				} else if (resource instanceof IFolder) {
					result.addAll(getAllFiles((IFolder) resource));
				}
			}
			return result;
		} catch (CoreException e) {
			// The list gathered before the failure is returned. A failing subfolder adds only the
			// files it found before its own failure.
			DEBUG.error("getAllFiles", e); //$NON-NLS-1$
		}
		return result;
	}

	public static boolean isOSGIProject(IProject project) {
		try {
			// findManifest, which walks the whole project, runs only when the Java nature is
			// present.
			if (project.hasNature("org.eclipse.jdt.core.javanature") && findManifest(project) != null) { //$NON-NLS-1$
				return true;
			} else {
				return false;
			}
		} catch (CoreException e) {
			DEBUG.error("getProjects(String)", //$NON-NLS-1$
					"Unable to find Java projects with META-INF/MANIFEST.MF files" + project.getName(), e); //$NON-NLS-1$
			return false;
		}
	}

	/**
	 * Returns null when no META-INF folder in the project holds a MANIFEST.MF file.
	 */
	public static IFile findManifest(IProject project) throws CoreException {
		// traverse resources looking for the Manifest
		ManifestFinder manifestFinder = new ManifestFinder();
		project.accept(manifestFinder);
		return manifestFinder.getManifest();
	}

	private static class ManifestFinder implements IResourceVisitor {

		private IFile manifest = null;

		public boolean visit(IResource resource) throws CoreException {
			// Returning false only stops descent into this folder, so a META-INF met later in the
			// walk overwrites the manifest and the last one found wins.
			if (resource instanceof IFolder && resource.getName().equals("META-INF")) { //$NON-NLS-1$
				IFolder folder = (IFolder) resource;
				IResource maybeManifest = folder.findMember("MANIFEST.MF"); //$NON-NLS-1$
				// A META-INF folder without a MANIFEST.MF file is searched like any other folder.
				if (maybeManifest instanceof IFile) {
					manifest = (IFile) maybeManifest;
					// don't continue to recurse when found
					return false;
				}
			}
			return true;
		}

		public IFile getManifest() {
			return manifest;
		}

	}

	public static boolean hasBuilder(IProject project, String builderID) throws CoreException {
		// A null, missing or closed project counts as having no builder.
		if (project != null && project.exists() && project.isOpen()) {
			project.getNature(builderID);
			IProjectDescription desc = project.getDescription();
			ICommand[] commands = desc.getBuildSpec();
			boolean found = false;

			for (int i = 0; i < commands.length; ++i) {
				// Builder names are compared exactly, case included.
				if (commands[i].getBuilderName().equals(builderID)) {
					found = true;
					break;
				}
			}
			return found;
		}
		return false;
	}

	public static void addBuilderToProject(IProject project, String builderID) throws CoreException {
		// With this overload the new builder goes first in the build spec.
		addBuilderToProject(project, builderID, false);
	}

	public static void addBuilderToProject(IProject project, String builderID, boolean addToEnd) throws CoreException {
		// When the builder is already present nothing changes, so repeated calls never add it
		// twice.
		if (!hasBuilder(project, builderID)) {
			IProjectDescription desc = project.getDescription();
			ICommand[] commands = desc.getBuildSpec();
			ICommand command = desc.newCommand();
			command.setBuilderName(builderID);
			// add the builder at the start or end of the build spec
			ICommand[] newCommands = new ICommand[commands.length + 1];
			if (addToEnd) {
				System.arraycopy(commands, 0, newCommands, 0, commands.length);
				newCommands[commands.length] = command;
			} else {
				System.arraycopy(commands, 0, newCommands, 1, commands.length);
				newCommands[0] = command;
			}
			desc.setBuildSpec(newCommands);
			// The new spec takes effect only once the modified description is set back on the
			// project. It is set here with no progress monitor.
			project.setDescription(desc, null);
		}
	}
}
