/*
 * Tests WorkspaceUtilities against projects, folders and files created in the running workspace.
 * Helper methods create and open projects with chosen natures and create empty folders and files,
 * so each test sets up its own resources under its own project names. The tests cover finding
 * projects by nature, collecting files from nested folders, detecting OSGi projects by their
 * manifest, ordering and deduplicating builders, naming build kinds, and locating workspace
 * metadata folders.
 */
package com.ibm.cics.eclipse.common.runtime.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.cics.eclipse.common.runtime.WorkspaceUtilities;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.junit.Test;

/**
 * The workspace utilities, on projects of the real workspace.
 */
public class WorkspaceUtilitiesTest extends EclipseRuntimeTest {

	/**
	 * Only used as a nature id written into project descriptions.
	 */
	private static final String NATURE = "test.nature"; //$NON-NLS-1$

	private static final String JAVA_NATURE = "org.eclipse.jdt.core.javanature"; //$NON-NLS-1$

	@Test
	public void getProjectsGivesOpenProjectsWithTheNatureByName() throws Exception {
		// Created out of name order, with one project lacking the nature and one closed, so the
		// result shows both filtering and sorting: only Alpha and beta remain, in that order.
		project("beta", NATURE); //$NON-NLS-1$
		project("Alpha", NATURE); //$NON-NLS-1$
		project("delta"); //$NON-NLS-1$
		project("gamma", NATURE).close(null); //$NON-NLS-1$
		List<String> names = new ArrayList<String>();
		for (IProject project : WorkspaceUtilities.getProjects(NATURE)) {
			names.add(project.getName());
		}
		assertEquals("[Alpha, beta]", names.toString()); //$NON-NLS-1$
	}

	@Test
	public void getAllFilesTakesTheFilesOfSubfolders() throws Exception {
		// Builds a/y.txt and a/b/z.txt, so a correct result must include the file in the nested
		// folder.
		IFolder folder = folder(project("files").getFolder("a")); //$NON-NLS-1$ //$NON-NLS-2$
		file(folder.getFile("y.txt")); //$NON-NLS-1$
		file(folder(folder.getFolder("b")).getFile("z.txt")); //$NON-NLS-1$ //$NON-NLS-2$
		List<String> paths = new ArrayList<String>();
		for (IFile file : WorkspaceUtilities.getAllFiles(folder)) {
			paths.add(file.getProjectRelativePath().toString());
		}
		// Sorted because the test does not rely on the order getAllFiles returns.
		Collections.sort(paths);
		assertEquals("[a/b/z.txt, a/y.txt]", paths.toString()); //$NON-NLS-1$
	}

	@Test
	public void osgiProjectNeedsTheJavaNatureAndAManifest() throws Exception {
		IProject bundle = project("bundle", JAVA_NATURE); //$NON-NLS-1$
		// The manifest is placed at src/META-INF/MANIFEST.MF, and findManifest must return this
		// same file.
		IFile manifest = folder(folder(bundle.getFolder("src")).getFolder("META-INF")).getFile("MANIFEST.MF"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		file(manifest);
		assertTrue(WorkspaceUtilities.isOSGIProject(bundle));
		assertEquals(manifest, WorkspaceUtilities.findManifest(bundle));
		// Same Java nature but no manifest, so the project is not counted as OSGi and findManifest
		// gives null.
		IProject plain = project("plain", JAVA_NATURE); //$NON-NLS-1$
		assertFalse(WorkspaceUtilities.isOSGIProject(plain));
		assertNull(WorkspaceUtilities.findManifest(plain));
	}

	@Test
	public void addBuilderPutsItAtTheStartOrEndOnce() throws Exception {
		IProject project = project("builders"); //$NON-NLS-1$
		// Tracing the build spec: b1 gives [b1]; b0 with the default flag is put first, [b0, b1];
		// b2 with true is put last, [b0, b1, b2]; adding b0 again changes nothing, because it is
		// already present.
		WorkspaceUtilities.addBuilderToProject(project, "b1"); //$NON-NLS-1$
		WorkspaceUtilities.addBuilderToProject(project, "b0"); //$NON-NLS-1$
		WorkspaceUtilities.addBuilderToProject(project, "b2", true); //$NON-NLS-1$
		WorkspaceUtilities.addBuilderToProject(project, "b0", true); //$NON-NLS-1$
		List<String> names = new ArrayList<String>();
		for (ICommand command : project.getDescription().getBuildSpec()) {
			names.add(command.getBuilderName());
		}
		assertEquals("[b0, b1, b2]", names.toString()); //$NON-NLS-1$
		assertTrue(WorkspaceUtilities.hasBuilder(project, "b2")); //$NON-NLS-1$
		assertFalse(WorkspaceUtilities.hasBuilder(project, "b3")); //$NON-NLS-1$
	}

	@Test
	public void buildKindsAndWorkspaceFolders() throws Exception {
		assertEquals("CLEAN", WorkspaceUtilities.getBuildKind(IncrementalProjectBuilder.CLEAN_BUILD)); //$NON-NLS-1$
		assertEquals("FULL", WorkspaceUtilities.getBuildKind(IncrementalProjectBuilder.FULL_BUILD)); //$NON-NLS-1$
		assertEquals("INCREMENT", WorkspaceUtilities.getBuildKind(IncrementalProjectBuilder.INCREMENTAL_BUILD)); //$NON-NLS-1$
		assertEquals("AUTO", WorkspaceUtilities.getBuildKind(IncrementalProjectBuilder.AUTO_BUILD)); //$NON-NLS-1$
		// A value that is not one of the four named kinds comes back as its decimal text.
		assertEquals("3", WorkspaceUtilities.getBuildKind(3)); //$NON-NLS-1$
		// The expected folder is ".metadata" directly under the workspace root's location.
		File metadata = new File(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(), ".metadata"); //$NON-NLS-1$
		assertEquals(metadata, WorkspaceUtilities.getWorkspaceMetadataDir());
		assertEquals(new File(metadata, ".plugins/org.eclipse.core.runtime/.settings"), WorkspaceUtilities.getWorkspaceRuntimePrefsDir()); //$NON-NLS-1$
	}

	/**
	 * Creates and opens a project with exactly the given nature ids, none if the list is empty.
	 */
	private static IProject project(String name, String... natures) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription(name);
		description.setNatureIds(natures);
		project.create(description, null);
		project.open(null);
		return project;
	}

	private static IFolder folder(IFolder folder) throws CoreException {
		folder.create(true, true, null);
		return folder;
	}

	private static void file(IFile file) throws CoreException {
		// Creates the file with empty content; true forces creation even if the workspace is out
		// of sync with the file system.
		file.create(new ByteArrayInputStream(new byte[0]), true, null);
	}
}
